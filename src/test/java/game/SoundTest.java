package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.EmulatorRunner;

/**
 * Job 6: with music chosen at the start, the cinematic and the menu play their MIDI tracks through
 * MicroEmulator's player, a pause stops the track and resuming starts it again, and the settings'
 * music row turns it off; with vibration on the cinematic's explosion vibrates the device, and
 * with the settings' vibration row off it does not.
 */
@RunWith(EmulatorRunner.class)
@EmulatorRunner.Midlet("game.MIDlet3D")
public class SoundTest {

	/**
	 * Reads GameScreen's private audioPlayer field; null stands for no track.
	 */
	private static Player player(GameScreen screen) throws Exception {
		return (Player) MenuDriver.field(GameScreen.class, "audioPlayer").get(screen);
	}

	@Test
	public void musicAndVibrationFollowTheSettings() throws Exception {
		// Taken first: the first call also puts the vibration counter in place, so it must come
		// before the cinematic starts.
		int vibrated = EmulatorRunner.vibrations();
		MenuDriver.toIntro(true);
		MenuDriver.sleep(300);
		MenuDriver.press(MenuDriver.RIGHT_SOFT);
		MenuDriver.waitState(8, 20);

		// the cinematic's track plays, and its explosion vibrates
		GameCanvas menu = MenuDriver.canvas();
		Player cinematic = player(menu);
		assertNotNull(cinematic);
		assertEquals("audio/midi", cinematic.getContentType());
		assertEquals(Player.STARTED, cinematic.getState());
		MenuDriver.waitMenu(1, 40);
		assertTrue(EmulatorRunner.vibrations() > vibrated);

		// the menu's own track
		Player open = player(menu);
		// The menu plays a new Player; the cinematic's is closed, not merely stopped.
		assertTrue(open != cinematic);
		assertEquals(Player.CLOSED, cinematic.getState());
		assertEquals(Player.STARTED, open.getState());

		// a pause stops it, and resuming starts it again
		Display display = Display.getDisplay(EmulatorRunner.midlet());
		// Another screen in front hides the canvas, as a call would; state 2 is the pause.
		display.setCurrent(new Form("call"));
		MenuDriver.waitState(2, 5);
		// In MMAPI a stopped Player drops back from STARTED to PREFETCHED.
		assertEquals(Player.PREFETCHED, open.getState());
		display.setCurrent(AppHost.peekInstance());
		EmulatorRunner.waitFor(AppHost.class);
		MenuDriver.sleep(300);
		MenuDriver.press(MenuDriver.RIGHT_SOFT);
		assertEquals(8, MenuDriver.flow().getState());
		assertEquals(Player.STARTED, open.getState());

		// the settings: music off stops the track, and vibration off
		MenuDriver.choose(5);
		MenuDriver.waitMenu(5, 5);
		MenuDriver.sleep(1500);
		MenuDriver.press(MenuDriver.DOWN);
		MenuDriver.press(MenuDriver.DOWN);
		MenuDriver.press(MenuDriver.LEFT);
		// Two steps left take the volume from the middle 2 down to 0, which stops the track.
		MenuDriver.press(MenuDriver.LEFT);
		assertEquals(0, GameScreen.musicVolume);
		assertEquals(1, GameScreen.musicStopped);
		assertEquals(Player.PREFETCHED, open.getState());
		MenuDriver.press(MenuDriver.DOWN);
		MenuDriver.press(MenuDriver.DOWN);
		MenuDriver.press(MenuDriver.RIGHT);
		assertFalse(GameScreen.vibrationOn);
		MenuDriver.press(MenuDriver.RIGHT_SOFT);
		MenuDriver.waitMenu(1, 5);

		// the cinematic again: no track and no vibration now
		vibrated = EmulatorRunner.vibrations();
		GameScreen.finished = true;
		MenuDriver.flow().setState((byte) 7);
		MenuDriver.waitMenu(0, 10);
		GameCanvas later = MenuDriver.canvas();
		assertNull(player(later));
		MenuDriver.waitMenu(1, 40);
		assertNull(player(later));
		assertEquals(vibrated, EmulatorRunner.vibrations());
	}
}

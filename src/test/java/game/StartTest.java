package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.EmulatorRunner;
import unnamed.ModelRenderer;

/**
 * Job 1, the start: the "dangle" splash, the "cwa" logo, the caution screen (left with a tap), the
 * music question (the left soft key: music on at the middle volume), and the intro pages with
 * their loading bar, which move on by themselves to the opening cinematic.
 */
@RunWith(EmulatorRunner.class)
@EmulatorRunner.Midlet("game.MIDlet3D")
public class StartTest {

	@Test
	public void splashesCautionMusicChoiceAndIntroPagesLeadToTheCinematic() throws Exception {
		EmulatorRunner.midlet();
		Vector seen = new Vector();
		boolean dangle = false;
		boolean logo = false;
		// Up to 1500 samples 20 ms apart, about 30 s, until the caution screen, state 5.
		for (int i = 0; i < 1500 && MenuDriver.flow().getState() != 5; i++) {
			Byte state = new Byte(MenuDriver.flow().getState());
			// Each state is kept once, in the order first seen, so indexOf below gives the order.
			if (!seen.contains(state)) {
				seen.addElement(state);
			}
			// The pictures are checked while their state is current, at each sample.
			dangle |= state.byteValue() == 12 && MenuDriver.field(GameFlow.class, "dangleImage").get(null) != null;
			logo |= state.byteValue() == 13 && MenuDriver.field(GameFlow.class, "overlayImage").get(null) != null;
			MenuDriver.sleep(20);
		}
		// the splash (12) and the logo (13) come in turn, each drawn from its picture
		assertTrue(seen.toString(), seen.indexOf(new Byte((byte) 12)) >= 0);
		assertTrue(seen.toString(), seen.indexOf(new Byte((byte) 13)) > seen.indexOf(new Byte((byte) 12)));
		assertTrue(dangle);
		assertTrue(logo);

		// the caution picture waits; a tap on its lower band goes on to the music question
		assertEquals(5, MenuDriver.flow().getState());
		assertNotNull(MenuDriver.field(GameFlow.class, "overlayImage").get(null));
		MenuDriver.sleep(1000);
		// A second later it is still 5: this screen only leaves on the tap.
		assertEquals(5, MenuDriver.flow().getState());
		MenuDriver.tap(320, 300);
		MenuDriver.waitState(6, 5);

		// the left soft key turns the music on at the middle volume
		MenuDriver.press(MenuDriver.LEFT_SOFT);
		MenuDriver.waitState(15, 10);
		assertEquals(0, GameScreen.musicStopped);
		assertEquals(2, GameScreen.musicVolume);

		// the intro loads the models behind its loading bar, which ends full
		IntroScreen intro = (IntroScreen) MenuDriver.screen();
		// Up to 100 waits of 50 ms for the loading to finish.
		for (int i = 0; i < 100 && ((Boolean) MenuDriver.get(intro, "loadPending")).booleanValue(); i++) {
			MenuDriver.sleep(50);
		}
		assertFalse(ModelRenderer.isCacheEmpty());
		assertEquals(400, GameScreen.count);
		assertTrue(GameScreen.finished);

		// the pages' lines come one after another
		MenuDriver.sleep(3500);
		int page = ((Integer) MenuDriver.get(intro, "pageIndex")).intValue();
		int line = ((Integer) MenuDriver.get(intro, "lineIndex")).intValue();
		assertTrue("page " + page + " line " + line, page > 0 || line > 0);
		assertEquals(15, MenuDriver.flow().getState());

		// near the end of the last page the intro moves on by itself to the cinematic
		MenuDriver.field(IntroScreen.class, "elapsedTicks").setInt(intro, 510);
		MenuDriver.waitState(8, 10);
		assertTrue(MenuDriver.screen() instanceof GameCanvas);
		assertEquals(0, MenuDriver.screen().screenState);
	}
}

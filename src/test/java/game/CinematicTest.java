package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.EmulatorRunner;

/**
 * Job 2: on the first run the opening cinematic plays its scripts cg and cg2 (the player takes up
 * guns and fires, enemies come, are hit and die with effects, windows break and are mended), and
 * cannot be skipped; then the main menu slides in. The first run is marked done in fps2_con, and a
 * later start's cinematic shows the skip line and the fire key goes to the menu.
 */
@RunWith(EmulatorRunner.class)
@EmulatorRunner.Midlet("game.MIDlet3D")
public class CinematicTest {

	@Test
	public void firstRunPlaysTheScriptsThenTheMenuSlidesInAndLaterStartsMaySkip() throws Exception {
		MenuDriver.toIntro(false);
		MenuDriver.sleep(300);
		// a tap on the skip corner leaves the intro
		MenuDriver.tap(600, 330);
		// Waits for GameFlow state 8, where the cinematic runs.
		MenuDriver.waitState(8, 20);
		GameCanvas canvas = MenuDriver.canvas();
		// screenState 0 while the cinematic plays; the loop below stops when it changes.
		assertEquals(0, canvas.screenState);
		// enabled is true only on the first run.
		assertTrue(GameScreen.enabled);

		Vector guns = new Vector();
		boolean enemyCame = false;
		boolean effects = false;
		int lowestWindow = 100;
		boolean skipTried = false;
		// At most 600 polls 20 ms apart, about 12 seconds of play.
		for (int i = 0; i < 600 && canvas.screenState == 0; i++) {
			if (GameScreen.player != null && GameScreen.player.currentWeapon != null) {
				Integer gun = new Integer(GameScreen.player.currentWeapon.typeId);
				if (!guns.contains(gun)) {
					guns.addElement(gun);
				}
			}
			for (int e = 0; e < GameScreen.enemyUnits.length; e++) {
				enemyCame |= GameScreen.enemyUnits[e] != null && GameScreen.enemyUnits[e].alive;
			}
			effects |= ((Vector) MenuDriver.field(EffectManager.class, "particles").get(null)).size() > 0
					|| ((Vector) MenuDriver.field(EffectManager.class, "effectNodes").get(null)).size() > 0;
			// Windows start at 100, so any lower value shows a window was hit.
			lowestWindow = Math.min(lowestWindow, GameScreen.targets[0].value);
			int frame = ((Integer) MenuDriver.get(canvas, "actionIndex")).intValue();
			// Fire is pressed once, early in the script. The check below that the index reached
			// the script's end shows the press was refused.
			if (!skipTried && frame > 10) {
				// the first run cannot be skipped
				EmulatorRunner.key(MenuDriver.FIRE);
				skipTried = true;
			}
			MenuDriver.sleep(20);
		}
		short[][] script = (short[][]) MenuDriver.get(canvas, "actionScript");
		// The first run played every action of the script.
		assertEquals(script.length, ((Integer) MenuDriver.get(canvas, "actionIndex")).intValue());
		assertTrue(guns.toString(), guns.size() >= 4);
		assertTrue(enemyCame);
		assertTrue(effects);
		assertTrue("window " + lowestWindow, lowestWindow < 100);

		// then the menu slides in and waits on its first entry
		MenuDriver.waitMenu(1, 10);
		assertTrue(GameScreen.uiTree.getChild("menu").isVisible());
		assertEquals(0, GameScreen.uiTree.getChild("menu").getChild("st0").getY());
		assertTrue(GameScreen.uiTree.getChild("menu").getChild("st7").isVisible());
		assertEquals(GameScreen.getText(11), GameScreen.uiTree.getChild("menu").getChild("st7").getText());

		// the first run is over, and the store says so after a restart
		assertFalse(GameScreen.enabled);
		// The flag is raised in memory only; loadConfig must read the stored false back.
		GameScreen.enabled = true;
		assertTrue(GameScreen.loadConfig());
		assertFalse(GameScreen.enabled);

		// a later start (its intro loaded the models again) plays the cinematic with the skip
		// line, and the fire key goes to the menu
		GameScreen.finished = true;
		MenuDriver.flow().setState((byte) 7);
		MenuDriver.waitMenu(0, 10);
		GameCanvas later = MenuDriver.canvas();
		// A later start builds a new canvas.
		assertTrue(later != canvas);
		MenuDriver.sleep(500);
		MenuDriver.press(MenuDriver.FIRE);
		MenuDriver.waitMenu(1, 10);
		// Stopping short of the script's end shows the fire key skipped the cinematic.
		assertTrue(((Integer) MenuDriver.get(later, "actionIndex")).intValue() < script.length);
	}
}

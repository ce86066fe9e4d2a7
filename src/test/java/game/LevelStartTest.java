package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.EmulatorRunner;

/**
 * Done-when 1: from the menu's new game the stage loads with its map and tip, a tap starts it and
 * the ready panel shows; its left soft key opens the fight.
 */
@RunWith(EmulatorRunner.class)
@EmulatorRunner.Midlet("game.MIDlet3D")
public class LevelStartTest {

	@Test
	public void newGameLoadsTheFirstStageAndTheReadyPanelOpensTheFight() throws Exception {
		LevelDriver.newGame();
		// State 9 draws the chapter map with a tip while the stage loads.
		assertTrue(GameScreen.helpStage < 32);
		ArchiveScreen level = LevelDriver.level();
		assertEquals(0, GameScreen.cellIndex);
		assertEquals(0, GameScreen.chapter);
		assertEquals(0, GameScreen.bonus);
		assertNotNull(GameScreen.enemies);
		assertEquals(5, GameScreen.enemies.length);
		assertNotNull(GameScreen.oilTanks);
		assertTrue(GameScreen.uiTree.getChild("ready").isVisible());
		assertEquals(0, level.weaponIndex);

		LevelDriver.sleep(1500);
		EmulatorRunner.key(-6);
		for (int i = 0; i < 60 && level.weaponIndex != 1; i++) {
			LevelDriver.sleep(50);
		}
		assertEquals(1, level.weaponIndex);
		assertFalse(GameScreen.uiTree.getChild("ready").isVisible());
		assertTrue(GameScreen.uiTree.getChild("world").isVisible());
	}
}

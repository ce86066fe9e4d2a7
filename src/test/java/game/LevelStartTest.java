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
		assertNotNull(GameScreen.targets);
		assertEquals(5, GameScreen.targets.length);
		assertNotNull(GameScreen.oilTanks);
		assertTrue(GameScreen.uiTree.getChild("ready").isVisible());
		assertEquals(0, level.screenState);

		// slid in (its text area shows last), the chosen row st2 stands 50 right of its own path
		// column; at the slide's first step, replayed while paused, it stands 334 further left
		for (int i = 0; i < 200 && !GameScreen.uiTree.getChild("ready").getChild("ta0").isVisible(); i++) {
			LevelDriver.sleep(100);
		}
		// Paused so that only the test's own stepReady calls move the panel.
		MenuDriver.flow().pauseGame();
		LevelDriver.sleep(300);
		int open = GameScreen.uiTree.getChild("ready").getChild("st2").getX();
		// Restarts the slide. Its first step puts st2 334 left of its open place.
		level.setReady(true);
		level.stepReady();
		assertEquals(open - 334, GameScreen.uiTree.getChild("ready").getChild("st2").getX());
		// stepReady returns true once the slide is done.
		while (!level.stepReady()) {
		}
		assertEquals(open, GameScreen.uiTree.getChild("ready").getChild("st2").getX());
		MenuDriver.press(MenuDriver.RIGHT_SOFT);

		LevelDriver.sleep(1500);
		// -6 is sent straight to the emulator as a raw key code; the fight must open within 3 s.
		EmulatorRunner.key(-6);
		for (int i = 0; i < 60 && level.screenState != 1; i++) {
			LevelDriver.sleep(50);
		}
		assertEquals(1, level.screenState);
		assertFalse(GameScreen.uiTree.getChild("ready").isVisible());
		assertTrue(GameScreen.uiTree.getChild("world").isVisible());
	}
}

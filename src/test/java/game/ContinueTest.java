package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.EmulatorRunner;

/**
 * Job 3, continue: with the second slot used (saved by the code's new-game save), the menu offers
 * continue; its list starts on the empty first slot, which shows the code's "no record" and takes
 * no fire key, the cursor skips to the used slot, the fire key asks "load this archive?" and yes
 * leads to GameFlow state 9. A new game on the used slot first asks "overwrite this archive?".
 */
@RunWith(EmulatorRunner.class)
@EmulatorRunner.Midlet("game.MIDlet3D")
public class ContinueTest {

	@Test
	public void continueSkipsTheEmptySlotAndLoadsTheUsedOne() throws Exception {
		GameCanvas menu = MenuDriver.toMenu(false);
		// Saving into the second slot leaves the first slot empty for the continue list.
		GameScreen.saveSlot = 1;
		menu.resetSaveData();
		assertTrue(GameScreen.anySlotUsed);

		// a new game on the used slot asks to overwrite it; no keeps the list, back leaves it
		MenuDriver.choose(3);
		MenuDriver.waitList(10);
		// Down moves to the used second slot, so fire asks to overwrite.
		MenuDriver.press(MenuDriver.DOWN);
		MenuDriver.press(MenuDriver.FIRE);
		assertEquals(1, GameScreen.dialogType);
		assertEquals(GameScreen.getText(364), GameScreen.uiTree.getChild("msg").getChild("ta0").getText());
		// The right soft key is "no": the dialog closes and the save list stays.
		MenuDriver.press(MenuDriver.RIGHT_SOFT);
		assertEquals(-1, GameScreen.dialogType);
		assertTrue(menu.rmsMode);
		MenuDriver.press(MenuDriver.RIGHT_SOFT);
		MenuDriver.waitMenu(1, 5);

		// continue is now the entry left of new game
		MenuDriver.press(MenuDriver.LEFT);
		// With a used slot, continue takes entry 2.
		assertEquals(2, MenuDriver.cursor());
		assertEquals(GameScreen.getText(10), GameScreen.uiTree.getChild("menu").getChild("st7").getText());
		MenuDriver.press(MenuDriver.FIRE);
		MenuDriver.waitList(2);
		// The list starts on the empty first slot.
		assertEquals(0, GameScreen.saveSlot);
		assertTrue(GameScreen.uiTree.getChild("rms").getChild("ta0").getText().indexOf("无记录") >= 0);
		// Fire on an empty slot opens no dialog and leaves the list open.
		MenuDriver.press(MenuDriver.FIRE);
		assertEquals(-1, GameScreen.dialogType);
		assertEquals(2, menu.screenState);
		assertTrue(menu.rmsMode);

		// the cursor skips the empty slots, and the used one is loaded on yes
		MenuDriver.press(MenuDriver.UP);
		assertEquals(1, GameScreen.saveSlot);
		assertFalse(GameScreen.uiTree.getChild("rms").getChild("ta0").getText().indexOf("无记录") >= 0);
		MenuDriver.press(MenuDriver.FIRE);
		assertEquals(1, GameScreen.dialogType);
		assertEquals(GameScreen.getText(363), GameScreen.uiTree.getChild("msg").getChild("ta0").getText());
		EmulatorRunner.key(MenuDriver.FIRE);
		MenuDriver.waitState(9, 10);
		assertEquals(1, GameScreen.saveSlot);
		assertEquals(1, GameScreen.attackMode);
		assertFalse(GameScreen.uiTree.getChild("msg").isVisible());
	}
}

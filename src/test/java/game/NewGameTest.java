package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.EmulatorRunner;

/**
 * Job 3, a new game: the menu's new game opens the slot list, the fire key on a slot asks "start a
 * new game?", the right soft key says no and the fire key yes; the slot is written to fps2_rms<n>
 * and fps2_sp<n> and marked used in fps2_con, where the code's load path finds it after a restart,
 * and GameFlow goes to state 9, which builds the level.
 */
@RunWith(EmulatorRunner.class)
@EmulatorRunner.Midlet("game.MIDlet3D")
public class NewGameTest {

	@Test
	public void newGameInTheSecondSlotIsSavedAndStartsTheLevel() throws Exception {
		GameCanvas menu = MenuDriver.toMenu(false);
		assertFalse(GameScreen.anySlotUsed);
		// With no slot used, the cursor starts on entry 3, new game.
		assertEquals(3, MenuDriver.cursor());
		assertEquals(GameScreen.getText(11), GameScreen.uiTree.getChild("menu").getChild("st7").getText());
		MenuDriver.choose(3);
		MenuDriver.waitList(10);
		assertTrue(GameScreen.uiTree.getChild("rms").isVisible());
		assertEquals(0, GameScreen.saveSlot);
		assertTrue(GameScreen.uiTree.getChild("rms").getChild("ta0").getText().indexOf("无记录") >= 0);

		// down to the second slot; the fire key asks, and the right soft key says no
		MenuDriver.press(MenuDriver.DOWN);
		assertEquals(1, GameScreen.saveSlot);
		MenuDriver.press(MenuDriver.FIRE);
		assertEquals(1, GameScreen.dialogType);
		assertTrue(GameScreen.uiTree.getChild("msg").isVisible());
		assertEquals(GameScreen.getText(361), GameScreen.uiTree.getChild("msg").getChild("ta0").getText());
		// left and right move the cursor between yes and no
		assertEquals(165, GameScreen.uiTree.getChild("msg").getChild("st5").getX());
		MenuDriver.press(MenuDriver.LEFT);
		assertEquals(426, GameScreen.uiTree.getChild("msg").getChild("st5").getX());
		MenuDriver.press(MenuDriver.RIGHT);
		assertEquals(165, GameScreen.uiTree.getChild("msg").getChild("st5").getX());
		MenuDriver.press(MenuDriver.RIGHT_SOFT);
		assertEquals(-1, GameScreen.dialogType);
		assertFalse(GameScreen.uiTree.getChild("msg").isVisible());
		assertEquals(10, menu.screenState);
		assertFalse(GameScreen.slotUsed[1]);

		// asked again, the fire key says yes: the slot is written and marked used
		MenuDriver.press(MenuDriver.FIRE);
		assertEquals(GameScreen.getText(361), GameScreen.uiTree.getChild("msg").getChild("ta0").getText());
		// A raw key with no fixed pause: the slot write is polled for instead, up to 40 × 50 ms =
		// 2 s.
		EmulatorRunner.key(MenuDriver.FIRE);
		for (int i = 0; i < 40 && !GameScreen.slotUsed[1]; i++) {
			MenuDriver.sleep(50);
		}
		assertTrue(GameScreen.slotUsed[1]);
		List stores = Arrays.asList(RecordStore.listRecordStores());
		assertTrue(stores.toString(), stores.contains("fps2_rms1"));
		assertTrue(stores.toString(), stores.contains("fps2_sp1"));
		// Only the chosen slot's store is made; slot 0's stays absent.
		assertFalse(stores.toString(), stores.contains("fps2_rms0"));
		RecordStore slot = RecordStore.openRecordStore("fps2_rms1", false);
		// A written slot store holds five records.
		assertEquals(5, slot.getNumRecords());
		slot.closeRecordStore();

		// after a restart the code's load path finds the used slot
		GameScreen.slotUsed[1] = false;
		GameScreen.anySlotUsed = false;
		assertTrue(GameScreen.loadConfig());
		assertTrue(GameScreen.slotUsed[1]);
		assertFalse(GameScreen.slotUsed[0]);
		assertTrue(GameScreen.anySlotUsed);
		assertTrue(GameScreen.loadAchievements());

		// the list slides out and the level is built
		MenuDriver.waitState(9, 10);
		assertEquals(1, GameScreen.saveSlot);
		assertEquals(1, GameScreen.attackMode);
	}
}

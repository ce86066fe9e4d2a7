package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.EmulatorRunner;

/**
 * Job 4, records: the menu's records list the slots; the fire key on a used one opens its
 * achievements, then left and right go round achievements, guns and statistics, up and down
 * scroll each list (wrapping at the ends), and the right soft key goes back to the slots and the
 * menu.
 */
@RunWith(EmulatorRunner.class)
@EmulatorRunner.Midlet("game.MIDlet3D")
public class RecordsTest {

	@Test
	public void achievementsGunsAndStatisticsScrollAndGoRound() throws Exception {
		GameCanvas menu = MenuDriver.toMenu(false);
		// Slot 0 is reset so the records show a new game's slot.
		GameScreen.saveSlot = 0;
		menu.resetSaveData();
		// the cycles save makes a missing fps2_sp0 with record 1 alone, which does not load; the
		// achievements save adds record 2 with the batch, which the statistics show
		RecordStore.deleteRecordStore("fps2_sp0");
		assertTrue(GameScreen.saveCycles());
		assertFalse(GameScreen.loadAchievements());
		// The batch is 3 only while saving and then back to 0, so the "3" shown later can only
		// come from the store.
		GameScreen.bonus = 3;
		assertTrue(GameScreen.saveAchievements());
		GameScreen.bonus = 0;

		MenuDriver.choose(4);
		MenuDriver.waitMenu(4, 5);
		assertTrue(GameScreen.uiTree.getChild("infomation").isVisible());
		MenuDriver.press(MenuDriver.FIRE);

		// achievements: four rows a page, locked ones show "? ? ?"
		MenuDriver.waitMenu(11, 5);
		assertFalse(GameScreen.uiTree.getChild("infomation").isVisible());
		assertTrue(GameScreen.uiTree.getChild("suc").isVisible());
		assertEquals("? ? ?", GameScreen.uiTree.getChild("suc").getChild("st22").getText());
		assertEquals(GameScreen.getText(GameScreen.dataTables[13][0][2]), GameScreen.uiTree.getChild("suc").getChild("ta0").getText());
		// Five downs from entry 0 reach entry 5. With four rows a page, the first one shown is 5 -
		// 3 = 2.
		for (int i = 0; i < 5; i++) {
			MenuDriver.press(MenuDriver.DOWN);
		}
		assertEquals(5, menu.selectedEntry);
		assertEquals(2, menu.firstIndex);
		assertEquals(GameScreen.getText(GameScreen.dataTables[13][5][2]), GameScreen.uiTree.getChild("suc").getChild("ta0").getText());
		// Rows stand 50 apart from y 104; entry 5 is the page's fourth row, at 104 + 3 × 50 = 254.
		assertEquals(104 + 3 * 50, GameScreen.uiTree.getChild("suc").getChild("st21").getY());
		MenuDriver.press(MenuDriver.UP);
		assertEquals(4, menu.selectedEntry);

		// guns: none used yet on a new game, so each shows "? ? ?" and no picture
		MenuDriver.press(MenuDriver.RIGHT);
		MenuDriver.waitMenu(12, 5);
		assertFalse(GameScreen.uiTree.getChild("suc").isVisible());
		assertTrue(GameScreen.uiTree.getChild("gun").isVisible());
		assertEquals("? ? ?", GameScreen.uiTree.getChild("gun").getChild("st23").getText());
		assertEquals("？？？", GameScreen.uiTree.getChild("gun").getChild("ta0").getText());
		MenuDriver.press(MenuDriver.DOWN);
		assertEquals(1, menu.selectedEntry);
		// Gun rows stand 40 apart from y 114, so the second row is at 154.
		assertEquals(114 + 40, GameScreen.uiTree.getChild("gun").getChild("st21").getY());
		MenuDriver.press(MenuDriver.UP);
		// Two ups from entry 1 pass 0 and wrap to the last gun. The page then shows the last four.
		MenuDriver.press(MenuDriver.UP);
		assertEquals(GameScreen.dataTables[2].length - 1, menu.selectedEntry);
		assertEquals(GameScreen.dataTables[2].length - 4, menu.firstIndex);

		// statistics: five rows a page
		MenuDriver.press(MenuDriver.RIGHT);
		MenuDriver.waitMenu(13, 5);
		assertTrue(GameScreen.uiTree.getChild("stat").isVisible());
		assertEquals(GameScreen.getText(GameScreen.dataTables[14][1][0]), GameScreen.uiTree.getChild("stat").getChild("st25").getText());
		// Six downs reach entry 6. With five rows a page, the first one shown is 6 - 4 = 2.
		for (int i = 0; i < 6; i++) {
			MenuDriver.press(MenuDriver.DOWN);
		}
		assertEquals(6, menu.selectedEntry);
		assertEquals(2, menu.firstIndex);
		assertEquals("3", GameScreen.uiTree.getChild("stat").getChild("st35").getText());
		// Right from statistics goes round to achievements, with the cursor back at 0.
		MenuDriver.press(MenuDriver.RIGHT);
		MenuDriver.waitMenu(11, 5);
		assertEquals(0, menu.selectedEntry);

		// back to the slots, and to the menu
		MenuDriver.press(MenuDriver.RIGHT_SOFT);
		MenuDriver.waitMenu(4, 5);
		assertFalse(GameScreen.uiTree.getChild("suc").isVisible());
		assertTrue(GameScreen.uiTree.getChild("infomation").isVisible());
		MenuDriver.press(MenuDriver.RIGHT_SOFT);
		MenuDriver.waitMenu(1, 5);
		assertTrue(GameScreen.uiTree.getChild("menu").isVisible());
		// Coming back, the menu cursor stays on records, entry 4.
		assertEquals(4, MenuDriver.cursor());
	}
}

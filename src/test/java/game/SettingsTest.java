package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.EmulatorRunner;
import unnamed.Sprite;

/**
 * Job 4, settings, help and about: each settings row (sound, blood, music, view speed, vibration)
 * changes with left and right, up and down go round the rows, the right soft key closes the panel
 * and saves fps2_con, and the code's load path restores the rows after a restart. Help pages turn
 * with left and right; about shows its text; the right soft key goes back to the menu.
 */
@RunWith(EmulatorRunner.class)
@EmulatorRunner.Midlet("game.MIDlet3D")
public class SettingsTest {

	/** Where the row's name is drawn. */
	private static int label(int row) {
		// Rows 0 to 4 are the children st4 to st8.
		return GameScreen.uiTree.getChild("setting").getChild("st" + (4 + row)).getSubSprite(0).getChild("st1").getX();
	}

	private static String row(int row) {
		return GameScreen.uiTree.getChild("setting").getChild("st" + (4 + row)).getSubSprite(0).getChild("st2").getText();
	}

	@Test
	public void settingsRowsChangeAndAreRestoredHelpPagesTurnAboutShows() throws Exception {
		GameCanvas menu = MenuDriver.toMenu(false);
		assertEquals(0, GameScreen.musicVolume);

		MenuDriver.choose(5);
		MenuDriver.waitMenu(5, 5);
		// Waits up to 2 s for st1 to show before any positions are read.
		for (int i = 0; i < 40 && !GameScreen.uiTree.getChild("setting").getChild("st1").isVisible(); i++) {
			MenuDriver.sleep(50);
		}
		assertTrue(GameScreen.uiTree.getChild("setting").isVisible());
		assertEquals("<开>", row(0));
		assertEquals(GameScreen.getText(332), GameScreen.uiTree.getChild("setting").getChild("ta0").getText());
		// the chosen row stands 50 right of the others, with its name
		int name = label(1);
		// The chosen row's name stands 50 right of the others.
		assertEquals(name + 50, label(0));

		// sound: off
		MenuDriver.press(MenuDriver.RIGHT);
		assertFalse(GameScreen.soundOn);
		assertEquals("<关>", row(0));
		// blood: red to green
		MenuDriver.press(MenuDriver.DOWN);
		assertEquals(1, menu.selected);
		assertEquals(GameScreen.getText(333), GameScreen.uiTree.getChild("setting").getChild("ta0").getText());
		MenuDriver.press(MenuDriver.RIGHT);
		assertEquals(2, GameScreen.bloodMode);
		assertEquals("<绿>", row(1));
		// music: off to small, and left back to off, then large
		MenuDriver.press(MenuDriver.DOWN);
		assertEquals("<关>", row(2));
		MenuDriver.press(MenuDriver.RIGHT);
		// turning the music on starts the menu's track, which takes a moment
		MenuDriver.sleep(1500);
		assertEquals(1, GameScreen.musicVolume);
		// musicStopped is 0 while the track plays and 1 once it is turned off.
		assertEquals(0, GameScreen.musicStopped);
		assertEquals("<小>", row(2));
		MenuDriver.press(MenuDriver.LEFT);
		assertEquals(0, GameScreen.musicVolume);
		assertEquals(1, GameScreen.musicStopped);
		// Left from off wraps round to the last volume, 3.
		MenuDriver.press(MenuDriver.LEFT);
		// on again: the row is written once the track has started
		MenuDriver.sleep(1500);
		assertEquals(3, GameScreen.musicVolume);
		assertEquals("<大>", row(2));
		// The 50 offset follows the chosen row, from row 1 to row 2.
		assertEquals(name, label(1));
		assertEquals(name + 50, label(2));
		// view speed: middle to fast
		MenuDriver.press(MenuDriver.DOWN);
		MenuDriver.press(MenuDriver.RIGHT);
		assertEquals(2.0F, GameScreen.viewSpeed, 0);
		assertEquals("<快>", row(3));
		// vibration: off
		MenuDriver.press(MenuDriver.DOWN);
		MenuDriver.press(MenuDriver.LEFT);
		assertFalse(GameScreen.vibrationOn);
		assertEquals("<关>", row(4));
		// the rows go round
		MenuDriver.press(MenuDriver.DOWN);
		assertEquals(0, menu.selected);
		MenuDriver.press(MenuDriver.UP);
		assertEquals(4, menu.selected);

		// the right soft key closes the panel, back to the menu
		MenuDriver.press(MenuDriver.RIGHT_SOFT);
		MenuDriver.waitMenu(1, 5);
		assertFalse(GameScreen.uiTree.getChild("setting").isVisible());
		// opened again, the first row is chosen and the rows stand as at first
		MenuDriver.choose(5);
		MenuDriver.waitMenu(5, 5);
		// Gives the panel time to slide in before positions are read.
		MenuDriver.sleep(1500);
		assertEquals(name + 50, label(0));
		// The last row is back at the base x, since the offset went to row 0.
		assertEquals(name, label(4));
		MenuDriver.press(MenuDriver.RIGHT_SOFT);
		MenuDriver.waitMenu(1, 5);

		// after a restart the code's load path (the caution screen's) restores every row; the
		// music row keeps its volume while the start's question turned music on
		GameScreen.soundOn = true;
		GameScreen.bloodMode = 1;
		GameScreen.musicVolume = 2;
		GameScreen.viewSpeed = 1.0F;
		GameScreen.vibrationOn = true;
		GameScreen.musicStopped = 0;
		assertTrue(GameScreen.loadConfig());
		assertFalse(GameScreen.soundOn);
		assertEquals(2, GameScreen.bloodMode);
		// The saved volume 3 wins over the 2 set just before.
		assertEquals(3, GameScreen.musicVolume);
		assertEquals(2.0F, GameScreen.viewSpeed, 0);
		assertFalse(GameScreen.vibrationOn);

		// help: the picture first, then the text pages, round with left and right
		MenuDriver.choose(6);
		MenuDriver.waitMenu(6, 5);
		assertTrue(GameScreen.uiTree.getChild("help").isVisible());
		assertEquals(0, menu.currentPage);
		assertTrue(GameScreen.uiTree.getChild("help").getChild("st6").isVisible());
		// The page count is ta0's frames plus one for the picture page.
		int pages = ((Sprite) GameScreen.uiTree.getChild("help").getChild("ta0")).getFrameCount() + 1;
		// glyphText is a private field of the label, read by reflection.
		assertEquals("1/" + pages, MenuDriver.get(GameScreen.uiTree.getChild("help").getChild("st9"), "glyphText"));
		MenuDriver.press(MenuDriver.RIGHT);
		assertEquals(1, menu.currentPage);
		assertFalse(GameScreen.uiTree.getChild("help").getChild("st6").isVisible());
		assertTrue(GameScreen.uiTree.getChild("help").getChild("ta0").isVisible());
		assertEquals("2/" + pages, MenuDriver.get(GameScreen.uiTree.getChild("help").getChild("st9"), "glyphText"));
		MenuDriver.press(MenuDriver.LEFT);
		// Two lefts from page 1 pass page 0 and wrap to the last page, pages - 1.
		MenuDriver.press(MenuDriver.LEFT);
		assertEquals(pages - 1, menu.currentPage);
		MenuDriver.press(MenuDriver.RIGHT_SOFT);
		MenuDriver.waitMenu(1, 5);
		assertFalse(GameScreen.uiTree.getChild("help").isVisible());

		// about
		MenuDriver.choose(7);
		MenuDriver.waitMenu(7, 5);
		assertTrue(GameScreen.uiTree.getChild("about").isVisible());
		assertEquals(GameScreen.getText(388), GameScreen.uiTree.getChild("about").getChild("ta0").getText());
		MenuDriver.press(MenuDriver.RIGHT_SOFT);
		MenuDriver.waitMenu(1, 5);
		assertFalse(GameScreen.uiTree.getChild("about").isVisible());
	}
}

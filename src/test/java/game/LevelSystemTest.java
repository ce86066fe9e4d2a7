package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.EmulatorRunner;
import unnamed.Vector3;

/**
 * Issue 7, Done-when 1: in a stage the soft key opens the system panel and holds the fight; resume
 * goes on where the stage was; the settings row changes settings and saves them (the view speed
 * sets how far left turns the view); the help row shows the help and comes back; the save row
 * saves the slot; row 4 asks for the full version. The dialogs show with the panel hidden (their
 * layer lies under it) and the panel comes back.
 */
@RunWith(EmulatorRunner.class)
@EmulatorRunner.Midlet("game.MIDlet3D")
public class LevelSystemTest {

	/**
	 * The panel counts as open only in state 4 with the panel flag set and at least 9 slide steps
	 * run, so keys sent after this land on a panel that has finished moving.
	 */
	private static boolean open(ArchiveScreen level) throws Exception {
		return level.screenState == 4 && level.systemOn && ((Integer) MenuDriver.get(level, "systemStep")).intValue() >= 9;
	}

	/** Opens the panel from the fight (a speech holds the keys) and waits until it has slid in. */
	private static void openPanel(final ArchiveScreen level) throws Exception {
		// Up to ten tries, each clearing a pending speech first, because a speech holds the keys
		// and would swallow the soft key.
		for (int i = 0; i < 10 && level.screenState != 4; i++) {
			LevelDriver.hearSpeech();
			MenuDriver.press(MenuDriver.LEFT_SOFT);
		}
		awaitPanel(level);
	}

	private static void awaitPanel(final ArchiveScreen level) throws Exception {
		assertTrue(LevelDriver.await(10, new LevelDriver.Condition() {
			public boolean holds() throws Exception {
				return open(level);
			}
		}));
	}

	/** Moves the cursor to the row with the down key and confirms it with fire. */
	private static void confirm(ArchiveScreen level, int row) throws Exception {
		// There is no cap on presses, so the row must be one the down key reaches.
		while (level.systemRow != row) {
			MenuDriver.press(MenuDriver.DOWN);
		}
		MenuDriver.press(MenuDriver.FIRE);
	}

	/**
	 * RMS raises a store's version on every write, so a larger value after the save proves slot 0
	 * was written. Opening with false makes no store if it is missing.
	 */
	private static int slotVersion() throws Exception {
		RecordStore slot = RecordStore.openRecordStore("fps2_rms0", false);
		int version = slot.getVersion();
		slot.closeRecordStore();
		return version;
	}

	@Test
	public void eachRowDoesItsJobAndResumeGoesOn() throws Exception {
		final ArchiveScreen level = LevelDriver.fight();
		int stage = GameScreen.cellIndex;
		int batch = GameScreen.bonus;

		// the soft key opens the panel; the fight stands still meanwhile
		openPanel(level);
		assertTrue(GameScreen.uiTree.getChild("system").isVisible());
		assertEquals(0, level.systemRow);
		// the chosen row st4 stands 50 right of its own path column; at the slide's first step,
		// replayed while paused, it stands 334 further left
		MenuDriver.flow().pauseGame();
		MenuDriver.sleep(300);
		int open = GameScreen.uiTree.getChild("system").getChild("st4").getX();
		// With the flow paused, reopening and stepping once replays the slide's first step by
		// hand, so nothing else moves the row between the two reads.
		level.setSystem(true);
		level.stepSystem();
		assertEquals(open - 334, GameScreen.uiTree.getChild("system").getChild("st4").getX());
		// Steps until stepSystem reports the slide done, so the panel is fully in place before the
		// soft key.
		while (!level.stepSystem()) {
		}
		// As in the pause state, the right soft key resumes the flow paused above. The panel must
		// be settled again before the clock is read.
		MenuDriver.press(MenuDriver.RIGHT_SOFT);
		awaitPanel(level);
		long time = GameScreen.playTime;
		float health = GameScreen.player.getStat((byte) 0);
		MenuDriver.sleep(800);
		// With the panel open, the play clock must not move over the 800 ms.
		assertEquals(time, GameScreen.playTime);

		// row 0 resumes the same stage, where it was
		MenuDriver.press(MenuDriver.FIRE);
		assertTrue(LevelDriver.await(10, new LevelDriver.Condition() {
			public boolean holds() {
				return level.screenState == 1;
			}
		}));
		// It must be the same screen object: resume goes on in the existing level and builds no
		// new one.
		assertTrue(level == LevelDriver.screen());
		assertEquals(stage, GameScreen.cellIndex);
		assertEquals(batch, GameScreen.bonus);
		// A delta of 0 means health must be exactly unchanged.
		assertEquals(health, GameScreen.player.getStat((byte) 0), 0);
		assertFalse(GameScreen.uiTree.getChild("system").isVisible());
		MenuDriver.sleep(300);
		assertTrue(GameScreen.playTime > time);

		// row 1: the settings; right turns the sound off, the right soft key saves and goes back
		openPanel(level);
		boolean sound = GameScreen.soundOn;
		confirm(level, 1);
		assertTrue(LevelDriver.await(10, new LevelDriver.Condition() {
			public boolean holds() throws Exception {
				return level.settingOn && ((Integer) MenuDriver.get(level, "settingStep")).intValue() >= 10;
			}
		}));
		assertEquals(0, level.selected);
		MenuDriver.press(MenuDriver.RIGHT);
		assertEquals(!sound, GameScreen.soundOn);
		// and the view speed (row 3), middle to fast
		while (level.selected != 3) {
			MenuDriver.press(MenuDriver.DOWN);
		}
		MenuDriver.press(MenuDriver.RIGHT);
		assertEquals(2.0F, GameScreen.viewSpeed, 0);
		MenuDriver.press(MenuDriver.RIGHT_SOFT);
		awaitPanel(level);
		assertFalse(GameScreen.uiTree.getChild("setting").isVisible());
		assertEquals(1, level.systemRow);
		// The in-memory flag is put back before loading, so the check passes only if the saved
		// config carries the changed sound.
		GameScreen.soundOn = sound;
		assertTrue(GameScreen.loadConfig());
		assertEquals(!sound, GameScreen.soundOn);

		// row 2: the help, its pages turn; the right soft key goes back
		confirm(level, 2);
		assertTrue(LevelDriver.await(10, new LevelDriver.Condition() {
			public boolean holds() {
				return GameScreen.uiTree.getChild("help").isVisible();
			}
		}));
		assertEquals(0, level.currentPage);
		MenuDriver.press(MenuDriver.RIGHT);
		assertEquals(1, level.currentPage);
		MenuDriver.press(MenuDriver.RIGHT_SOFT);
		awaitPanel(level);
		assertFalse(GameScreen.uiTree.getChild("help").isVisible());

		// row 3: the save dialog writes the slot and says so; fire closes the notice
		int version = slotVersion();
		confirm(level, 3);
		assertTrue(LevelDriver.await(10, new LevelDriver.Condition() {
			public boolean holds() {
				return GameScreen.dialogType == 5;
			}
		}));
		assertTrue(slotVersion() > version);
		assertTrue(GameScreen.slotUsed[0]);
		assertTrue(GameScreen.uiTree.getChild("msg").isVisible());
		assertFalse(GameScreen.uiTree.getChild("system").isVisible());
		MenuDriver.sleep(800);
		MenuDriver.press(MenuDriver.FIRE);
		awaitPanel(level);
		assertEquals(-1, GameScreen.dialogType);

		// row 4 needs the full version: the trial shows text 325, and the right soft key declines
		confirm(level, 4);
		// There is no wait here: the trial dialog is up within the press's own pause.
		assertEquals(1, GameScreen.dialogType);
		assertEquals(GameScreen.getText(325), GameScreen.uiTree.getChild("msg").getChild("ta0").getText());
		assertFalse(GameScreen.uiTree.getChild("system").isVisible());
		MenuDriver.press(MenuDriver.RIGHT_SOFT);
		assertEquals(-1, GameScreen.dialogType);
		awaitPanel(level);
		assertEquals(4, level.systemRow);
		assertFalse(GameScreen.bonusUnlocked);

		// yes offers the full version (pay type 0); declined, the panel is back
		confirm(level, 4);
		MenuDriver.press(MenuDriver.LEFT_SOFT);
		assertTrue(LevelDriver.await(10, new LevelDriver.Condition() {
			public boolean holds() {
				return GameScreen.mode2 == 1;
			}
		}));
		assertEquals(0, (int) (Byte) MenuDriver.get(level, "payType"));
		MenuDriver.press(MenuDriver.RIGHT_SOFT);
		assertTrue(LevelDriver.await(10, new LevelDriver.Condition() {
			public boolean holds() {
				return GameScreen.mode2 == 0;
			}
		}));
		awaitPanel(level);
		assertFalse(GameScreen.bonusUnlocked);

		// a second tap on the chosen row confirms it: back to row 0, which resumes
		MenuDriver.press(MenuDriver.DOWN);
		// Down from row 4 wraps to row 0.
		assertEquals(0, level.systemRow);
		// The tap lands on row 0, which is already chosen, so it confirms it rather than selecting
		// it.
		MenuDriver.tap(200, 70);
		assertTrue(LevelDriver.await(10, new LevelDriver.Condition() {
			public boolean holds() {
				return level.screenState == 1;
			}
		}));
		assertEquals(stage, GameScreen.cellIndex);

		// at the fast view speed a press of left turns the view twice the middle step of 5 degrees
		LevelDriver.hearSpeech();
		// x and z are copied before the press and facing is read again after it, so the test
		// expects the direction to change in place.
		Vector3 facing = GameScreen.player.camera.direction;
		float x = facing.x;
		float z = facing.z;
		MenuDriver.press(MenuDriver.LEFT);
		// The acos of the x-z dot product is the turn angle for unit vectors. At view speed 2.0 it
		// is 2 × 5 = 10 degrees.
		assertEquals(10.0, Math.toDegrees(Math.acos(x * facing.x + z * facing.z)), 0.1);
	}
}

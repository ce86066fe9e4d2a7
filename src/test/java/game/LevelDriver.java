package game;

import java.lang.reflect.Field;

/**
 * Drives the game as a player does, from the splash screens to a level, for the level tests: keys
 * and taps go in through the emulator, and the waits watch GameFlow's state.
 */
final class LevelDriver {
	private LevelDriver() {
	}

	static GameFlow flow() {
		return GameFlow.getInstance();
	}

	/** Waits up to the given seconds for GameFlow to reach the state. */
	static void waitState(int state, int seconds) throws InterruptedException {
		// Polls every 50 ms, 20 times a second: 10 seconds gives 200 polls.
		for (int i = 0; i < seconds * 20 && flow().getState() != state; i++) {
			Thread.sleep(50);
		}
		// Checked again after the loop, so the failure names the state actually reached.
		if (flow().getState() != state) {
			throw new AssertionError("GameFlow state " + flow().getState() + ", expected " + state);
		}
	}

	/** The screen GameFlow drives now. */
	static GameScreen screen() throws Exception {
		// "screen" is private in GameFlow and is read reflectively.
		Field f = GameFlow.class.getDeclaredField("screen");
		f.setAccessible(true);
		return (GameScreen) f.get(flow());
	}

	static void sleep(int ms) throws InterruptedException {
		Thread.sleep(ms);
	}

	/**
	 * The menu's new game in the first archive: from the main menu the new-game entry opens the
	 * archive list, the left soft key asks "new game?" and confirms it, and GameFlow goes to state
	 * 9, which builds the level.
	 */
	static void newGame() throws Exception {
		MenuDriver.toMenu(false);
		MenuDriver.choose(3);
		MenuDriver.waitList(10);
		// The first left soft key asks "new game?"; the second confirms it.
		MenuDriver.press(MenuDriver.LEFT_SOFT);
		MenuDriver.press(MenuDriver.LEFT_SOFT);
		waitState(9, 10);
	}

	/** Waits for the level (state 10) and returns it. */
	static ArchiveScreen level() throws Exception {
		waitState(10, 30);
		return (ArchiveScreen) screen();
	}

	/** A new game's first stage, past the ready panel: the fight (screen state 1). */
	static ArchiveScreen fight() throws Exception {
		newGame();
		return startFight(level());
	}

	/** Presses the left soft key on the ready panel and waits for the fight. */
	static ArchiveScreen startFight(ArchiveScreen level) throws Exception {
		// Gives the ready panel 1200 ms to slide in before the key.
		sleep(1200);
		MenuDriver.press(MenuDriver.LEFT_SOFT);
		// At most 60 polls of 50 ms, that is 3 s, for the fight to open.
		for (int i = 0; i < 60 && level.screenState != 1; i++) {
			sleep(50);
		}
		if (level.screenState != 1) {
			throw new AssertionError("level state " + level.screenState);
		}
		return level;
	}

	/**
	 * From a fight, the slot is saved at the given stage and batch, as a won batch saves it, and
	 * GameFlow's state 9 loads it, as the "win" layer's key does; returns the new level at its
	 * ready panel.
	 */
	static ArchiveScreen toStage(int cell, int batch) throws Exception {
		ArchiveScreen level = (ArchiveScreen) screen();
		GameScreen.cellIndex = cell;
		// bonus holds the batch number that is saved with the slot.
		GameScreen.bonus = batch;
		level.saveGameState();
		flow().setState((byte) 9);
		return level();
	}

	/** Closes a support speech, if one is up: the first key shows all its text, the next closes it. */
	static void hearSpeech() throws Exception {
		// At most 4 presses 600 ms apart; it stops as soon as the speech closes.
		for (int i = 0; i < 4 && GameScreen.uiTree.getChild("speak").isVisible(); i++) {
			sleep(600);
			MenuDriver.press(MenuDriver.FIRE);
		}
	}

	/** Waits up to the given seconds for the condition, closing speeches meanwhile. */
	static boolean await(int seconds, Condition c) throws Exception {
		// Ten polls a second, and a speech is closed between polls, since a speech holds the
		// fight. One last check is made after the time is up.
		for (int i = 0; i < seconds * 10; i++) {
			if (c.holds()) {
				return true;
			}
			hearSpeech();
			sleep(100);
		}
		return c.holds();
	}

	interface Condition {
		boolean holds() throws Exception;
	}
}

package game;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import unnamed.EmulatorRunner;

/**
 * Drives the game as a player does, from the splash screens to the main menu and its entries, for
 * the start and menu tests: keys and taps go in through the emulator, and the waits watch
 * GameFlow's state and the menu screen's state (GameScreen.screenState).
 */
final class MenuDriver {
	/**
	 * Raw device key codes as the emulator sends them, not Canvas game actions.
	 */
	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;
	static final int FIRE = -5;
	static final int UP = -1;
	static final int DOWN = -2;
	static final int LEFT = -3;
	static final int RIGHT = -4;

	private MenuDriver() {
	}

	static GameFlow flow() {
		return GameFlow.getInstance();
	}

	/** The screen GameFlow drives now. */
	static GameScreen screen() throws Exception {
		return (GameScreen) field(GameFlow.class, "screen").get(flow());
	}

	/** The menu screen, once GameFlow drives it. */
	static GameCanvas canvas() throws Exception {
		return (GameCanvas) screen();
	}

	/**
	 * getDeclaredField sees only the named class, not its superclasses. setAccessible opens
	 * private fields to the tests.
	 */
	static Field field(Class owner, String name) throws Exception {
		Field f = owner.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** The value of a field of the object, declared in its class or a superclass. */
	static Object get(Object owner, String name) throws Exception {
		// Climbs one class for each miss. When Object, which has no superclass, also lacks the
		// field, the last NoSuchFieldException is rethrown.
		for (Class c = owner.getClass();; c = c.getSuperclass()) {
			try {
				return field(c, name).get(owner);
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null) {
					throw e;
				}
			}
		}
	}

	static void sleep(int ms) throws InterruptedException {
		Thread.sleep(ms);
	}

	/** Waits up to the given seconds for GameFlow to reach the state. */
	static void waitState(int state, int seconds) throws InterruptedException {
		// 20 polls of 50 ms make a second, so 60 seconds is up to 1200 polls.
		for (int i = 0; i < seconds * 20 && flow().getState() != state; i++) {
			sleep(50);
		}
		// Checked once more after the loop, so a state reached on the last poll still passes.
		if (flow().getState() != state) {
			throw new AssertionError("GameFlow state " + flow().getState() + ", expected " + state);
		}
	}

	/** Waits up to the given seconds for the menu screen to reach its state. */
	static void waitMenu(int state, int seconds) throws Exception {
		// The screen must both be the menu canvas and be in the state; any other screen keeps the
		// wait going.
		for (int i = 0; i < seconds * 20 && !(screen() instanceof GameCanvas && screen().screenState == state); i++) {
			sleep(50);
		}
		if (!(screen() instanceof GameCanvas) || screen().screenState != state) {
			throw new AssertionError("menu state " + (screen() == null ? "none" : "" + screen().screenState) + ", expected " + state);
		}
	}

	/** Presses a key and gives the game two frames to read it. */
	static void press(int key) throws InterruptedException {
		EmulatorRunner.key(key);
		// Callers assert right after pressing, so every key relies on this pause.
		sleep(250);
	}

	/** Taps and gives the game two frames to read it. */
	static void tap(int x, int y) throws InterruptedException {
		EmulatorRunner.tap(x, y);
		sleep(250);
	}

	/**
	 * From the start to the intro pages: the splashes pass by themselves, key 0 leaves the caution
	 * screen, and the left (music on) or right (music off) soft key answers the music question.
	 */
	static IntroScreen toIntro(boolean music) throws Exception {
		EmulatorRunner.midlet();
		waitState(5, 60);
		press(Canvas.KEY_NUM0);
		waitState(6, 20);
		press(music ? LEFT_SOFT : RIGHT_SOFT);
		waitState(15, 30);
		return (IntroScreen) screen();
	}

	/**
	 * From the start to the main menu: the intro is skipped with the right soft key, the opening
	 * cinematic plays (a first run cannot skip it), and the menu slides in.
	 */
	static GameCanvas toMenu(boolean music) throws Exception {
		toIntro(music);
		sleep(300);
		press(RIGHT_SOFT);
		// State 8 runs the menu. waitMenu then waits for the menu's own state 1.
		waitState(8, 60);
		waitMenu(1, 60);
		sleep(300);
		return canvas();
	}

	/** The menu entry under the cursor: 2 continue ... 8 exit. */
	static int cursor() throws Exception {
		// menuCursor is a byte field.
		return ((Byte) get(canvas(), "menuCursor")).intValue();
	}

	/** Steps the menu's cursor right to the entry and chooses it with the fire key. */
	static void choose(int entry) throws Exception {
		// Eight presses go past all seven entries, 2 to 8, so an entry that is missing fails
		// instead of looping.
		for (int i = 0; i < 8 && cursor() != entry; i++) {
			press(RIGHT);
		}
		if (cursor() != entry) {
			throw new AssertionError("menu cursor " + cursor() + ", expected " + entry);
		}
		press(FIRE);
	}

	/** Waits for the slot list of the menu state to finish sliding in. */
	static void waitList(int state) throws Exception {
		waitMenu(state, 5);
		// the list's text box shows once the panels are in place
		for (int i = 0; i < 40 && !GameScreen.uiTree.getChild("rms").getChild("ta0").isVisible(); i++) {
			sleep(50);
		}
		sleep(200);
	}
}

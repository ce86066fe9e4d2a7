package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.EmulatorRunner;

/**
 * Job 5: hiding the game or pausing the MIDlet pauses it (state 2), and the right soft key or a
 * tap resumes it; a portrait screen shows the rotate prompt and takes no keys until the screen
 * turns back; the menu's exit asks first, the right soft key goes back and the left one ends the
 * MIDlet.
 */
@RunWith(EmulatorRunner.class)
@EmulatorRunner.Midlet("game.MIDlet3D")
public class PauseExitTest {

	private static void hideAndShow() throws Exception {
		// Showing another Displayable hides the game. The flow must pause to state 2 and keep the
		// menu's state 8 as the previous one.
		Display display = Display.getDisplay(EmulatorRunner.midlet());
		display.setCurrent(new Form("call"));
		MenuDriver.waitState(2, 5);
		assertEquals(8, MenuDriver.flow().getPreviousState());
		// Showing the game again must not resume it by itself: after 500 ms it is still in state
		// 2.
		display.setCurrent(AppHost.peekInstance());
		EmulatorRunner.waitFor(AppHost.class);
		MenuDriver.sleep(500);
		assertEquals(2, MenuDriver.flow().getState());
	}

	/**
	 * True if the rows hold any white (or, with smoothed fonts, near white) pixel, as drawn text does
	 * on the black screen.
	 */
	private static boolean white(Image image, int top, int bottom) {
		int[] row = new int[image.getWidth()];
		for (int y = top; y < bottom; y++) {
			image.getRGB(row, 0, row.length, 0, y, row.length, 1);
			for (int x = 0; x < row.length; x++) {
				// Each channel at 192 or more counts as near white, and alpha is masked out. For
				// example, 0xd0e8f0 passes and the red fill 0xff0000 fails.
				if ((row[x] & 0xc0c0c0) == 0xc0c0c0) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void hidingPausesPortraitWaitsAndExitAsksFirst() throws Exception {
		MenuDriver.toMenu(false);

		// hidden, the game pauses; the right soft key resumes it
		hideAndShow();
		// Fire does not resume the game; only the right soft key or a tap does.
		MenuDriver.press(MenuDriver.FIRE);
		assertEquals(2, MenuDriver.flow().getState());
		MenuDriver.press(MenuDriver.RIGHT_SOFT);
		assertEquals(8, MenuDriver.flow().getState());
		MenuDriver.waitMenu(1, 5);
		// and so does a tap
		hideAndShow();
		MenuDriver.tap(480, 300);
		assertEquals(8, MenuDriver.flow().getState());
		// minimising the emulator's window pauses the MIDlet, and so the game
		EmulatorRunner.pauseApp(true);
		MenuDriver.waitState(2, 5);
		EmulatorRunner.pauseApp(false);
		MenuDriver.sleep(500);
		assertEquals(2, MenuDriver.flow().getState());
		MenuDriver.press(MenuDriver.RIGHT_SOFT);
		assertEquals(8, MenuDriver.flow().getState());

		// turned to portrait, the rotate prompt shows and keys do nothing
		int cursor = MenuDriver.cursor();
		EmulatorRunner.resize(360, 640);
		// screenWidth follows the resize only once it reaches the canvas, so this waits up to 2 s.
		for (int i = 0; i < 40 && AppHost.screenWidth != 360; i++) {
			MenuDriver.sleep(50);
		}
		assertEquals(360, AppHost.screenWidth);
		MenuDriver.press(MenuDriver.RIGHT);
		assertEquals(cursor, MenuDriver.cursor());
		Image screen = Image.createImage(360, 640);
		Graphics g = screen.getGraphics();
		// A red fill, so any white found was drawn by the prompt itself. render draws into this
		// off-screen image.
		g.setColor(0xff0000);
		g.fillRect(0, 0, 360, 640);
		MenuDriver.flow().render(g);
		// The prompt's text lies within rows 280 to 340; the top band must stay empty.
		assertFalse(white(screen, 0, 270));
		assertTrue(white(screen, 280, 340));
		EmulatorRunner.resize(640, 360);
		for (int i = 0; i < 40 && AppHost.screenWidth != 640; i++) {
			MenuDriver.sleep(50);
		}
		MenuDriver.press(MenuDriver.RIGHT);
		// Back in landscape the same key moves the cursor, so keys were held only while in
		// portrait.
		assertTrue(cursor != MenuDriver.cursor());

		// exit asks; the right soft key goes back to the menu
		MenuDriver.choose(8);
		// State 4 is the exit question.
		MenuDriver.waitState(4, 5);
		MenuDriver.press(MenuDriver.RIGHT_SOFT);
		assertEquals(8, MenuDriver.flow().getState());
		MenuDriver.waitMenu(1, 5);
		assertTrue(AppHost.peekInstance() == EmulatorRunner.current());

		// and the left soft key ends the game loop and the MIDlet
		MenuDriver.choose(8);
		MenuDriver.waitState(4, 5);
		MenuDriver.press(MenuDriver.LEFT_SOFT);
		// The left soft key puts the flow in state 1. The loop thread must end within 5 s and the
		// MIDlet must leave the display.
		assertEquals(1, MenuDriver.flow().getState());
		Thread loop = (Thread) MenuDriver.get(AppHost.peekInstance(), "thread");
		loop.join(5000);
		assertFalse(loop.isAlive());
		for (int i = 0; i < 40 && EmulatorRunner.current() == AppHost.peekInstance(); i++) {
			MenuDriver.sleep(50);
		}
		assertFalse(AppHost.peekInstance() == EmulatorRunner.current());
	}
}

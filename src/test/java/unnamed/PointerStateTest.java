/*
 * Feeds key and pointer events into a bare PointerState and checks its snapshot rules: a key press
 * counts once, at the first shiftState after it, and a tap hits only the first area that contains
 * it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PointerStateTest {

	private final PointerState input = new PointerState() {
	};

	@Test
	public void keyActsOncePerPress() {
		input.keyPressed(Canvas.KEY_NUM5);
		input.shiftState();
		// Key 5 shows up as bit 32 in the snapshot.
		assertTrue(input.wasPressed(32));
		input.shiftState();
		assertFalse("still down, but no new press", input.wasPressed(32));
		assertTrue(input.isDown(32));
		// a press released before the next snapshot still counts once
		input.keyReleased(Canvas.KEY_NUM5);
		// Press and release both land before the next snapshot, yet the press is still seen, under
		// bit 65536.
		input.keyPressed(-5);
		input.keyReleased(-5);
		input.shiftState();
		assertTrue(input.wasPressed(65536));
		assertFalse(input.isDown(65536));
		// a group: any of its keys released since the previous snapshot
		assertTrue(input.wasReleased(32 | 2048));
		assertFalse(input.wasReleased(2048));
	}

	@Test
	public void tapHitsOnce() {
		input.pointerPressed(30, 40);
		// A miss leaves the tap pending, so the next area can still take it.
		assertFalse(input.consumePointerIn(0, 0, 29, 100));
		assertTrue(input.consumePointerIn(10, 20, 20, 20));
		assertEquals(30, PointerState.lastPointerX);
		assertEquals(40, PointerState.lastPointerY);
		// Once taken, the tap no longer hits, even in the same area.
		assertFalse(input.consumePointerIn(10, 20, 20, 20));
	}
}

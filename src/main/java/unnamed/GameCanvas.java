package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The demo's game canvas: it starts first, and a key press or a tap calls the MIDlet's show().
 */
final class GameCanvas extends Canvas {
	private final SMSPackDemoMIDlet midlet;

	GameCanvas(Display display, SMSPackDemoMIDlet midlet) {
		this.midlet = midlet;
		// Creating the canvas is enough to show it.
		display.setCurrent(this);
	}

	protected void paint(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0xffffff);
		g.drawString("按任意键继续", getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.BASELINE);
	}

	protected void keyPressed(int keyCode) {
		// Every key continues; the key code is not looked at.
		midlet.show();
	}

	protected void pointerPressed(int x, int y) {
		midlet.show();
	}
}

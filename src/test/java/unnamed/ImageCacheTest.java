/*
 * Loads a named layer and an absent one into the shared image cache for a 640x360 screen, then
 * checks visibility, item counts, edge alignment and typed children found by name.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ImageCacheTest {

	@Test
	public void loadsLayersAndFindsItemsByName() {
		Assets.setScreenSize((short) 640, (short) 360);
		ImageCache cache = ImageCache.getInstance();
		// The absent name still yields a layer to ask for children; it just has none, as the null
		// lookup below shows.
		cache.load("test", new String[] { "menu", "absent" });

		Animation menu = cache.getChild("menu");
		assertFalse(menu.isVisible());
		cache.setVisible("menu", true);
		assertTrue(menu.isVisible());
		assertEquals(2, menu.getCount(0));
		// right and bottom aligned in the 640x360 layer, offset 5 to the left
		assertEquals(605, menu.getChild("st1").getX());
		assertEquals(350, menu.getChild("st1").getY());
		assertTrue(menu.getChild("gu0") instanceof ProgressBar);
		assertNull(cache.getChild("absent").getChild("st0"));
		// Loading pictures under a missing name reports false.
		assertFalse(Assets.loadImages((byte) 6, "absent", new Image[1]));
	}
}

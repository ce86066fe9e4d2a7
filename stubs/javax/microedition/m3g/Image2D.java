/*
 * Stand-in for JSR-184 Mobile 3D Graphics (javax.microedition.m3g): no package
 * serves that API here and no renderer is rebuilt. Only the members the game
 * calls are present.
 *
 * Image2D: wraps the LCDUI image that Loader decodes from a PNG. The game only
 * passes it on to Texture2D; its pixels are never read.
 */
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

/**
 * Unlike JSR-184, whose Image2D constructors all take a format, this takes no image format and
 * keeps none.
 */
public class Image2D extends Object3D {
    private final Image image;

    /** Used by Loader only. */
    Image2D(Image image) {
        if (image == null)
            throw new NullPointerException();
        this.image = image;
    }
}

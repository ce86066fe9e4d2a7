/*
 * Stand-in for JSR-184 Mobile 3D Graphics (javax.microedition.m3g): no package
 * serves that API here and no renderer is rebuilt. Only the members the game
 * calls are present.
 *
 * Texture2D: stores its image, blending function, blend colour and wrapping;
 * nothing is drawn. Any image size is accepted. Blending functions are the
 * JSR-184 values 224 (FUNC_ADD) to 228 (FUNC_REPLACE); wrapping modes are
 * 240 (WRAP_CLAMP) and 241 (WRAP_REPEAT).
 */
package javax.microedition.m3g;

public class Texture2D extends Transformable {
    private static final int FUNC_ADD = 224;
    public static final int FUNC_BLEND = 225, FUNC_REPLACE = 228;
    public static final int WRAP_CLAMP = 240;
    private static final int WRAP_REPEAT = 241;

    private final Image2D image;
    private int blending = 227; // FUNC_MODULATE
    private int blendColor;
    private int wrapS = WRAP_REPEAT, wrapT = WRAP_REPEAT;

    public Texture2D(Image2D image) {
        // JSR-184 rejects widths and heights that are not powers of two; this accepts any size.
        if (image == null)
            throw new NullPointerException();
        this.image = image;
    }

    public void setBlending(int func) {
        if (func < FUNC_ADD || func > FUNC_REPLACE)
            throw new IllegalArgumentException("blending function " + func);
        blending = func;
    }

    /** Stored only; nothing is blended. */
    public void setBlendColor(int rgb) {
        blendColor = rgb;
    }

    public void setWrapping(int wrapS, int wrapT) {
        if (!isWrapMode(wrapS) || !isWrapMode(wrapT))
            throw new IllegalArgumentException("wrapping mode");
        this.wrapS = wrapS;
        this.wrapT = wrapT;
    }

    private static boolean isWrapMode(int mode) {
        return mode == WRAP_CLAMP || mode == WRAP_REPEAT;
    }
}

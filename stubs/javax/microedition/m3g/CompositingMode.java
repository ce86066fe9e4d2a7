/*
 * Stand-in for JSR-184 Mobile 3D Graphics (javax.microedition.m3g): no package
 * serves that API here and no renderer is rebuilt. Only the members the game
 * calls are present.
 *
 * CompositingMode: stores the blending mode and write/test flags; nothing is
 * drawn with them. Blending modes are the JSR-184 values 64 (ALPHA) to 68 (REPLACE).
 */
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
    /**
     * JSR-184 also names ALPHA_ADD, MODULATE and MODULATE_X2; this stub only these two.
     */
    public static final int ALPHA = 64;
    public static final int REPLACE = 68;

    private int blending = REPLACE;
    private boolean colorWrite = true, alphaWrite = true, depthTest = true, depthWrite = true;

    public CompositingMode() {
    }

    public void setBlending(int mode) {
        if (mode < ALPHA || mode > REPLACE)
            throw new IllegalArgumentException("blending mode " + mode);
        blending = mode;
    }

    public void setColorWriteEnable(boolean enable) {
        colorWrite = enable;
    }

    public void setAlphaWriteEnable(boolean enable) {
        alphaWrite = enable;
    }

    public void setDepthTestEnable(boolean enable) {
        depthTest = enable;
    }

    public void setDepthWriteEnable(boolean enable) {
        depthWrite = enable;
    }
}

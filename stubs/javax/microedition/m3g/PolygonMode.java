/*
 * Stand-in for JSR-184 Mobile 3D Graphics (javax.microedition.m3g): no package
 * serves that API here and no renderer is rebuilt. Only the members the game
 * calls are present.
 *
 * PolygonMode: stores culling, shading and lighting flags; nothing is drawn
 * with them. Culling modes are the JSR-184 values 160 (CULL_BACK) to 162;
 * shading modes are 164 (SHADE_FLAT) and 165.
 */
package javax.microedition.m3g;

public class PolygonMode extends Object3D {
    public static final int CULL_BACK = 160;
    public static final int SHADE_FLAT = 164;
    private static final int LAST_CULLING_MODE = 162; // CULL_NONE
    private static final int SHADE_SMOOTH = 165;

    private int culling = CULL_BACK;
    private int shading = SHADE_SMOOTH;
    private boolean twoSidedLighting, localCameraLighting, perspectiveCorrection;

    public PolygonMode() {
    }

    public void setCulling(int mode) {
        if (mode < CULL_BACK || mode > LAST_CULLING_MODE)
            throw new IllegalArgumentException("culling mode " + mode);
        culling = mode;
    }

    public void setShading(int mode) {
        if (mode != SHADE_FLAT && mode != SHADE_SMOOTH)
            throw new IllegalArgumentException("shading mode " + mode);
        shading = mode;
    }

    public void setTwoSidedLightingEnable(boolean enable) {
        twoSidedLighting = enable;
    }

    public void setLocalCameraLightingEnable(boolean enable) {
        localCameraLighting = enable;
    }

    public void setPerspectiveCorrectionEnable(boolean enable) {
        perspectiveCorrection = enable;
    }
}

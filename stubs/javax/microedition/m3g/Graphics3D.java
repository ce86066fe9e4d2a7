/*
 * Stand-in for JSR-184 Mobile 3D Graphics (javax.microedition.m3g): no package
 * serves that API here and no renderer is rebuilt. Only the members the game
 * calls are present.
 *
 * Graphics3D: a single shared instance whose drawing methods do nothing.
 */
package javax.microedition.m3g;

/**
 * Unlike JSR-184, bindTarget here accepts null, unsupported or already bound targets.
 */
public class Graphics3D {
    private static Graphics3D instance;

    private Graphics3D() {
    }

    public static synchronized Graphics3D getInstance() {
        if (instance == null)
            instance = new Graphics3D();
        return instance;
    }

    /** Does nothing. */
    public void bindTarget(Object target) {
    }

    /** Does nothing. */
    public void releaseTarget() {
    }

    /** Does nothing. */
    public void setViewport(int x, int y, int width, int height) {
    }

    /** Does nothing. */
    public void setCamera(Camera camera, Transform transform) {
    }

    /** Does nothing. */
    public void render(World world) {
    }

    /** Does nothing. */
    public void render(Node node, Transform transform) {
    }
}

/*
 * Stand-in for JSR-184 Mobile 3D Graphics (javax.microedition.m3g): no package
 * serves that API here and no renderer is rebuilt. Only the members the game
 * calls are present.
 *
 * Camera: a Node that keeps its perspective parameters (nothing projects with them).
 */
package javax.microedition.m3g;

public class Camera extends Node {
    private float fovy, aspectRatio, near, far;

    public Camera() {
    }

    /** fovy in (0, 180) degrees, aspectRatio > 0, near > 0, far > 0, near != far. */
    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        if (!(fovy > 0.0f && fovy < 180.0f) || !(aspectRatio > 0.0f)
                || !(near > 0.0f) || !(far > 0.0f) || near == far)
            throw new IllegalArgumentException("bad perspective parameters");
        this.fovy = fovy;
        this.aspectRatio = aspectRatio;
        this.near = near;
        this.far = far;
    }
}

/*
 * An Actor whose first child node is an M3G Camera, with a perspective projection built from the
 * field of view, the screen aspect and clip planes at 0.1 and 300. attach sets the position and
 * direction and then refreshes the transform. isVisible tests a point against the direction and
 * the clip distances.
 */
package unnamed;

import javax.microedition.m3g.Camera;

public abstract class PerspectiveView extends Actor {

    
    protected byte viewMode;
    
    protected int pitch;
    
    private float aspect;
    
    private float nearClip;
    
    private float farClip;
    
    protected float fieldOfView;
    
    public float[] matrix;

    
    /**
     * The camera has to be the root's child 0, because getCamera reads root.getChild(0). The
     * aspect ratio is fixed here from the screen size.
     */
    public PerspectiveView() {
        nearClip = 0.1f;
        farClip = 300.0f;
        fieldOfView = 60.0f;
        Camera camera = new Camera();
        aspect = (float) getScreenWidth() / (float) getScreenHeight();
        matrix = new float[16];
        camera.setPerspective(fieldOfView, aspect, nearClip, farClip);
        attachNode(camera);
    }

    /**
     * Applies a changed fieldOfView, which subclasses can set, to the camera.
     */
    public final void updateProjection() {
        getCamera().setPerspective(fieldOfView, aspect, nearClip, farClip);
    }

    
    /**
     * With the constructor's values this is 300 - 0.1 = 299.9.
     */
    public final float depthRange() {
        return farClip - nearClip;
    }

    public final void attach(Vector3 originVector, Vector3 directionVector) {
        position = originVector;
        direction = directionVector;
        direction.normalize();
        updateVectors();
        updateTransform();
    }

    public void updateView() {
    }

    public final void setViewMode(int mode) {
        viewMode = (byte) mode;
    }

    public final void setPitch(int degrees) {
        pitch = degrees;
    }

    
    public final Camera getCamera() {
        return (Camera) root.getChild(0);
    }


    /**
     * Returns false when the offset has a non-negative dot product with direction, or when its
     * length lies outside 0.1..300. For example, a point 400 units away always fails.
     */
    public final boolean isVisible(Vector3 objectVector) {
        Vector3 offset = objectVector.subtract(position);
        if (direction.dot(offset) >= 0.0f) {
            return false;
        }
        float distance;
        if ((distance = offset.length()) > farClip || distance < nearClip) {
            return false;
        }
        return true;
    }

}

/*
 * Stand-in for JSR-184 Mobile 3D Graphics (javax.microedition.m3g): no package
 * serves that API here and no renderer is rebuilt. Only the members the game
 * calls are present.
 *
 * Node: a scene-graph node with a parent link (kept by Group), the rendering
 * and picking enable flags, the picking scope and the alpha factor.
 */
package javax.microedition.m3g;

public abstract class Node extends Transformable {
    /** Maintained by Group.addChild/removeChild. */
    Node parent;
    private boolean renderingEnabled = true;
    private boolean pickingEnabled = true;
    private int scope = -1;
    private float alphaFactor = 1.0f;

    Node() {
    }

    public Node getParent() {
        return parent;
    }

    public void setRenderingEnable(boolean enable) {
        renderingEnabled = enable;
    }

    public boolean isRenderingEnabled() {
        return renderingEnabled;
    }

    public void setPickingEnable(boolean enable) {
        pickingEnabled = enable;
    }

    public boolean isPickingEnabled() {
        return pickingEnabled;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    /** alpha must lie in [0, 1]. */
    public void setAlphaFactor(float alpha) {
        if (!(alpha >= 0.0f && alpha <= 1.0f))
            throw new IllegalArgumentException("alpha factor out of [0, 1]: " + alpha);
        alphaFactor = alpha;
    }
}

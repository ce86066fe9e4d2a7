/*
 * Stand-in for JSR-184 Mobile 3D Graphics (javax.microedition.m3g): no package
 * serves that API here and no renderer is rebuilt. Only the members the game
 * calls are present.
 *
 * Appearance: holds its compositing mode, polygon mode, material and textures
 * (two texture units); nothing is drawn with them.
 */
package javax.microedition.m3g;

public class Appearance extends Object3D {
    private static final int TEXTURE_UNITS = 2;

    private CompositingMode compositingMode;
    private PolygonMode polygonMode;
    private Material material;
    private final Texture2D[] textures = new Texture2D[TEXTURE_UNITS];

    public Appearance() {
    }

    /** texture may be null; index must be a texture unit in [0, 2). */
    public void setTexture(int index, Texture2D texture) {
        // Fixed at two units here; in JSR-184 the limit depends on the implementation.
        if (index < 0 || index >= TEXTURE_UNITS)
            throw new IndexOutOfBoundsException("texture unit " + index);
        textures[index] = texture;
    }

    public CompositingMode getCompositingMode() {
        return compositingMode;
    }

    public void setCompositingMode(CompositingMode compositingMode) {
        this.compositingMode = compositingMode;
    }

    public PolygonMode getPolygonMode() {
        return polygonMode;
    }

    public void setPolygonMode(PolygonMode polygonMode) {
        this.polygonMode = polygonMode;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }
}

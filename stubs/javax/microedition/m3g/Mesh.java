/*
 * Stand-in for JSR-184 Mobile 3D Graphics (javax.microedition.m3g): no package
 * serves that API here and no renderer is rebuilt. Only the members the game
 * calls are present.
 *
 * Mesh: a Node holding a VertexBuffer and one submesh (IndexBuffer plus
 * Appearance); the appearance can be read and replaced. Nothing is drawn.
 */
package javax.microedition.m3g;

public class Mesh extends Node {
    private final VertexBuffer vertices;
    private final IndexBuffer[] submeshes;
    private final Appearance[] appearances;

    /** A mesh with a single submesh; vertices and submesh must not be null, appearance may be. */
    public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance) {
        if (vertices == null || submesh == null)
            throw new NullPointerException();
        this.vertices = vertices;
        this.submeshes = new IndexBuffer[] { submesh };
        this.appearances = new Appearance[] { appearance };
    }

    public int getSubmeshCount() {
        return submeshes.length;
    }

    /** Throws IndexOutOfBoundsException when index is not in [0, getSubmeshCount()). */
    public Appearance getAppearance(int index) {
        return appearances[index];
    }

    /** Throws IndexOutOfBoundsException when index is not in [0, getSubmeshCount()). */
    public void setAppearance(int index, Appearance appearance) {
        appearances[index] = appearance;
    }

    public VertexBuffer getVertexBuffer() {
        return vertices;
    }
}

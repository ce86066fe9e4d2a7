/*
 * Stand-in for JSR-184 Mobile 3D Graphics (javax.microedition.m3g): no package
 * serves that API here and no renderer is rebuilt. Only the members the game
 * calls are present.
 *
 * VertexArray: numVertices vertices of numComponents (2 to 4) components of
 * componentSize bytes (1 or 2). set() copies 16-bit values into it; they are
 * kept but never drawn.
 */
package javax.microedition.m3g;

public class VertexArray extends Object3D {
    final int vertexCount;
    final int componentCount;
    private final int componentSize;
    private final short[] values;

    public VertexArray(int numVertices, int numComponents, int componentSize) {
        if (numVertices < 1 || numVertices > 65535 || numComponents < 2 || numComponents > 4
                || (componentSize != 1 && componentSize != 2))
            throw new IllegalArgumentException("bad vertex array format");
        this.vertexCount = numVertices;
        this.componentCount = numComponents;
        this.componentSize = componentSize;
        this.values = new short[numVertices * numComponents];
    }

    /** Copies numVertices vertices from values into this array, starting at vertex firstVertex. */
    public void set(int firstVertex, int numVertices, short[] values) {
        if (values == null)
            throw new NullPointerException();
        // A 1-byte array gives IllegalArgumentException here; JSR-184 throws IllegalStateException
        // for it.
        if (componentSize != 2 || numVertices < 0 || values.length < numVertices * componentCount)
            throw new IllegalArgumentException();
        if (firstVertex < 0 || firstVertex + numVertices > vertexCount)
            throw new IndexOutOfBoundsException();
        System.arraycopy(values, 0, this.values, firstVertex * componentCount, numVertices * componentCount);
    }
}

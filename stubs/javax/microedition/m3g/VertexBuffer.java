/*
 * Stand-in for JSR-184 Mobile 3D Graphics (javax.microedition.m3g): no package
 * serves that API here and no renderer is rebuilt. Only the members the game
 * calls are present.
 *
 * VertexBuffer: holds the position array (with its scale and bias), texture
 * coordinate arrays for two texture units and the default colour. Its vertex
 * count is that of the arrays set (all must agree), or 0 when none is set.
 */
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {
    private static final int TEXTURE_UNITS = 2;

    private VertexArray positions;
    private float positionScale = 1.0f;
    private final float[] positionBias = new float[3];
    private final VertexArray[] texCoords = new VertexArray[TEXTURE_UNITS];
    private int defaultColor = 0xFFFFFFFF;

    public VertexBuffer() {
    }

    /** positions must have 3 components; bias is null or at least 3 floats. */
    public void setPositions(VertexArray positions, float scale, float[] bias) {
        if (positions != null) {
            if (positions.componentCount != 3 || (bias != null && bias.length < 3))
                throw new IllegalArgumentException();
            checkVertexCount(positions, this.positions);
        }
        this.positions = positions;
        positionScale = scale;
        for (int i = 0; i < 3; i++)
            positionBias[i] = bias == null ? 0.0f : bias[i];
    }

    /** texCoords must have 2 or 3 components; index is a texture unit in [0, 2). */
    public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias) {
        if (index < 0 || index >= TEXTURE_UNITS)
            throw new IndexOutOfBoundsException("texture unit " + index);
        if (texCoords != null) {
            if (texCoords.componentCount == 4)
                throw new IllegalArgumentException();
            checkVertexCount(texCoords, this.texCoords[index]);
        }
        // Scale and bias are dropped and a short bias passes; JSR-184 keeps both and rejects a
        // bias shorter than the component count.
        this.texCoords[index] = texCoords;
    }

    public void setDefaultColor(int argb) {
        defaultColor = argb;
    }

    public int getVertexCount() {
        if (positions != null)
            return positions.vertexCount;
        for (int i = 0; i < TEXTURE_UNITS; i++)
            if (texCoords[i] != null)
                return texCoords[i].vertexCount;
        return 0;
    }

    /** The new array must match the vertex count of the arrays already set, other than the one it replaces. */
    private void checkVertexCount(VertexArray array, VertexArray replaced) {
        VertexArray[] all = { positions, texCoords[0], texCoords[1] };
        for (int i = 0; i < all.length; i++)
            if (all[i] != null && all[i] != replaced && all[i].vertexCount != array.vertexCount)
                throw new IllegalArgumentException("vertex count differs from the other arrays");
    }
}

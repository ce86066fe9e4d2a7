/*
 * Stand-in for JSR-184 Mobile 3D Graphics (javax.microedition.m3g): no package
 * serves that API here and no renderer is rebuilt. Only the members the game
 * calls are present.
 *
 * TriangleStripArray: triangle strips given by explicit indices. The strips are
 * checked and kept; nothing draws or picks them.
 */
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {
    private final int[] indices;
    private final int[] stripLengths;

    /** Each strip has at least 3 indices; indices holds at least the sum of the strip lengths, all >= 0. */
    public TriangleStripArray(int[] indices, int[] stripLengths) {
        if (indices == null || stripLengths == null)
            throw new NullPointerException();
        if (stripLengths.length == 0)
            throw new IllegalArgumentException("no strips");
        int total = 0;
        for (int i = 0; i < stripLengths.length; i++) {
            if (stripLengths[i] < 3)
                throw new IllegalArgumentException("strip shorter than 3");
            total += stripLengths[i];
        }
        if (indices.length < total)
            throw new IllegalArgumentException("fewer indices than the strips need");
        // JSR-184 also rejects indices above 65535; only negative indices are caught here.
        for (int i = 0; i < total; i++)
            if (indices[i] < 0)
                throw new IllegalArgumentException("negative index");
        this.indices = new int[total];
        System.arraycopy(indices, 0, this.indices, 0, total);
        this.stripLengths = new int[stripLengths.length];
        System.arraycopy(stripLengths, 0, this.stripLengths, 0, stripLengths.length);
    }
}

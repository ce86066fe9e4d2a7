/*
 * Wraps a 16-float array filled row by row, starting as the identity, and copies it to or from an
 * M3G Transform. After release the array is null, and every other method then throws
 * NullPointerException.
 */
package unnamed;

import javax.microedition.m3g.Transform;

public final class Matrix4
{
    private float[] m;

    public Matrix4()
    {
        this.m = new float[16];
        this.setRow(0, 1.0F, 0.0F, 0.0F, 0.0F);
        this.setRow(1, 0.0F, 1.0F, 0.0F, 0.0F);
        this.setRow(2, 0.0F, 0.0F, 1.0F, 0.0F);
        this.setRow(3, 0.0F, 0.0F, 0.0F, 1.0F);
    }

    public final void release()
    {
        this.m = null;
    }

    public final void setRow(int row, float x, float y, float z, float w)
    {
        // row << 2 equals row * 4. For example, row 2, column z writes index 10.
        this.m[row << 2] = x;
        this.m[(row << 2) + 1] = y;
        this.m[(row << 2) + 2] = z;
        this.m[(row << 2) + 3] = w;
    }

    public final void loadFrom(Transform transform)
    {
        transform.get(this.m);
    }

    public final void storeTo(Transform transform)
    {
        transform.set(this.m);
    }
}

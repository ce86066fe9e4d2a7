package unnamed;

import javax.microedition.m3g.Transform;

/**
 * A 4x4 matrix stored as 16 floats, where row i starts at i * 4 (row 2 at index 8). It starts as
 * identity.
 */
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

    /**
     * After this, every other method throws NullPointerException.
     */
    public final void release()
    {
        this.m = null;
    }

    public final void setRow(int i, float f, float f1, float f2, float f3)
    {
        this.m[i << 2] = f;
        this.m[(i << 2) + 1] = f1;
        this.m[(i << 2) + 2] = f2;
        this.m[(i << 2) + 3] = f3;
    }

    public final void loadFrom(Transform _t)
    {
        _t.get(this.m);
    }

    public final void storeTo(Transform _t)
    {
        _t.set(this.m);
    }
}

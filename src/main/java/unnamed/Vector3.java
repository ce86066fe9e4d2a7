/*
 * Three-component float vector whose arithmetic methods allocate a fresh result, so chained calls
 * leave their operands unchanged, while the setters and normalize change it in place.
 */
package unnamed;

/**
 * A mutable 3-D vector. add, subtract, scale, copy and cross return new vectors; normalize and the
 * setters change this one.
 */
public final class Vector3
{
    public static final Vector3 unitX = new Vector3(1.0F, 0.0F, 0.0F);

    public static final Vector3 unitZ = new Vector3(0.0F, 0.0F, 1.0F);

    public static final Vector3 ZERO = new Vector3();

    public float x;

    public float y;

    public float z;

    public Vector3()
    {
    }

    public Vector3(float x, float y, float z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final Vector3 add(Vector3 v)
    {
        return new Vector3(x + v.x, y + v.y, z + v.z);
    }

    public final Vector3 subtract(Vector3 v)
    {
        return new Vector3(x - v.x, y - v.y, z - v.z);
    }

    public final Vector3 scale(float f)
    {
        return new Vector3(x * f, y * f, z * f);
    }

    public final Vector3 copy()
    {
        return new Vector3(x, y, z);
    }

    /**
     * Right-handed cross product: unitX.cross(unitZ) gives (0*1-0*0, 0*0-1*1, 1*0-0*0) = (0, -1,
     * 0).
     */
    public final Vector3 cross(Vector3 v)
    {
        return new Vector3(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
    }

    public final float dot(Vector3 v)
    {
        return x * v.x + y * v.y + z * v.z;
    }

    public final float lengthSquared()
    {
        return x * x + y * y + z * z;
    }

    public final float length()
    {
        return (float)Math.sqrt(lengthSquared());
    }

    /**
     * A zero vector stays zero.
     */
    public final void normalize()
    {
        // Divides each component by the length, so (3, 4, 0) with length 5 becomes (0.6, 0.8, 0);
        // the zero check avoids dividing 0 by 0 into NaN.
        float len = length();

        if (len != 0.0F)
        {
            x /= len;
            y /= len;
            z /= len;
        }
    }

    /**
     * True when v is less than one unit away.
     */
    public final boolean isNear(Vector3 v)
    {
        // Compares the squared distance with 1, which skips the square root; a point exactly one
        // unit off, such as (1, 0, 0) against ZERO, is not near.
        return subtract(v).lengthSquared() < 1.0F;
    }

    public final void set(float x, float y, float z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final void set(Vector3 v)
    {
        set(v.x, v.y, v.z);
    }

    public final void setY(float y)
    {
        this.y = y;
    }
}

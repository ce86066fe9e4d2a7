/*
 * Stand-in for JSR-184 Mobile 3D Graphics (javax.microedition.m3g): no package
 * serves that API here and no renderer is rebuilt. Only the members the game
 * calls are present.
 *
 * Transformable: keeps the translation, orientation (as a unit quaternion) and
 * scale components that the setters give it. The generic matrix component is
 * never set by the game, so it is always identity and getTransform returns that.
 */
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {
    private float tx, ty, tz;
    private float sx = 1.0f, sy = 1.0f, sz = 1.0f;
    // orientation quaternion (x, y, z, w)
    private float qx, qy, qz, qw = 1.0f;

    Transformable() {
    }

    public void setTranslation(float tx, float ty, float tz) {
        this.tx = tx;
        this.ty = ty;
        this.tz = tz;
    }

    public void setScale(float sx, float sy, float sz) {
        this.sx = sx;
        this.sy = sy;
        this.sz = sz;
    }

    /** Sets the orientation to a rotation of angle degrees about the axis (ax, ay, az). */
    public void setOrientation(float angle, float ax, float ay, float az) {
        float[] q = rotation(angle, ax, ay, az);
        qx = q[0];
        qy = q[1];
        qz = q[2];
        qw = q[3];
    }

    /** orientation = orientation * rotation(angle, axis). */
    public void postRotate(float angle, float ax, float ay, float az) {
        float[] r = rotation(angle, ax, ay, az);
        float x = qw * r[0] + qx * r[3] + qy * r[2] - qz * r[1];
        float y = qw * r[1] - qx * r[2] + qy * r[3] + qz * r[0];
        float z = qw * r[2] + qx * r[1] - qy * r[0] + qz * r[3];
        float w = qw * r[3] - qx * r[0] - qy * r[1] - qz * r[2];
        float len = (float) Math.sqrt(x * x + y * y + z * z + w * w);
        qx = x / len;
        qy = y / len;
        qz = z / len;
        qw = w / len;
    }

    /** Copies the generic matrix component, which is identity here, into transform. */
    public void getTransform(Transform transform) {
        if (transform == null)
            throw new NullPointerException();
        transform.setToIdentity();
    }

    private static float[] rotation(float angle, float ax, float ay, float az) {
        if (angle == 0.0f)
            return new float[] { 0.0f, 0.0f, 0.0f, 1.0f };
        float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        if (len == 0.0f)
            throw new IllegalArgumentException("rotation axis is zero");
        double half = Math.toRadians(angle) / 2.0;
        float s = (float) Math.sin(half) / len;
        return new float[] { ax * s, ay * s, az * s, (float) Math.cos(half) };
    }
}

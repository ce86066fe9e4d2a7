/*
 * Stand-in for JSR-184 Mobile 3D Graphics (javax.microedition.m3g): no package
 * serves that API here and no renderer is rebuilt. Only the members the game
 * calls are present.
 *
 * Transform: a 4x4 float matrix stored row-major (element (row, col) at
 * row * 4 + col), starting as identity. get/set copy the 16 floats and
 * postScale multiplies by a scale matrix on the right, as in JSR-184.
 */
package javax.microedition.m3g;

public class Transform {
    private final float[] m = new float[16];

    public Transform() {
        setToIdentity();
    }

    /** Copies the 16 matrix elements, row-major, into matrix. */
    public void get(float[] matrix) {
        checkLength(matrix);
        System.arraycopy(m, 0, matrix, 0, 16);
    }

    /** Replaces the matrix with the 16 row-major elements of matrix. */
    public void set(float[] matrix) {
        checkLength(matrix);
        System.arraycopy(matrix, 0, m, 0, 16);
    }

    /** this = this * S(sx, sy, sz): scales columns 0, 1 and 2. */
    public void postScale(float sx, float sy, float sz) {
        for (int row = 0; row < 4; row++) {
            m[row * 4] *= sx;
            m[row * 4 + 1] *= sy;
            m[row * 4 + 2] *= sz;
        }
    }

    void setToIdentity() {
        for (int i = 0; i < 16; i++)
            m[i] = (i % 5 == 0) ? 1.0f : 0.0f;
    }

    private static void checkLength(float[] matrix) {
        if (matrix == null)
            throw new NullPointerException();
        if (matrix.length < 16)
            throw new IllegalArgumentException("matrix needs 16 elements");
    }
}

/*
 * Stand-in for JSR-184 Mobile 3D Graphics (javax.microedition.m3g): no package
 * serves that API here and no renderer is rebuilt. Only the members the game
 * calls are present.
 *
 * Object3D: the common base. Holds the user ID (set by Loader) and finds an
 * object by user ID; animate() does nothing because nothing is animated.
 */
package javax.microedition.m3g;

public abstract class Object3D {
    /** Set by Loader; the game never changes it. */
    int userID;

    Object3D() {
    }

    /** Returns this object if its user ID matches; Group extends the search to its children. */
    public Object3D find(int userID) {
        // JSR-184 also searches every object this one references; here only this object itself is
        // checked.
        return this.userID == userID ? this : null;
    }

    /** No animation tracks exist, so the result never expires. */
    public int animate(int time) {
        return Integer.MAX_VALUE;
    }
}

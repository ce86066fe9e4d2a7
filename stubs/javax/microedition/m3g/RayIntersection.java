/*
 * Stand-in for JSR-184 Mobile 3D Graphics (javax.microedition.m3g): no package
 * serves that API here and no renderer is rebuilt. Only the members the game
 * calls are present.
 *
 * RayIntersection: the result holder for Group.pick. Since pick never hits in
 * this stand-in, it keeps its initial state: distance 0 and no intersected node.
 */
package javax.microedition.m3g;

public class RayIntersection {
    private float distance;
    private Node intersected;

    public RayIntersection() {
    }

    /** Distance to the hit point in units of the ray direction's length. */
    public float getDistance() {
        return distance;
    }

    public Node getIntersected() {
        return intersected;
    }
}

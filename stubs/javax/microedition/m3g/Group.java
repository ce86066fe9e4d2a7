/*
 * Stand-in for JSR-184 Mobile 3D Graphics (javax.microedition.m3g): no package
 * serves that API here and no renderer is rebuilt. Only the members the game
 * calls are present.
 *
 * Group: an ordered list of child nodes with parent links, as in JSR-184
 * (a node has at most one parent; removing a child shifts later children down
 * by one). find() searches this group and then its children depth-first.
 * pick() never hits anything: the placeholder models carry no geometry.
 */
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {
    private final Vector children = new Vector();

    public Group() {
    }

    /** Appends child. It must not be null, a World, already parented, or this group or one of its ancestors. */
    public void addChild(Node child) {
        if (child == null)
            throw new NullPointerException();
        if (child instanceof World)
            throw new IllegalArgumentException("a World cannot be a child");
        if (child.parent != null)
            throw new IllegalArgumentException("node already has a parent");
        for (Node n = this; n != null; n = n.parent)
            if (n == child)
                throw new IllegalArgumentException("node is this group or one of its ancestors");
        children.addElement(child);
        child.parent = this;
    }

    /** Removes child if it is a child of this group; otherwise (or for null) does nothing. */
    public void removeChild(Node child) {
        if (child != null && child.parent == this && children.removeElement(child))
            child.parent = null;
    }

    public int getChildCount() {
        return children.size();
    }

    /** Throws IndexOutOfBoundsException when index is not in [0, getChildCount()). */
    public Node getChild(int index) {
        return (Node) children.elementAt(index);
    }

    public Object3D find(int userID) {
        Object3D found = super.find(userID);
        for (int i = 0; found == null && i < children.size(); i++)
            found = ((Node) children.elementAt(i)).find(userID);
        return found;
    }

    /** Ray from (ox, oy, oz) along (dx, dy, dz). Nothing has geometry, so this always misses. */
    public boolean pick(int scope, float ox, float oy, float oz,
                        float dx, float dy, float dz, RayIntersection ri) {
        if (dx == 0.0f && dy == 0.0f && dz == 0.0f)
            throw new IllegalArgumentException("ray direction is zero");
        // Unlike JSR-184, ri is never filled in, since no hit is reported.
        return false;
    }

    /** Ray through viewport point (x, y) of camera. Nothing has geometry, so this always misses. */
    public boolean pick(int scope, float x, float y, Camera camera, RayIntersection ri) {
        if (camera == null)
            throw new NullPointerException();
        return false;
    }
}

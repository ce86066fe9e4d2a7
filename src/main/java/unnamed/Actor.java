package unnamed;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

/**
 * Base of the 3-D objects: a model group placed at position, facing direction (its -Z axis) with
 * upVector as up, and sized by scale. Every move or turn rebuilds transform, the matrix the model
 * is drawn with.
 */
public abstract class Actor extends Assets
{
    /**
     * The node put into a scene; it is the model group.
     */
    public Node node;

    public Group root;

    public Transform transform = new Transform();

    public int time;

    public boolean visible;

    public Vector3 position = new Vector3();

    public Vector3 direction = new Vector3(0.0F, 0.0F, -1.0F);

    public Vector3 upVector = new Vector3(0.0F, 1.0F, 0.0F);

    /**
     * The right-hand axis, direction x upVector.
     */
    public Vector3 axis = new Vector3(1.0F, 0.0F, 0.0F);

    public Vector3 scale = new Vector3(1.0F, 1.0F, 1.0F);

    /**
     * Roll about direction, in degrees.
     */
    private float angle;

    private float speed;

    /**
     * Adds child to the model group, creating the group first when there is none.
     */
    public final void attachNode(Node child)
    {
        if (root == null)
        {
            root = new Group();
        }

        root.addChild(child);
        // After any attach, node is the same group as root.
        node = root;
    }

    public void onRelease()
    {
        root = null;
        node = null;
    }

    /**
     * Normalizes direction in place and recomputes axis from it.
     */
    public final void updateVectors()
    {
        direction.normalize();
        // If direction is parallel to upVector, the cross product is zero and axis has no usable
        // length.
        axis = direction.cross(upVector);
        axis.normalize();
    }

    /**
     * Writes position, direction, roll and scale into transform, row by row, and position and
     * scale into node, so a node placed in a World stands where the actor is. The node's
     * orientation is left to the callers that turn it.
     */
    public final void updateTransform()
    {
        updateVectors();
        // Up is rebuilt from axis and direction so the three columns are perpendicular before the
        // roll.
        Vector3 up = axis.cross(direction);
        float c = (float)Math.cos(Math.toRadians(angle));
        float s = (float)Math.sin(Math.toRadians(angle));
        // Rolls right and up about direction. For example, angle 90 makes right the old up and up
        // the old -axis.
        Vector3 right = axis.scale(c).add(up.scale(s));
        up = up.scale(c).subtract(axis.scale(s));
        transform.set(new float[]
                      {
                          right.x * scale.x, up.x * scale.y, -direction.x * scale.z, position.x,
                          right.y * scale.x, up.y * scale.y, -direction.y * scale.z, position.y,
                          right.z * scale.x, up.z * scale.y, -direction.z * scale.z, position.z,
                          0.0F, 0.0F, 0.0F, 1.0F
                      });

        if (node != null)
        {
            // Only translation and scale reach the node. Roll and facing stay in transform.
            node.setTranslation(position.x, position.y, position.z);
            node.setScale(scale.x, scale.y, scale.z);
        }
    }

    public final void moveForward(float distance)
    {
        updateVectors();
        // Normalized first, so distance is in world units along the facing.
        moveBy(distance, direction);
    }

    public final void moveBy(float distance, Vector3 v)
    {
        position.x += v.x * distance;
        position.y += v.y * distance;
        position.z += v.z * distance;
        updateTransform();
    }

    public final void strafe(float distance)
    {
        updateVectors();
        moveBy(distance, axis);
    }

    public final void moveVertical(float distance)
    {
        position.y += distance;
        updateTransform();
    }

    /**
     * Turns direction about the world Y axis by degrees.
     */
    public final void turn(float degrees)
    {
        float c = (float)Math.cos(Math.toRadians(degrees));
        float s = (float)Math.sin(Math.toRadians(degrees));
        // Facing (0,0,-1) turned by 90 becomes (-1,0,0), and turned by -90 becomes (1,0,0).
        direction.set(direction.x * c + direction.z * s, direction.y, direction.z * c - direction.x * s);
        updateTransform();
    }

    public final void setPosition(float x, float y, float z)
    {
        position.set(x, y, z);
        updateTransform();
    }

    /**
     * Faces the point p.
     */
    public final void setTarget(Vector3 p)
    {
        // Left unnormalized here, because updateTransform normalizes it.
        direction = p.subtract(position);
        updateTransform();
    }

    /**
     * Degrees: pitch about X, then yaw about Y, turn the -Z facing; z is the roll.
     */
    public final void setRotation(float x, float y, float z)
    {
        float pitch = (float)Math.toRadians(x);
        float yaw = (float)Math.toRadians(y);
        // For example, x 0 and y 0 give (0,0,-1), y 90 gives (-1,0,0), and x 90 looks straight up
        // at (0,1,0).
        direction = new Vector3((float)(-Math.cos(pitch) * Math.sin(yaw)), (float)Math.sin(pitch),
                                (float)(-Math.cos(pitch) * Math.cos(yaw)));
        angle = z;
        updateTransform();
    }

    public final void setAngle(float degrees)
    {
        angle = degrees;
        updateTransform();
    }

    public final void setSpeed(float speed)
    {
        this.speed = speed;
    }
}

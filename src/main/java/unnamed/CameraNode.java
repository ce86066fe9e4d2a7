/*
 * Drives a camera whose direction, position, up vector, pitch, node and transform come from
 * PerspectiveView, updated once per frame by updateView according to viewMode. In mode 0 it reads
 * its own key state, inherited through PointerState, and applies at most one move or turn per
 * call. It then orients node by pitch about the axis perpendicular to direction and up. After any
 * mode the node's transform is copied into matrix.
 */
package unnamed;

public final class CameraNode extends PerspectiveView
{
    /**
     * Distance used for every move, strafe and vertical step in mode 0.
     */
    private float stepDelta;

    private float turnStep;

    /**
     * Advanced by one each time mode 1 applies a path entry.
     */
    private short pathIndex;

    /**
     * Added to position.y and used as the orientation angle in modes 2 and 3. It eases down toward
     * 10.
     */
    private int angleOffset;

    /**
     * Starts in view mode 0 looking along -Y. Each key step moves by stepDelta (1.0) or turns by
     * turnStep (5.0). The byte argument is not used.
     */
    public CameraNode(byte i)
    {
        // Starts looking along -Y.
        direction.setY(-1.0F);
        this.viewMode = 0;
        this.stepDelta = 1.0F;
        this.turnStep = 5.0F;
    }

    /**
     * Writes fieldOfView, not turnStep.
     */
    public final void setZoom(float f)
    {
        this.fieldOfView = f;
    }

    public final void updateView()
    {
        CameraNode camera;
        switch (viewMode)
        {
            case 0:
                if ((camera = this).active)
                {
                    // Must run before the isDown checks. It snapshots the key bits those
                    // checks read and clears the pressed and released bits for the next round.
                    camera.shiftState();
                    // Each mask joins a direction-key bit and a digit bit from keyToFlag. 4100 is
                    // 4096 (code -1) plus 4 (key 2), 8448 is 8192 plus 256, 16400 is 16384 plus
                    // 16, and 32832 is 32768 plus 64. Because this is an else-if chain, only the
                    // first matching mask acts each frame.
                    if (camera.isDown(4100))
                    {
                        camera.moveForward(-camera.stepDelta);
                    }
                    else if (camera.isDown(8448))
                    {
                        camera.moveForward(camera.stepDelta);
                    }
                    else if (camera.isDown(16400))
                    {
                        camera.turn(-camera.turnStep);
                    }
                    else if (camera.isDown(32832))
                    {
                        camera.turn(camera.turnStep);
                    }
                    else if (camera.isDown(2))
                    {
                        camera.strafe(camera.stepDelta);
                    }
                    else if (camera.isDown(8))
                    {
                        camera.strafe(-camera.stepDelta);
                    }
                    else if (camera.isDown(128))
                    {
                        camera.moveVertical(camera.stepDelta);
                    }
                    else if (camera.isDown(512))
                    {
                        camera.moveVertical(-camera.stepDelta);
                    }
                }

                // This runs even when inactive, so orientation still follows direction and pitch
                // changed elsewhere.
                camera.axis = camera.direction.cross(camera.upVector);
                camera.node.setOrientation(camera.pitch, camera.axis.x,
                                            camera.axis.y, camera.axis.z);
                break;

            case 1:
                camera = this;
                if (pathIndex != ((Object[]) null).length)
                {
                    camera.turn(((float[]) null)[3]);
                    camera.position.set(((float[]) null)[0], ((float[]) null)[1], ((float[]) null)[2]);
                    camera.setViewMode((int) ((float[]) null)[4]);
                    camera.updateVectors();
                    camera.updateTransform();
                    camera.pathIndex++;
                    camera.axis = camera.direction.cross(camera.upVector);
                    camera.node.setOrientation(camera.pitch, camera.axis.x,
                                                camera.axis.y, camera.axis.z);
                }
                break;

            case 2:
                camera = this;
                position = ((Actor) null).position.add(((Actor) null).direction.scale(0.0F * cos30(30.0F)));
                camera.direction = camera.position.subtract(((Actor) null).position);
                camera.direction.normalize();
                // The offset drops by 2 per frame while above 10. Starting at 20 it goes 18, 16,
                // 14, 12, 10 and then stays; starting at 21 it ends at 9.
                if (camera.angleOffset > 10)
                {
                    camera.angleOffset -= 2;
                }
                camera.position.y += camera.angleOffset;
                camera.updateVectors();
                camera.updateTransform();
                camera.axis = camera.direction.cross(camera.upVector);
                camera.node.setOrientation(0 + camera.angleOffset, camera.axis.x,
                                            camera.axis.y, camera.axis.z);
                break;

            case 3:
                camera = this;
                direction = camera.position.subtract(null);
                camera.direction.normalize();
                if (camera.angleOffset > 10)
                {
                    camera.angleOffset -= 2;
                }
                camera.position.y += camera.angleOffset;
                camera.updateVectors();
                camera.updateTransform();
                camera.axis = camera.direction.cross(camera.upVector);
                camera.node.setOrientation(0 + camera.angleOffset, camera.axis.x,
                                            camera.axis.y, camera.axis.z);
                break;

            default:
                break;
        }

        // Runs for every mode, including default, so matrix always reflects the node's current
        // transform.
        transform.get(matrix);
    }
}

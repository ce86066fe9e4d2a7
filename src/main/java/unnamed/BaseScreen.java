/*
 * Keeps the position, size, visibility flag and enclosing-panel link that every UI element shares;
 * subclasses write the protected fields directly and the getters return them unchanged.
 */
package unnamed;

/**
 * Base of the UI elements: position, size, visibility and the enclosing panel. Elements start
 * hidden.
 */
public abstract class BaseScreen
{
    protected short posX;

    protected short posY;

    protected short width;

    protected short height;

    /**
     * Set by the Animation panel that builds the element from its layout; it stays null for an
     * element that no panel has placed.
     */
    protected BaseScreen parent;

    private boolean visible;

    public final void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public final boolean isVisible()
    {
        return visible;
    }

    public final short getX()
    {
        return posX;
    }

    public final short getY()
    {
        return posY;
    }

    public final short getWidth()
    {
        return width;
    }

    public final short getHeight()
    {
        return height;
    }

    public void setX(short x)
    {
        posX = x;
    }

    public void setY(short y)
    {
        posY = y;
    }

    public final BaseScreen getParent()
    {
        return parent;
    }
}

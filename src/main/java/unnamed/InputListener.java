/*
 * Receives activation, reset, key and pointer events. PointerState implements it and forwards each
 * event to one attached listener.
 */
package unnamed;

public interface InputListener
{
    public void setActive(boolean active);

    public void reset();

    public void keyPressed(int keyCode);

    public void keyReleased(int keyCode);

    public void pointerDragged(int x, int y);

    public void pointerPressed(int x, int y);

    public void pointerReleased(int x, int y);
}

/*
 * Tracks keypad and pointer input for one screen. Key events set bits in downBits, pressedBits and
 * releasedBits through keyToFlag, and shiftState copies these into prev snapshots. The key queries
 * read only the snapshots, so a subclass must call shiftState once per frame before querying. A
 * pointer press is kept until consumePointerIn takes it, and drags update the current pointer
 * position. Every event is also forwarded to one optional listener, which setListener activates
 * and deactivates.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public abstract class PointerState implements InputListener
{
    /**
     * The child listener that receives every forwarded event, or null when there is none.
     */
    private InputListener listener;

    protected boolean active;

    /**
     * Set on press and cleared only on release, so a held key stays set.
     */
    private int downBits;

    private int releasedBits;

    private int pressedBits;

    private int prevPressedBits;

    private int prevDownBits;

    private int prevReleasedBits;

    /**
     * -1 means no press is waiting to be consumed.
     */
    private int pointerPressX = -1;

    private int pointerPressY = -1;

    private int pointerX = -1;

    private int pointerY = -1;

    /**
     * Static, so it is shared by all instances. It holds the press position consumed most
     * recently.
     */
    public static int lastPointerX = -1;

    public static int lastPointerY = -1;

    /**
     * Each key maps to its own bit so that masks can combine keys. Digits 0 to 9 use 1 to 512,
     * star uses 1024 and pound uses 2048, and the negative codes use 4096 to 262144. Two pairs of
     * codes share a bit. Unknown codes give 0, so they change no state.
     */
    private static int keyToFlag(int keyCode)
    {
        switch (keyCode)
        {
            case Canvas.KEY_POUND:
                return 2048;

            case Canvas.KEY_STAR:
                return 1024;

            case Canvas.KEY_NUM0:
                return 1;

            case Canvas.KEY_NUM1:
                return 2;

            case Canvas.KEY_NUM2:
                return 4;

            case Canvas.KEY_NUM3:
                return 8;

            case Canvas.KEY_NUM4:
                return 16;

            case Canvas.KEY_NUM5:
                return 32;

            case Canvas.KEY_NUM6:
                return 64;

            case Canvas.KEY_NUM7:
                return 128;

            case Canvas.KEY_NUM8:
                return 256;

            case Canvas.KEY_NUM9:
                return 512;

            case -6:
            case -21:
                return 131072;

            case -5:
                return 65536;

            case -7:
            case -22:
                return 262144;

            case -2:
                return 8192;

            case -3:
                return 16384;

            case -4:
                return 32768;

            case -1:
                return 4096;

            default:
                return 0;
        }
    }

    protected final boolean wasPressed(int flag)
    {
        return (prevPressedBits & flag) != 0;
    }

    /**
     * Both edges are inclusive: a box at x=10 with w=20 accepts 10 to 30. A hit clears the pending
     * press, so only the first caller whose box contains it gets true.
     */
    protected final boolean consumePointerIn(int x, int y, int w, int h)
    {
        if ((pointerPressX >= x) && (pointerPressX <= (x + w)) && (pointerPressY >= y) && (pointerPressY <= (y + h)))
        {
            lastPointerX = pointerPressX;
            lastPointerY = pointerPressY;
            pointerPressX = -1;
            pointerPressY = -1;
            return true;
        }

        return false;
    }

    protected final boolean wasReleased(int mask)
    {
        return (prevReleasedBits & mask) != 0;
    }

    /**
     * A press resets the drag position to -1, so this stays true until the first drag after a
     * press.
     */
    protected final boolean isPointerIdle()
    {
        return pointerX == -1 && pointerY == -1;
    }

    /**
     * True if the key was down at the last shiftState. downBits is cleared only on release, so
     * a held key stays true on every snapshot.
     */
    protected final boolean isDown(int flag)
    {
        return (prevDownBits & flag) != 0;
    }

    protected final boolean isPointerOver(int x, int y, int w, int h)
    {
        // Uses the drag position, not the press position, with inclusive edges.
        return pointerX >= x && pointerX <= (x + w)
               && pointerY >= y && pointerY <= (y + h);
    }

    public final void reset()
    {
        // The child listener is reset too, so both levels start clean.
        pointerX = pointerY = pointerPressX = pointerPressY = -1;
        prevDownBits = downBits = releasedBits = pressedBits =
                prevPressedBits = prevReleasedBits = 0;

        if (listener != null)
        {
            listener.reset();
        }
    }

    /**
     * The previous values are copied before pressedBits and releasedBits are cleared. downBits is
     * kept, so held keys carry over.
     */
    protected final void shiftState()
    {
        prevDownBits = downBits;
        prevReleasedBits = releasedBits;
        prevPressedBits = pressedBits;
        pressedBits = releasedBits = 0;
    }

    public final void keyPressed(int keyCode)
    {
        int flag = keyToFlag(keyCode);
        // Suppose a key is pressed and released between two shiftState calls. pressedBits and
        // releasedBits keep the event while downBits ends clear, so wasPressed sees it and isDown
        // does not.
        downBits |= flag;
        pressedBits |=
            flag;

        if (listener != null)
        {
            listener.keyPressed(keyCode);
        }
    }

    public final void keyReleased(int keyCode)
    {
        int flag = keyToFlag(keyCode);
        releasedBits |= flag;
        downBits &=
            ~flag;

        if (listener != null)
        {
            listener.keyReleased(keyCode);
        }
    }

    public final void pointerDragged(int x, int y)
    {
        pointerX = x;
        pointerY = y;

        if (listener != null)
        {
            listener.pointerDragged(x, y);
        }
    }

    public final void pointerPressed(int x, int y)
    {
        // A new press clears the drag position and records where the press happened, for
        // consumePointerIn.
        pointerX = pointerY = -1;
        pointerPressX = x;
        pointerPressY = y;

        if (listener != null)
        {
            listener.pointerPressed(x, y);
        }
    }

    /**
     * Only forwards the event. Pointer fields keep their values until the next press or reset.
     */
    public final void pointerReleased(int x, int y)
    {
        if (listener != null)
        {
            listener.pointerReleased(x, y);
        }
    }

    public void setActive(boolean active)
    {
        // Resetting first means key or pointer state from an earlier activation cannot carry over.
        reset();
        this.active = active;
    }

    /**
     * The old listener is deactivated before it is replaced, and passing null just detaches it. A
     * PointerState listener resets itself when activated.
     */
    protected final void setListener(InputListener listener)
    {
        if (this.listener != null)
        {
            this.listener.setActive(false);
            this.listener = null;
        }

        if (listener != null)
        {
            listener.setActive(true);
            this.listener = listener;
        }
    }
}

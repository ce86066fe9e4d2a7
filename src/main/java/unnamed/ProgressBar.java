package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Gauge: draws the part of its frame or shape that value is of max, from the left, or in mode 2
 * from the bottom. Nothing is drawn while max is 0.
 */
public final class ProgressBar extends DisplayItem
{
    private long max;

    private long value;

    private byte mode;

    public final void setMax(long max)
    {
        this.max = max;
    }

    public final void setProgress(long value)
    {
        this.value = value;
    }

    public final void setMode(byte mode)
    {
        this.mode = mode;
    }

    protected final void drawFrames(Graphics g)
    {
        // The clip is saved and restored so the gauge's cut does not carry over into later
        // drawing.
        int x = g.getClipX(), y = g.getClipY(), w = g.getClipWidth(), h = g.getClipHeight();

        if (clip(g))
        {
            super.drawFrames(g);
        }

        g.setClip(x, y, w, h);
    }

    protected final void drawShape(Graphics g)
    {
        int x = g.getClipX(), y = g.getClipY(), w = g.getClipWidth(), h = g.getClipHeight();

        if (clip(g))
        {
            super.drawShape(g);
        }

        g.setClip(x, y, w, h);
    }

    private boolean clip(Graphics g)
    {
        // A negative max also draws nothing.
        if (max <= 0)
        {
            return false;
        }

        if (mode == 2)
        {
            // Long arithmetic keeps the product from overflowing. Height 40, value 25, max 100
            // gives h 10, the bottom 10 pixels starting at posY + 30.
            int h = (int)(getHeight() * value / max);
            g.clipRect(posX, posY + getHeight() - h, getWidth(), h);
        }
        else
        {
            g.clipRect(posX, posY, (int)(getWidth() * value / max), getHeight());
        }

        return true;
    }
}

package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Text area: wraps its text into lines that fit its width, shows one page of its height at a time
 * and types the text in, one character a step while shown. The step after each line end is a
 * pause, so the whole text is typed once the position reaches getLength() + getMargin().
 */
public final class Sprite extends DisplayItem
{
    private Vector lines = new Vector();

    private int length;

    private int position;

    private int scrollY;

    /**
     * Restarts typing at the top. A line ends where the width is full or after a '\' or "%c"
     * marker, which is not drawn.
     */
    public final void setText(String text)
    {
        super.setText(text);
        lines.removeAllElements();
        length = 0;

        for (String rest = text; rest.length() > 0;)
        {
            // a character wider than the item gets a line of its own
            int n = Math.max(1, measureFit(rest, getWidth()));
            String line = rest.substring(0, n);
            rest = rest.substring(n);

            // Only a marker at the very end of the measured piece is removed. n - 1 drops the
            // backslash, and n - 2 drops both characters of "%c".
            if (line.endsWith("\\"))
            {
                line = line.substring(0, n - 1);
            }
            else if (line.endsWith("%c"))
            {
                line = line.substring(0, n - 2);
            }

            lines.addElement(line);
            // length counts only the characters that are drawn, without markers.
            length += line.length();
        }

        position = 0;
        scrollY = 0;
    }

    public final void advance(int flushInterval)
    {
        super.advance(flushInterval);

        if (isVisible())
        {
            // position counts steps while shown, not milliseconds.
            position++;
        }
    }

    protected final void drawText(Graphics g)
    {
        int lineHeight = Assets.getFont().getHeight();
        int shown = position;
        int clipX = g.getClipX(), clipY = g.getClipY();
        int clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
        g.setColor(getColor());
        // Lines scrolled above or below the item are cut off at its edges; the caller's clip is
        // restored afterwards.
        g.clipRect(posX, posY, getWidth(), getHeight());

        for (int i = 0; i < lines.size() && shown > 0; i++)
        {
            String line = (String)lines.elementAt(i);
            g.drawString(line.substring(0, Math.min(shown, line.length())), posX,
                         posY + i * lineHeight - scrollY, Graphics.TOP | Graphics.LEFT);
            // The + 1 is the pause step after each line. With lines "abc" and "de", position 4
            // still shows only "abc", position 5 adds "d", and 7 = 5 + 2 is the end.
            shown -= line.length() + 1;
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * The number of pages.
     */
    public final int getFrameCount()
    {
        int perPage = linesPerPage();
        // Rounds up. 5 lines at 2 a page gives 3 pages; empty text gives 0.
        return (lines.size() + perPage - 1) / perPage;
    }

    /**
     * The height of the whole lines that fit the item.
     */
    public final int getPageHeight()
    {
        return linesPerPage() * Assets.getFont().getHeight();
    }

    public final void scrollTo(int y)
    {
        scrollY = y;
    }

    public final int getPosition()
    {
        return position;
    }

    public final void setPosition(int position)
    {
        this.position = position;
    }

    /**
     * The number of characters drawn.
     */
    public final int getLength()
    {
        return length;
    }

    /**
     * The number of lines, one pause step each.
     */
    public final int getMargin()
    {
        return lines.size();
    }

    private int linesPerPage()
    {
        // At least 1, so getFrameCount never divides by zero when the item is shorter than one
        // line.
        return Math.max(1, getHeight() / Assets.getFont().getHeight());
    }
}

package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A UI panel: the items of one .2d layout, each found by name. A row of the layout is [0] the item
 * kind, [1..13] the attributes DisplayItem.load reads, [14] width and [15] height. Items are named
 * by kind and order within the kind: "st0", "st1", "bt0" ...
 */
public final class Animation extends BaseScreen
{
    /**
     * The index of each prefix is the item kind, which also indexes counts, so the kind in column
     * 0 must be 0 to 4.
     */
    private static final String[] PREFIXES = {"st", "bt", "ta", "gu", "sb"};

    private DisplayItem owner;

    private Vector items = new Vector();

    private Hashtable names = new Hashtable();

    /**
     * Never reset, so a second init appends to items and continues the numbering from the first.
     */
    private int[] counts = new int[PREFIXES.length];

    public final void setOwner(DisplayItem owner)
    {
        this.owner = owner;
    }

    /**
     * The panel takes the owner's position, or 0,0 without one, and the size w by h.
     */
    public final boolean init(short[][] rows, int w, int h)
    {
        // Without an owner the position is left as it was, which is 0,0 on a new panel.
        if (owner != null)
        {
            posX = owner.getX();
            posY = owner.getY();
        }

        width = (short)w;
        height = (short)h;

        for (int i = 0; i < rows.length; i++)
        {
            DisplayItem item;

            switch (rows[i][0])
            {
                case 1:
                    item = new ImageSprite();
                    break;

                case 2:
                    item = new Sprite();
                    break;

                case 3:
                    item = new ProgressBar();
                    break;

                case 4:
                    item = new ScrollBar();
                    break;

                default:
                    item = new DisplayItem();
                    break;
            }

            item.parent = this;
            // Columns 14 and 15 give the size, so every row needs at least 16 values.
            item.width = rows[i][14];
            item.height = rows[i][15];
            item.load(rows[i]);
            items.addElement(item);
            // Any kind outside 0 to 4 throws here, after the item has already been added to items.
            names.put(PREFIXES[rows[i][0]] + counts[rows[i][0]]++, item);
        }

        return true;
    }

    /**
     * The number of items of a kind: 0 "st", 1 "bt", 2 "ta", 3 "gu", 4 "sb".
     */
    public final int getCount(int kind)
    {
        return counts[kind];
    }

    public final DisplayItem getChild(String name)
    {
        // Null for a name no row produced.
        return (DisplayItem)names.get(name);
    }

    /**
     * Steps every item, shown or not.
     */
    public final void update(int ms)
    {
        for (int i = 0; i < items.size(); i++)
        {
            ((DisplayItem)items.elementAt(i)).advance(ms);
        }
    }

    /**
     * Items are drawn in layout order, so later rows lie on top.
     */
    public final void draw(Graphics g)
    {
        if (!isVisible())
        {
            return;
        }

        for (int i = 0; i < items.size(); i++)
        {
            ((DisplayItem)items.elementAt(i)).paint(g);
        }
    }
}

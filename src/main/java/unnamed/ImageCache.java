package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the UI images by id, the shared animations by key, and the UI layers: one Animation panel
 * a layer, each shown or hidden by name.
 */
public final class ImageCache
{
    private static ImageCache instance;

    private Image[] images;

    /**
     * Empty until load, so draw and update do nothing before it.
     */
    private Animation[] layers = new Animation[0];

    private Hashtable layerNames = new Hashtable();

    private Hashtable animations = new Hashtable();

    public static ImageCache getInstance()
    {
        if (instance == null)
        {
            instance = new ImageCache();
        }

        return instance;
    }

    /**
     * Reads count images from the image bundle /Data/p2g/name.bin.
     */
    public final void init(String name, int count)
    {
        images = new Image[count];
        Assets.loadImages((byte)6, name, images);
    }

    /**
     * Id -1 is the UI's "no image" (DisplayItem.setFrame(i, -1) clears a picture), which gives null.
     */
    public final Image getImage(int id)
    {
        // An id of count or above throws ArrayIndexOutOfBoundsException.
        return id < 0 ? null : images[id];
    }

    /**
     * Builds one hidden layer a name from /Data/dir/name.2d. A layer whose file does not open
     * stays empty.
     */
    public final void load(String dir, String[] names)
    {
        // layerNames is not cleared, so after a second load a name from the earlier list still
        // finds its old layer, which is no longer drawn or stepped.
        layers = new Animation[names.length];
        ResourceLoader loader = ResourceLoader.getInstance();

        for (int i = 0; i < names.length; i++)
        {
            layers[i] = new Animation();

            if (loader.open((new StringBuffer("/Data/")).append(dir).append('/').append(names[i])
                            .toString(), "2d"))
            {
                short[][] rows = loader.readShorts();
                loader.close();
                // Every layer is sized to the full screen.
                layers[i].init(rows, Assets.getScreenWidth(), Assets.getScreenHeight());
            }

            layerNames.put(names[i], layers[i]);
        }
    }

    public final Animation getChild(String name)
    {
        return (Animation)layerNames.get(name);
    }

    public final void setVisible(String name, boolean visible)
    {
        // getChild gives null for an unknown name, so the name must belong to a loaded layer or
        // this throws NullPointerException.
        getChild(name).setVisible(visible);
    }

    public final Animation getAnimation(String key)
    {
        return (Animation)animations.get(key);
    }

    public final void putAnimation(String key, Animation animation)
    {
        animations.put(key, animation);
    }

    /**
     * Draws the shown layers in load order, so later layers lie on top.
     */
    public final void draw(Graphics g)
    {
        for (int i = 0; i < layers.length; i++)
        {
            layers[i].draw(g);
        }
    }

    public final void update(int ms)
    {
        for (int i = 0; i < layers.length; i++)
        {
            layers[i].update(ms);
        }
    }
}

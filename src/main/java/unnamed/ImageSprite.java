/*
 * A DisplayItem that, for display types 1 and 3, also holds a second image taken from ImageCache
 * by its id. For type 5, advance passes the animation step only to the first sub-sprite. The draw
 * methods defer to DisplayItem.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSprite extends DisplayItem {

    
    /**
     * Set by loadSecondImage. It is replaced whenever load finishes for type 1 or 3, or whenever
     * setFrame is called with an index above 0.
     */
    private Image secondImage;

    public final void advance(int animStep) {
        switch (getDisplayType()) {
            case 1:
            case 3:
                break;

            case 5:
                getSubSprite(0).update(animStep);
                break;

            default:
                break;
        }
    }

    /**
     * If the base load fails, false is returned and no second image is fetched.
     */
    public final boolean load(short[] commands) {
        boolean success = super.load(commands);

        if (!success) {
            return false;
        }

        // Types 1 and 3 carry a second image, whose id is in frameData[1].
        if (getDisplayType() == 1 || getDisplayType() == 3) {
            loadSecondImage(frameData[1]);
            return true;
        }

        return true;
    }

    /**
     * Index 0 reloads the main frame through loadFrame. Any higher index replaces the second
     * image; for example, setFrame(1, 40) fetches image 40.
     */
    public final void setFrame(int index, int imageId) {
        frameData[index] = (short) imageId;

        if (index > 0) {
            loadSecondImage(frameData[index]);
            return;
        }

        loadFrame(frameData[index]);
    }

    private void loadSecondImage(int imageId) {
        secondImage = null;
        secondImage = ImageCache.getInstance().getImage(imageId);
    }

    protected final void drawText(Graphics g) {
        super.drawText(g);
    }

    protected final void drawFrames(Graphics g) {
        super.drawFrames(g);

    }

    protected final void drawShape(Graphics g) {
        super.drawShape(g);
    }

}

/*
 * A DisplayItem that draws one thumb image along a vertical track (kind 0) or a horizontal track
 * (kind 1). The thumb is placed in proportion to position/maxIndex and clamped so it ends at the
 * track's far end.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollBar extends DisplayItem {

    
    private short position;
    
    private short maxIndex;

    /**
     * One item gives maxIndex 0 and hides the bar. Any other count shows it. The position always
     * resets to 0.
     */
    public final void setItemCount(int itemCount) {
        maxIndex = (short) (itemCount - 1);
        position = 0;
        if (maxIndex == 0) {
            setVisible(false);
        } else {
            setVisible(true);
        }
    }

    public final void setPosition(int newPosition) {
        position = (short) newPosition;
    }

    public final void drawFrames(Graphics g) {
        if (getKind() == 0) {
            int thumbY = 0;

            if (maxIndex != 0) {
                // Example: with a track height of 100, maxIndex 4 and position 2, the thumb sits
                // at getY() + 50 before clamping.
                thumbY = getY() + (position * getHeight()) / maxIndex;
            }
            if (thumbY > getY() + getHeight() - getImage().getHeight()) {
                thumbY = getY() + getHeight() - getImage().getHeight();
            }

            g.drawImage(getImage(), getX(), thumbY, Graphics.TOP | Graphics.LEFT);
            return;
        } else if (getKind() == 1) {

            int thumbX = getX() + (position * getWidth()) / (maxIndex);
            // Clamps so the thumb image never extends past the right end of the track.
            if (thumbX > getX() + getWidth() - getImage().getWidth()) {
                thumbX = getX() + getWidth() - getImage().getWidth();
            }
            g.drawImage(getImage(), thumbX, getY(), Graphics.TOP | Graphics.LEFT);
        }

    }
}

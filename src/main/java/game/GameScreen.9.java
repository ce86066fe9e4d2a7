package game;

import javax.microedition.lcdui.Display;
import unnamed.Assets;
import unnamed.Callback;
import unnamed.ImageCache;
import unnamed.PaymentScreen;

// Screen steps for the ready, system and setting panels, which move their UI elements in
// and out, and the payment screen.
public abstract class GameScreen extends Assets implements Callback {

    public static int          count      = 0;

    public static int          counter    = 0;

    public static int          helpStage  = 0;

    private static boolean     active;

    public static boolean      enabled    = true;

    protected int              offsetX2;

    protected static ImageCache uiTree;

    protected byte             offset;

    /**
     * Panel layout size. The system panel only handles the values 5 and 6.
     */
    protected byte             itemTotal  = 5;

    public byte                selected;

    private int                readyStep;

    public boolean              readyOn;

    private int                systemStep;

    public boolean              systemOn;

    private int                settingStep;

    public boolean              settingOn;

    /**
     * Rows are animation frames and columns are piece positions. Rows are played forward to open a
     * panel and backward to close it.
     */
    private static final short[][] cameraPaths;

    /**
     * Turning on moves every ready piece just past its screen edge and hides the extras, so
     * stepReady can slide them in from step 0. Turning off sets the step to the last row so
     * stepReady plays the path backward.
     */
    public final void setReady(boolean on) {
        if (on) {
            // everything off-screen
            uiTree.getChild("ready").getChild("st9").setX(
                    (short) (-uiTree.getChild("ready").getChild("st2").getWidth()));
            // The right-side piece starts just beyond the right edge and slides left.
            uiTree.getChild("ready").getChild("st10").setX(getScreenWidth());
            uiTree.getChild("ready").getChild("st1").setY(
                    (short) (-uiTree.getChild("ready").getChild("st1").getHeight()));
            uiTree.getChild("ready").getChild("st2").setX(
                    (short) (-uiTree.getChild("ready").getChild("st2").getWidth()));
            uiTree.getChild("ready").getChild("st3").setX(
                    (short) (-uiTree.getChild("ready").getChild("st3").getWidth()));
            uiTree.getChild("ready").getChild("st4").setX(
                    (short) (-uiTree.getChild("ready").getChild("st4").getWidth()));
            uiTree.getChild("ready").getChild("st5").setX(
                    (short) (-uiTree.getChild("ready").getChild("st5").getWidth()));
            uiTree.getChild("ready").getChild("st6").setX(
                    (short) (-uiTree.getChild("ready").getChild("st6").getWidth()));
            uiTree.getChild("ready").getChild("st7").setVisible(false);
            uiTree.getChild("ready").getChild("st8").setVisible(false);
            uiTree.getChild("ready").getChild("ta0").setVisible(false);
            readyStep = 0;
        } else {
            readyStep = cameraPaths.length - 1;
        }
        readyOn = on;
    }

    /**
     * Advances the ready panel one frame in the direction set by setReady. Returns true only when
     * the motion in that direction has ended, so it is meant to be called once per frame until it
     * returns true.
     */
    public final boolean stepReady() {
        if (readyOn) {
            // Returns true once every path row has been shown, and from then on until the panel is
            // toggled again.
            if (readyStep > cameraPaths.length - 1) {
                return true;
            }
            uiTree.getChild("ready").getChild("st9").setX(
                    cameraPaths[readyStep][0]);
            uiTree.getChild("ready").getChild("st10").setX(
                    cameraPaths[readyStep][1]);
            uiTree.getChild("ready").getChild("st1").setY(
                    cameraPaths[readyStep][2]);
            uiTree.getChild("ready").getChild("st2").setX(
                    cameraPaths[readyStep][3]);
            uiTree.getChild("ready").getChild("st3").setX(
                    cameraPaths[readyStep][4]);
            uiTree.getChild("ready").getChild("st4").setX(
                    cameraPaths[readyStep][5]);
            uiTree.getChild("ready").getChild("st5").setX(
                    cameraPaths[readyStep][6]);
            uiTree.getChild("ready").getChild("st6").setX(
                    cameraPaths[readyStep][7]);
            // The row element picked by offsetX2 is placed 50 pixels right of its path position,
            // so it stays offset from the others on every frame of the slide. Because it is set
            // after the plain row positions, it overrides the value that element just received.
            uiTree.getChild("ready").getChild(
                    "st" + (2 + offsetX2))
                    .setX((short) (cameraPaths[readyStep][2 + offsetX2] + 50));
            // On the last path row the side pieces are pinned to the screen edges and the header
            // to the top. The hidden extras (st7, st8, ta0) appear only once the slide-in is
            // complete.
            if (readyStep == cameraPaths.length - 1) {
                uiTree.getChild("ready").getChild("st9").setX((short) 0);
                uiTree.getChild("ready").getChild("st10").setX(
                        (short) (getScreenWidth() - uiTree.getChild("ready").getChild(
                                "st10").getWidth()));
                uiTree.getChild("ready").getChild("st1").setY((short) 0);
                uiTree.getChild("ready").getChild("st7").setVisible(true);
                uiTree.getChild("ready").getChild("st8").setVisible(true);
                uiTree.getChild("ready").getChild("ta0").setVisible(true);
            }
            readyStep++;
        } else {
            // Once the step count has gone below zero, every piece is set to row 7 and the whole
            // panel is hidden. Returning true tells the caller the close is finished.
            if (readyStep < 0) {
                // Row 7 is read by a fixed index, so cameraPaths needs at least eight rows.
                uiTree.getChild("ready").getChild("st9").setX(
                        cameraPaths[7][0]);
                uiTree.getChild("ready").getChild("st10").setX(
                        cameraPaths[7][1]);
                uiTree.getChild("ready").getChild("st1").setY(
                        cameraPaths[7][2]);
                uiTree.getChild("ready").getChild("st2").setX(
                        cameraPaths[7][3]);
                uiTree.getChild("ready").getChild("st3").setX(
                        cameraPaths[7][4]);
                uiTree.getChild("ready").getChild("st4").setX(
                        cameraPaths[7][5]);
                uiTree.getChild("ready").getChild("st5").setX(
                        cameraPaths[7][6]);
                uiTree.getChild("ready").getChild("st6").setX(
                        cameraPaths[7][7]);
                uiTree.setChildVisible("ready", false);
                return true;
            }
            uiTree.getChild("ready").getChild("st9").setX(
                    cameraPaths[readyStep][0]);
            uiTree.getChild("ready").getChild("st10").setX(
                    cameraPaths[readyStep][1]);
            uiTree.getChild("ready").getChild("st1").setY(
                    cameraPaths[readyStep][2]);
            uiTree.getChild("ready").getChild("st2").setX(
                    cameraPaths[readyStep][3]);
            uiTree.getChild("ready").getChild("st3").setX(
                    cameraPaths[readyStep][4]);
            uiTree.getChild("ready").getChild("st4").setX(
                    cameraPaths[readyStep][5]);
            uiTree.getChild("ready").getChild("st5").setX(
                    cameraPaths[readyStep][6]);
            uiTree.getChild("ready").getChild("st6").setX(
                    cameraPaths[readyStep][7]);
            uiTree.getChild("ready").getChild(
                    "st" + (2 + offsetX2))
                    .setX((short) (cameraPaths[readyStep][2 + offsetX2] + 50));
            // Closing starts at the last row, so the extras are hidden on the first closing frame,
            // before anything moves.
            if (readyStep == cameraPaths.length - 1) {
                uiTree.getChild("ready").getChild("st7").setVisible(false);
                uiTree.getChild("ready").getChild("st8").setVisible(false);
                uiTree.getChild("ready").getChild("ta0").setVisible(false);
            }
            readyStep--;
        }
        return false;
    }

    /**
     * Same idea as setReady for the system panel. st9 is handled only when itemTotal is 6, because
     * the five-item layout does not move it.
     */
    public final void setSystem(boolean on) {
        if (on) {
            // everything off-screen
            uiTree.getChild("system").getChild("st2").setX(
                    (short) (-uiTree.getChild("system").getChild("st2").getWidth()));
            uiTree.getChild("system").getChild("st3").setX(getScreenWidth());
            uiTree.getChild("system").getChild("st1").setY(
                    (short) (-uiTree.getChild("system").getChild("st1").getHeight()));
            uiTree.getChild("system").getChild("st8").setX(
                    (short) (-uiTree.getChild("system").getChild("st8").getWidth()));
            uiTree.getChild("system").getChild("st4").setX(
                    (short) (-uiTree.getChild("system").getChild("st4").getWidth()));
            uiTree.getChild("system").getChild("st5").setX(
                    (short) (-uiTree.getChild("system").getChild("st5").getWidth()));
            uiTree.getChild("system").getChild("st6").setX(
                    (short) (-uiTree.getChild("system").getChild("st6").getWidth()));
            uiTree.getChild("system").getChild("st7").setX(
                    (short) (-uiTree.getChild("system").getChild("st7").getWidth()));
            if (itemTotal == 6) {
                uiTree.getChild("system").getChild("st9").setX(
                        (short) (-uiTree.getChild("system").getChild("st9").getWidth()));
            }
            systemStep = 0;
        } else {
            systemStep = cameraPaths.length - 1;
        }
        systemOn = on;
    }

    /**
     * Advances the system panel one frame. Each path row carries one column per piece, and column
     * 8 is read only for the six-item layout.
     */
    public final boolean stepSystem() {
        if (systemOn) {
            // With six items the opening runs one step further: step cameraPaths.length is a
            // settle frame that pins the header pieces. Five items stop after the last path row,
            // so that frame is never shown.
            if ((itemTotal == 5 && systemStep > cameraPaths.length - 1)
                    || (itemTotal == 6 && systemStep > cameraPaths.length)) {
                return true;
            }
            // This extra step reads no path row, since cameraPaths[cameraPaths.length] would be
            // out of bounds. It only snaps st2, st3 and st1 to their final on-screen spots.
            if (systemStep == cameraPaths.length) {
                uiTree.getChild("system").getChild("st2").setX((short) 0);
                uiTree.getChild("system").getChild("st3").setX(
                        (short) (getScreenWidth() - uiTree.getChild("system").getChild("st3").getWidth()));
                uiTree.getChild("system").getChild("st1").setY((short) 0);
            } else {
                uiTree.getChild("system").getChild("st2").setX(
                        cameraPaths[systemStep][0]);
                uiTree.getChild("system").getChild("st3").setX(
                        cameraPaths[systemStep][1]);
                uiTree.getChild("system").getChild("st1").setY(
                        cameraPaths[systemStep][2]);
                uiTree.getChild("system").getChild("st4").setX(
                        cameraPaths[systemStep][3]);
                uiTree.getChild("system").getChild("st5").setX(
                        cameraPaths[systemStep][4]);
                uiTree.getChild("system").getChild("st6").setX(
                        cameraPaths[systemStep][5]);
                uiTree.getChild("system").getChild("st7").setX(
                        cameraPaths[systemStep][6]);
                uiTree.getChild("system").getChild("st8").setX(
                        cameraPaths[systemStep][7]);
                if (itemTotal == 6) {
                    uiTree.getChild("system").getChild("st9").setX(
                            cameraPaths[systemStep][8]);
                }
                // The element picked by offset is moved 50 pixels right of its path column.
                // Element names start at st4 while path columns for them start at 3, so the name
                // uses 4 + offset and the column uses 2 + offset.
                uiTree.getChild("system").getChild(
                        "st" + (4 + offset))
                        .setX((short) (cameraPaths[systemStep][2 + offset] + 50));
            }
            systemStep++;
        } else {
            // Past step 0 on close, every piece is reset to row 7 and the panel is hidden.
            if (systemStep < 0) {
                uiTree.getChild("system").getChild("st2").setX(
                        cameraPaths[7][0]);
                uiTree.getChild("system").getChild("st3").setX(
                        cameraPaths[7][1]);
                uiTree.getChild("system").getChild("st1").setY(
                        cameraPaths[7][2]);
                uiTree.getChild("system").getChild("st4").setX(
                        cameraPaths[7][3]);
                uiTree.getChild("system").getChild("st5").setX(
                        cameraPaths[7][4]);
                uiTree.getChild("system").getChild("st6").setX(
                        cameraPaths[7][5]);
                uiTree.getChild("system").getChild("st7").setX(
                        cameraPaths[7][6]);
                uiTree.getChild("system").getChild("st8").setX(
                        cameraPaths[7][7]);
                if (itemTotal == 6) {
                    uiTree.getChild("system").getChild("st9").setX(
                            cameraPaths[7][8]);
                }
                uiTree.setChildVisible("system", false);
                return true;
            }
            uiTree.getChild("system").getChild("st2").setX(cameraPaths[systemStep][0]);
            uiTree.getChild("system").getChild("st3").setX(cameraPaths[systemStep][1]);
            uiTree.getChild("system").getChild("st1").setY(cameraPaths[systemStep][2]);
            uiTree.getChild("system").getChild("st4").setX(cameraPaths[systemStep][3]);
            uiTree.getChild("system").getChild("st5").setX(cameraPaths[systemStep][4]);
            uiTree.getChild("system").getChild("st6").setX(cameraPaths[systemStep][5]);
            uiTree.getChild("system").getChild("st7").setX(cameraPaths[systemStep][6]);
            uiTree.getChild("system").getChild("st8").setX(cameraPaths[systemStep][7]);
            if (itemTotal == 6) {
                uiTree.getChild("system").getChild("st9").setX(
                        cameraPaths[systemStep][8]);
            }
            uiTree.getChild("system").getChild(
                    "st" + (4 + offset)).setX(
                    (short) (cameraPaths[systemStep][2 + offset] + 50));
            systemStep--;
        }
        return false;
    }

    /**
     * Moves the setting pieces off-screen and hides the ones that appear only after the slide-in.
     * st2 is lifted by the height of st10, not by its own height.
     */
    public final void setSetting(boolean on) {
        if (on) {
            // everything off-screen
            uiTree.getChild("setting").getChild("st3").setX(
                    getScreenWidth());
            uiTree.getChild("setting").getChild("st2").setY(
                    (short) (-uiTree.getChild("setting").getChild("st10").getHeight()));
            uiTree.getChild("setting").getChild("st8").setX(
                    (short) (-uiTree.getChild("setting").getChild("st8").getWidth()));
            uiTree.getChild("setting").getChild("st4").setX(
                    (short) (-uiTree.getChild("setting").getChild("st4").getWidth()));
            uiTree.getChild("setting").getChild("st5").setX(
                    (short) (-uiTree.getChild("setting").getChild("st5").getWidth()));
            uiTree.getChild("setting").getChild("st6").setX(
                    (short) (-uiTree.getChild("setting").getChild("st6").getWidth()));
            uiTree.getChild("setting").getChild("st7").setX(
                    (short) (-uiTree.getChild("setting").getChild("st7").getWidth()));
            uiTree.getChild("setting").getChild("st9").setVisible(false);
            uiTree.getChild("setting").getChild("st10").setVisible(false);
            uiTree.getChild("setting").getChild("ta0").setVisible(false);
            uiTree.getChild("setting").getChild("st1").setVisible(false);
            settingStep = 0;
        } else {
            settingStep = cameraPaths.length - 1;
        }
        settingOn = on;
    }

    /**
     * Advances the setting panel one frame. Column 0 of each path row is never read here, because
     * this panel has no left-edge piece.
     */
    public final boolean stepSetting() {
        if (settingOn) {
            // The opening finishes one step after the last path row, which leaves room for the
            // settle frame below.
            if (settingStep > cameraPaths.length) {
                return true;
            }
            // The extra step after the last row pins st3 to the right edge and st2 to the top. It
            // then reveals st10, ta0 and st1, which setSetting hid.
            if (settingStep == cameraPaths.length) {
                uiTree.getChild("setting").getChild("st3").setX(
                        (short) (getScreenWidth() - uiTree.getChild("setting").getChild(
                                "st3").getWidth()));
                uiTree.getChild("setting").getChild("st2").setY((short) 0);
                uiTree.getChild("setting").getChild("st10").setVisible(true);
                uiTree.getChild("setting").getChild("ta0").setVisible(true);
                uiTree.getChild("setting").getChild("st1").setVisible(true);
            } else {
                uiTree.getChild("setting").getChild("st3").setX(
                        cameraPaths[settingStep][1]);
                uiTree.getChild("setting").getChild("st2").setY(
                        cameraPaths[settingStep][2]);
                uiTree.getChild("setting").getChild("st4").setX(
                        cameraPaths[settingStep][3]);
                uiTree.getChild("setting").getChild("st5").setX(
                        cameraPaths[settingStep][4]);
                uiTree.getChild("setting").getChild("st6").setX(
                        cameraPaths[settingStep][5]);
                uiTree.getChild("setting").getChild("st7").setX(
                        cameraPaths[settingStep][6]);
                uiTree.getChild("setting").getChild("st8").setX(
                        cameraPaths[settingStep][7]);
                // The element picked by selected gets its path position plus 50, set after the
                // plain row so the offset wins on every step. It uses the same name and column
                // arithmetic as the system panel, with selected in place of offset.
                uiTree.getChild("setting").getChild(
                        "st"
                                + (4 + selected))
                        .setX(
                                (short) (cameraPaths[settingStep][2 + selected] + 50));
            }
            settingStep++;
        } else {
            // When closing is done, every piece is set to row 7, the panel is hidden and true is
            // returned.
            if (settingStep < 0) {
                uiTree.getChild("setting").getChild("st3").setX(
                        cameraPaths[7][1]);
                uiTree.getChild("setting").getChild("st2").setY(
                        cameraPaths[7][2]);
                uiTree.getChild("setting").getChild("st4").setX(
                        cameraPaths[7][3]);
                uiTree.getChild("setting").getChild("st5").setX(
                        cameraPaths[7][4]);
                uiTree.getChild("setting").getChild("st6").setX(
                        cameraPaths[7][5]);
                uiTree.getChild("setting").getChild("st7").setX(
                        cameraPaths[7][6]);
                uiTree.getChild("setting").getChild("st8").setX(
                        cameraPaths[7][7]);
                uiTree.setChildVisible("setting", false);
                return true;
            }
            uiTree.getChild("setting").getChild("st3").setX(cameraPaths[settingStep][1]);
            uiTree.getChild("setting").getChild("st2").setY(cameraPaths[settingStep][2]);
            uiTree.getChild("setting").getChild("st4").setX(cameraPaths[settingStep][3]);
            uiTree.getChild("setting").getChild("st5").setX(cameraPaths[settingStep][4]);
            uiTree.getChild("setting").getChild("st6").setX(cameraPaths[settingStep][5]);
            uiTree.getChild("setting").getChild("st7").setX(cameraPaths[settingStep][6]);
            uiTree.getChild("setting").getChild("st8").setX(cameraPaths[settingStep][7]);
            uiTree.getChild("setting").getChild(
                    "st" + (4 + selected))
                    .setX((short) (cameraPaths[settingStep][2 + selected] + 50));
            settingStep--;
        }
        return false;
    }

    /**
     * Builds a PaymentScreen with the fixed codes shown, routes its result through an SmsCallback
     * bound to this screen, and makes it the current display. The return value is always false,
     * whatever the dialog later does.
     */
    private boolean showDialog(String title, int flags, String message, String buttons) {
        PaymentScreen dialog;
        dialog = new PaymentScreen(AppHost.getInstance().getMidlet(), AppHost.getInstance(),
                        "406", "098", title, null, flags,
                        message, buttons, "010-00000000");
        // Set the callback before the dialog is made current, so no result can arrive without a
        // handler.
        dialog.setCallback(new SmsCallback(this));
        Display.getDisplay(AppHost.getInstance().getMidlet()).setCurrent(dialog);
        return false;
    }
}

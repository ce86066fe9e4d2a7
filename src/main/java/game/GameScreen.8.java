package game;
import java.util.Timer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Assets;
import unnamed.Callback;
import unnamed.ImageCache;
import unnamed.MessageBox;
import unnamed.ModelRenderer;
import unnamed.ProgressBar;
import unnamed.Sprite;

// Part 8 of 9 of the GameScreen class. It covers the SMS purchase flow, the speech and
// world-message overlays, the world HUD and the RMS save-screen animation.
// Members declared in other parts and used here:
//   public final void selectArchive(int slot)
//   public static boolean checkPurchase()
public abstract class GameScreen extends Assets implements Callback
{
    private static String dialogText = "";
    private static Timer timer;
    public static int timeoutCounter = 0;
    protected static Image helpImage;
    public static boolean soundOn = true;
    public static boolean visible = true;
    public static byte saveSlot = 0;
    public static byte legacySlot = 0;
    public static long[][] newHighScore = { { 0L, 0L, 0L, 0L, 0L }, { 0L, 0L, 0L, 0L, 0L }, { 0L, 0L, 0L, 0L, 0L } };
    public static boolean enabled = true;
    public boolean dirty;
    public static Image background;
    private ModelRenderer menuLayer;
    protected ModelRenderer chqModel;
    public static Target[] enemies;
    protected static ShooterScreen player;
    public static int score;
    protected int offsetX2;
    protected int delay;
    public static int level;
    public int retries = 0;
    protected static ImageCache uiTree;
    private static boolean[] unlocked = { false, false, true, true };
    private static int[] cooldowns = { 0, 0, 0, 0 };
    private boolean pressedRight = false;
    private boolean pressedLeft = false;
    public static byte mode2;
    private static byte[] progressData;
    private MessageBox messageBox = null;
    private byte payType;
    private byte sentCount;
    private byte totalCount;
    private static String[] assetKeys;
    private int baseY = 18;
    private static int speakFrames;
    private static byte loopCount;
    private static boolean speakLeft;
    private int blinkTimer = 0;
    private int rmsIndex;
    public boolean rmsMode;
    private static final short[][] rmsTable;
    boolean verified;

    public final void onSmsResult(String key, String content, boolean success)
    {
        // Results are taken only while the purchase is waiting in mode 4 and are ignored in any
        // other mode.
        if (mode2 == 4)
        {
            if (success)
            {
                sentCount++;

                int index = -1;

                if (key.equals(assetKeys[0]))
                {
                    // The slot digit is read at a fixed position in the reply text, 16 for the
                    // first key and 17 for the second. A shorter or non-numeric reply throws here.
                    // A key matching neither leaves index at -1, and progressData[-1] throws when
                    // totalCount is above 1.
                    index = Integer.parseInt(content.substring(16, 17));
                }
                else if (key.equals(assetKeys[1]))
                {
                    index = Integer.parseInt(content.substring(17, 18));
                }

                // Progress only counts toward multi-message purchases. With totalCount of 1, which
                // updateSmsPoint always sets for pay types 0 to 4, this and the remaining-count
                // text are skipped.
                if (totalCount > 1 && sentCount < totalCount)
                {
                    progressData[index]++;
                }

                if (totalCount > 1 && sentCount < totalCount - 1)
                {
                    uiTree.child("smspoint").child("ta1").setColor(0xFEFEFE);
                    // The three values are the total, the messages sent modulo the total and the
                    // messages still needed. For example, with a total of 3 and 4 sent, that gives
                    // 3, 1 and 2.
                    uiTree.child("smspoint").child("ta1").setText(formatText(349,
                        new int[] { totalCount, progressData[index] % totalCount, totalCount - progressData[index] % totalCount }));
                }
                else
                {
                    uiTree.child("smspoint").child("ta1").setText("");
                }

                // A successful send is still reported as a failure (mode 3) unless checkPurchase
                // confirms it, and only then is the success screen (mode 2) shown.
                if (!checkPurchase())
                {
                    mode2 = 3;
                    return;
                }

                mode2 = 2;
            }
            else
            {
                mode2 = 3;
            }
        }
    }

    /**
     * The MessageBox is created and opened once, then reused. If the messaging class cannot be
     * loaded, this returns false and no purchase is requested. Each pay type maps to a code and a
     * count. Unknown types return true without sending.
     */
    private boolean showPurchaseDialog()
    {
        if (messageBox == null)
        {
            try
            {
                messageBox = new MessageBox(this);
                messageBox.open("sms://");
            }
            catch (ClassNotFoundException e)
            {
                return false;
            }
        }

        switch (payType)
        {
        case 0:
            return requestPurchase("01", 4, "\u6b63\u7248\u9a8c\u8bc1",
                    "\u6e38\u620f\u8bd5\u73a9\u7ed3\u675f\u3002\u5f00\u542f\u300a\u6218\u4e89\u5371\u673a-\u6cd5\u8001\u4e4b\u6012\u300b\u5b8c\u6574\u7248\uff0c\u5e76\u83b7\u5f975000\u91d1\u94b1\uff01");
        case 1:
            return requestPurchase("02", 2, "\u539f\u5730\u590d\u6d3b",
                    "\u662f\u5426\u8d2d\u4e70\u7279\u6b8a\u9053\u5177\u539f\u5730\u590d\u6d3b\uff0c\u53ef\u6062\u590d5\u70b9\u751f\u547d\u503c\u5e76\u572830\u79d2\u5185\u65e0\u654c\u548c\u65e0\u9650\u5b50\u5f39\u3002");
        case 2:
            return requestPurchase("03", 2, "\u8d2d\u4e70\u91d1\u94b1",
                    "\u91d1\u94b1\u4e0d\u8db3\uff1f\u53d1\u9001\u77ed\u4fe1\u7acb\u5373\u8170\u7f20\u4e07\u8d2f\uff01\u5c31\u53ef\u83b7\u5f9720000\u91d1\u94b1\u3002");
        case 3:
            return requestPurchase("04", 2, "\u8d2d\u4e70\u751f\u547d\u4e0a\u9650",
                    "\u8d2d\u4e70\u7279\u6b8a\u6280\u80fd\u589e\u52a0\u751f\u547d\u4e0a\u9650\uff0c\u5c31\u53ef\u589e\u52a0\u751f\u547d\u4e0a\u96505\u3002");
        case 4:
            return requestPurchase("05", 2, "\u4fee\u590d\u96f7\u8fbe",
                    "\u96f7\u8fbe\u4e0d\u5e78\u635f\u574f\uff0c\u6218\u6597\u96be\u5ea6\u5c06\u4f1a\u9661\u589e\uff0c\u6211\u4eec\u4e00\u5b9a\u4f1a\u5c06\u5176\u4fee\u590d\u3002");
        default:
            return true;
        }
    }

    public final boolean startPurchase(byte payType)
    {
        // This only records the type and enters mode 1. Sending starts later through beginVerify.
        mode2 = 1;
        this.payType = payType;
        return true;
    }

    public final void updateSmsPoint()
    {
        switch (payType)
        {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
            totalCount = 1;
            sentCount = 0;
            break;
        default:
            break;
        }

        if (totalCount > 1)
        {
            uiTree.child("smspoint").child("ta1").setColor(0xFEFEFE);
            uiTree.child("smspoint").child("ta1").setText(formatText(349,
                new int[] { totalCount, progressData[payType] % totalCount, totalCount - progressData[payType] % totalCount }));
            return;
        }

        uiTree.child("smspoint").child("ta1").setText("");
    }

    public final byte getSentCount()
    {
        return sentCount;
    }

    public final byte getTotalCount()
    {
        return totalCount;
    }

    protected final void paintState(Graphics g)
    {
        switch (mode2)
        {
        case 2:
            // The panel image is centred horizontally with (width - imageWidth) >> 1. Since the
            // shift binds looser than the minus, the whole difference is halved.
            g.drawImage(uiTree.getImage(45), screenWidth() - uiTree.getImage(45).getWidth() >> 1, 80, 20);
            g.setColor(0xFFFFFF);

            switch (payType)
            {
            case 0:
                // For pay type 0, while fewer messages have been sent than the total, the
                // partial-progress text is shown instead of the full success text.
                if (sentCount < totalCount)
                {
                    g.drawString(getText(22), screenWidth() - getFont().stringWidth(getText(22)) >> 1, 150, 20);
                    g.drawString("\u6e38\u620f\u5df2\u4fdd\u5b58\u3002", screenWidth() -
                            getFont().stringWidth("\u6e38\u620f\u5df2\u4fdd\u5b58\u3002") >> 1, 185, 20);
                    return;
                }

                g.drawString(getText(25), 150, 100, 20);
                g.drawString("\u6e38\u620f\u5df2\u4fdd\u5b58\u3002", 150 + getFont().stringWidth("\u6e38\u620f\u5df2\u4fdd\u5b58\u3002") + 20, 100, 20);
                g.drawString(getText(17), screenWidth() - getFont().stringWidth(getText(17)) >> 1, 150, 20);
                g.drawString(getText(26), screenWidth() - getFont().stringWidth(getText(26)) >> 1, 185, 20);
                return;

            case 1:
                g.drawString(getText(25), 150, 100, 20);
                g.drawString(getText(20), screenWidth() - getFont().stringWidth(getText(20)) >> 1, 150, 20);
                g.drawString("\u6e38\u620f\u5df2\u4fdd\u5b58\u3002", screenWidth() -
                        getFont().stringWidth("\u6e38\u620f\u5df2\u4fdd\u5b58\u3002") >> 1, 185, 20);
                return;

            case 2:
                g.drawString(getText(25), 150, 100, 20);
                g.drawString(getText(19), screenWidth() - getFont().stringWidth(getText(19)) >> 1, 180, 20);
                return;

            case 3:
                g.drawString(getText(25), 150, 100, 20);
                g.drawString("\u6e38\u620f\u5df2\u4fdd\u5b58", 170 + getFont().stringWidth(getText(25)), 100, 20);
                // This line inserts the new health limit (healthBonus + 5) into text 21, but
                // centres it using the width of the raw text 21.
                g.drawString(formatDialog(21, GameScreen.player.healthBonus + 5), screenWidth() -
                        getFont().stringWidth(getText(21)) >> 1, 150, 20);
                g.drawString(getText(28), screenWidth() - getFont().stringWidth(getText(28)) >> 1, 185, 20);
                return;

            case 4:
                g.drawString(getText(25), 150, 100, 20);
                g.drawString(getText(18), screenWidth() - getFont().stringWidth(getText(18)) >> 1, 180, 20);
                return;

            default:
                return;
            }

        case 3:
            g.drawImage(uiTree.getImage(45), screenWidth() - uiTree.getImage(45).getWidth() >> 1, 80, 20);
            g.setColor(0xFFFFFF);
            g.drawString(getText(23), screenWidth() - getFont().stringWidth(getText(23)) >> 1, 180, 20);
            return;

        case 4:
            g.drawImage(uiTree.getImage(45), screenWidth() - uiTree.getImage(45).getWidth() >> 1, 80, 20);
            g.setColor(0xFFFFFF);
            g.drawString(getText(24), screenWidth() - getFont().stringWidth(getText(24)) >> 1, 180, 20);
            return;

        default:
            break;
        }
    }

    protected final void beginVerify()
    {
        // The boolean result is ignored and only the verified flag decides the next mode: 4 waits
        // for onSmsResult, while 3 shows the failure text.
        showPurchaseDialog();// Start the SMS purchase.

        if (verified)
        {
            mode2 = 4;
            return;
        }

        mode2 = 3;
    }

    protected final void handleInput()
    {
        switch (mode2)
        {
        case 3:
            // From the failure screen, either the keys in mask 0x60000 or a tap in one of the two
            // bottom corner areas returns to mode 1.
            if (!isKeyPressed(0x60000)
                    && !isTapped(0, 260, 140, 100) && !isTapped(500, 260, 140, 100))
            {
                break;
            }

            mode2 = 1;
            break;

        default:
            break;
        }
    }

    public static void unlockStage(int index, boolean dirty)
    {
        unlocked[index] = true;
        // Stage index i maps to HUD element st(i + 13). Stage 0 also owns the gu4 gauge. The dirty
        // parameter is never read.
        uiTree.child("world").child("st" + (index + 13)).setVisible(true);

        if (index == 0)
        {
            uiTree.child("world").child("gu4").setVisible(true);
        }
    }

    public final void updateWorld()
    {
        // blinkTimer counts down only while the alert label is visible. When it reaches 0, the
        // alert is hidden and the timer is parked at -1, so this clearing runs once per message.
        if ((blinkTimer > 0) && uiTree.child("world").child("st38").isVisible())
        {
            blinkTimer--;
        }
        else if (blinkTimer == 0)
        {
            uiTree.child("world").child("st37").setVisible(false);
            uiTree.child("world").child("st38").setVisible(false);
            uiTree.child("world").child("st38").setText("");
            blinkTimer = -1;
        }

        for (int i = 0; i < 4; i++)
        {
            if (GameScreen.unlocked[i] && (GameScreen.cooldowns[i] > 0))
            {
                GameScreen.cooldowns[i]--;

                // While a stage cooldown runs, its icon is shown when the count mod 3 is 0 and
                // hidden when it is 2, so it blinks on a three-frame cycle until it ends at 0,
                // visible.
                if ((GameScreen.cooldowns[i] % 3) == 0)
                {
                    uiTree.child("world").child("st" + (i + 13)).setVisible(true);
                }
                else if ((GameScreen.cooldowns[i] % 3) == 2)
                {
                    uiTree.child("world").child("st" + (i + 13)).setVisible(false);
                }
            }
        }

        ((ProgressBar)uiTree.child("world").child("gu4")).setProgress((long)(Gun.selectedRange -
            Gun.selectedMode));
    }

    protected static void showSpeech(String text, byte speaker)
    {
        // The speaker argument is stored as loopCount. Speaker 1 shows the box at once with
        // speakFrames at 0, while any other value starts a five-frame portrait slide with the text
        // hidden.
        GameScreen.loopCount = speaker;

        if (speaker == 1)
        {
            GameScreen.speakFrames = 0;
            uiTree.child("speak").child("ta0").setVisible(true);
            uiTree.child("speak").child("st5").setVisible(true);
            uiTree.child("speak").child("st3").setOffset((short)500);
            uiTree.child("speak").child("st4").setOffset((short)0);
        }
        else
        {
            GameScreen.speakFrames = 5;
            uiTree.child("speak").child("ta0").setVisible(false);
            uiTree.child("speak").child("st5").setVisible(false);
            uiTree.child("speak").child("st3").setOffset((short)600);
            uiTree.child("speak").child("st4").setOffset((short)-100);
        }

        speakLeft = true;

        // The first two characters of the text pick the portrait, so the text must be at least two
        // characters long or substring throws.
        if (text.substring(0, 2).equals("\u82cd\u72fc")) // "Grey Wolf"
        {
            uiTree.child("speak").child("st3").setVisible(true);
            uiTree.child("speak").child("st4").setVisible(false);
            speakLeft = false;
        }
        else if (text.substring(0, 2).equals("\u871c\u96ea")) // "Honey Snow"
        {
            uiTree.child("speak").child("st3").setVisible(false);
            uiTree.child("speak").child("st4").setVisible(true);
            uiTree.child("speak").child("st4").setRange(0, 114);

            int index;

            if ((index = text.indexOf("#\u519b\u8854#")) != -1)
            {
                // Replace the rank placeholder with the player's rank name.
                text = text.substring(0, index) + GameScreen.rankName(GameScreen.ranks[10][GameScreen.player
                            .level2][0]) + text.substring(index + 4);
            }
        }
        else if (!text.substring(0, 2).equals("\u53cc\u5c3e") &&
                !text.substring(0, 2).equals("\u4e5d\u5c3e"))
        {
            if (text.substring(0, 2).equals("\uff1f\uff1f")) // "??"
            {
                // Unknown speaker: no portrait is shown.
                uiTree.child("speak").child("st3").setVisible(false);
                uiTree.child("speak").child("st4").setVisible(false);

                int index;

                if ((index = text.indexOf("#\u519b\u8854#")) != -1)
                {
                    // Replace the rank placeholder with the player's rank name.
                    text = text.substring(0, index) + GameScreen.rankName(GameScreen.ranks[10][GameScreen.player
                                .level2][0]) + text.substring(index + 4);
                }
            }
            else
            {
                uiTree.child("speak").child("st3").setVisible(false);
                uiTree.child("speak").child("st4").setVisible(true);
                uiTree.child("speak").child("st4").setRange(0, 50);
            }
        }
        else
        {
            uiTree.child("speak").child("st3").setVisible(false);
            uiTree.child("speak").child("st4").setVisible(true);
            uiTree.child("speak").child("st4").setRange(0, 53);
        }

        uiTree.child("speak").child("ta0").setColor(0xFFFFFF);
        // Clearing first makes setText treat the same string as new text.
        uiTree.child("speak").child("ta0").setText("");
        uiTree.child("speak").child("ta0").setText(text);

        //Ensure that the speech box is visible.
        uiTree.show("speak", true);
    }

    public static boolean updateSpeech()
    {
        if (GameScreen.speakFrames == 0)
        {
            return true;
        }

        // Slide the speaker's portrait in.
        if (GameScreen.speakLeft)
        {
            // Each frame moves the portrait 30 pixels. Over five frames st4 goes from -100 toward
            // 0 and st3 from 600 toward 500, and the last frame snaps both into place.
            uiTree.child("speak").child("st4").setOffset((short)(-100 + ((5 - GameScreen.speakFrames) * 30)));
        }
        else
        {
            uiTree.child("speak").child("st3").setOffset((short)(600 - ((5 - GameScreen.speakFrames) * 30)));
        }

        if (--GameScreen.speakFrames <= 0)
        {
            uiTree.child("speak").child("st3").setOffset((short)500);
            uiTree.child("speak").child("st4").setOffset((short)0);
            uiTree.child("speak").child("ta0").setVisible(true);
            uiTree.child("speak").child("st5").setVisible(true);
        }

        return false;
    }

    protected static boolean isSpeechFinished()
    {
        // If the typing position has run past the text length plus margin, it is clamped back and
        // one more frame is reported as unfinished.
        if (((Sprite)uiTree.child("speak").child("ta0")).getPosition() >
                (((Sprite)uiTree.child("speak").child("ta0")).getLength() +
                    ((Sprite)uiTree.child("speak").child("ta0")).getMargin()))
        {
            ((Sprite)uiTree.child("speak").child("ta0")).setPosition(((Sprite)uiTree.child("speak").child("ta0")).getLength() +
                ((Sprite)uiTree.child("speak").child("ta0")).getMargin());
            return false;
        }

        return true;
    }

    protected static void showMessage(int x, String text)
    {
        uiTree.child("screen").child("ta0").setColor(0xFEFEFE);
        uiTree.child("screen").child("ta0").setText("");
        uiTree.child("screen").child("ta0").setWrappedText(text);
        uiTree.child("screen").child("st3").setRange(0, x);

        //Ensure that the message box is visible.
        uiTree.show("screen", true);
    }

    protected final void showWorldMessage(String text)
    {
        // Show the alert message.
        uiTree.child("world").child("st37").setVisible(true);
        uiTree.child("world").child("st38").setVisible(true);
        uiTree.child("world").child("st38").setColor(0xFFFFFF);
        uiTree.child("world").child("st38").setLabel(text);
        // The alert stays for five updateWorld frames while visible.
        blinkTimer = 5;
    }

    protected static void hideWorldStars()
    {
        for (int i = 24; i <= 26; i++)
        {
            uiTree.child("world").child("st" + i).setVisible(false);
        }

        uiTree.child("world").child("gu3").setVisible(false);
        uiTree.child("world").child("st37").setVisible(false);
        uiTree.child("world").child("st38").setVisible(false);
    }

    protected final void showWorld()
    {
        uiTree.show("world", true);

        for (int i = 0; i < 5; i++)
        {
            // Ammo icons st27 to st31 are only hidden here, never shown, so slots still on
            // cooldown keep their current visibility.
            if (GameScreen.player.ammoCooldowns[i] <= 0)
            {
                uiTree.child("world").child("st" + (i + 27)).setVisible(false);
            }
        }

        hideWorldStars();

        for (int i = 33; i <= 36; i++)
        {
            uiTree.child("world").child("st" + i).setVisible(false);
        }

        ShooterScreen.updateCountHud();
        ((ProgressBar)uiTree.child("world").child("gu4")).setMode((byte)2);
        ((ProgressBar)uiTree.child("world").child("gu4")).setMax((long)Gun.selectedRange);

        for (int i = 0; i < 4; i++)
        {
            uiTree.child("world").child("st" + (i + 13)).setVisible(GameScreen.unlocked[i]);

            if (i == 0)
            {
                uiTree.child("world").child("gu4").setVisible(GameScreen.unlocked[0]);
            }
        }

        GameScreen.player.updateWeaponHud();
        GameScreen.player.updateAmmoHud();
    }

    public final void setRmsMode(boolean enabled)
    {
        if (enabled)
        {
            // Move the panels off screen for the slide-in transition.
            uiTree.child("rms").child("st2").setOffset((short)(-uiTree.child("rms").child("st2").getWidth()));
            uiTree.child("rms").child("st3").setOffset(screenWidth());
            // This reads the alpha of st2 as the vertical offset for st8, not a height, so
            // changing st2's alpha also shifts where st8 starts.
            uiTree.child("rms").child("st8").setOffsetY((short)(-uiTree.child("rms").child("st2").getAlpha()));
            uiTree.child("rms").child("st4").setOffset((short)(-uiTree.child("rms").child("st4").getWidth()));
            uiTree.child("rms").child("st5").setOffset((short)(-uiTree.child("rms").child("st5").getWidth()));
            uiTree.child("rms").child("st6").setOffset((short)(-uiTree.child("rms").child("st6").getWidth()));
            uiTree.child("rms").child("st7").setVisible(false);
            uiTree.child("rms").child("st1").setVisible(false);
            uiTree.child("rms").child("ta0").setVisible(false);
            rmsIndex = 0;
        }
        else
        {
            // Starting the slide-out at the table length makes the first advanceRms call hide the
            // contents before any panel moves.
            rmsIndex = GameScreen.rmsTable.length;
        }

        rmsMode = enabled;
    }

    public final boolean advanceRms()
    {
        if (rmsMode)
        {
            // rmsIndex runs one past the table length on the way in: the step at rmsIndex ==
            // length snaps the panels to their final places, the next increment makes it length +
            // 1, and only then does this return true, so the slide-in takes length + 2 calls in
            // all.
            if (rmsIndex > GameScreen.rmsTable.length) // Slide-in finished.
            {
                return true;
            }

            if (rmsIndex == GameScreen.rmsTable.length)
            {
                // Place the panels at their final positions and show their contents.
                uiTree.child("rms").child("st2").setOffset((short)0);
                uiTree.child("rms").child("st3").setOffset((short)(screenWidth() -
                        uiTree.child("rms").child("st3").getWidth()));
                uiTree.child("rms").child("st8").setOffsetY((short)0);
                uiTree.child("rms").child("st7").setVisible(true);
                uiTree.child("rms").child("st1").setVisible(true);
                uiTree.child("rms").child("ta0").setVisible(true);

                if (dirty)
                {
                    selectArchive(legacySlot);
                }
                else
                {
                    selectArchive(saveSlot);
                }
            }
            else
            {
                uiTree.child("rms").child("st2").setOffset(GameScreen.rmsTable[rmsIndex][0]);
                uiTree.child("rms").child("st3").setOffset(GameScreen.rmsTable[rmsIndex][1]);
                uiTree.child("rms").child("st8").setOffsetY(GameScreen.rmsTable[rmsIndex][2]);
                uiTree.child("rms").child("st4").setOffset(GameScreen.rmsTable[rmsIndex][3]);
                uiTree.child("rms").child("st5").setOffset(GameScreen.rmsTable[rmsIndex][4]);
                uiTree.child("rms").child("st6").setOffset(GameScreen.rmsTable[rmsIndex][5]);

                // The chosen slot's panel gets the same table offset plus 50, so it stands out
                // from the other slots. Slot values other than 0 to 2 would point at a panel
                // outside st4 to st6 and at a row entry past index 5.
                if (dirty)
                {
                    uiTree.child("rms").child("st" + (4 +
                            legacySlot)).setOffset((short)(GameScreen.rmsTable[rmsIndex][3 +
                            legacySlot] + 50));
                }
                else
                {
                    uiTree.child("rms").child("st" + (4 +
                            saveSlot)).setOffset((short)(GameScreen.rmsTable[rmsIndex][3 +
                            saveSlot] + 50));
                }
            }

            rmsIndex++;
        }
        else
        {
            // On the way out rmsIndex counts down from length: first the contents are hidden, then
            // the rows are replayed in reverse, and this branch ends the slide-out only once
            // rmsIndex has gone below zero. Row 5 is the parking position, so rmsTable must hold
            // at least six rows and each row at least six entries.
            if (rmsIndex < 0) // Slide-out finished.
            {
                uiTree.child("rms").child("st2").setOffset(GameScreen.rmsTable[5][0]);
                uiTree.child("rms").child("st3").setOffset(GameScreen.rmsTable[5][1]);
                uiTree.child("rms").child("st8").setOffsetY(GameScreen.rmsTable[5][2]);
                uiTree.child("rms").child("st4").setOffset(GameScreen.rmsTable[5][3]);
                uiTree.child("rms").child("st5").setOffset(GameScreen.rmsTable[5][4]);
                uiTree.child("rms").child("st6").setOffset(GameScreen.rmsTable[5][5]);

                uiTree.show("rms", false);

                return true;
            }

            if (rmsIndex == GameScreen.rmsTable.length)
            {
                // Hide the panel contents before sliding out.
                uiTree.child("rms").child("st7").setVisible(false);
                uiTree.child("rms").child("st1").setVisible(false);
                uiTree.child("rms").child("ta0").setVisible(false);
            }
            else
            {
                uiTree.child("rms").child("st2").setOffset(GameScreen.rmsTable[rmsIndex][0]);
                uiTree.child("rms").child("st3").setOffset(GameScreen.rmsTable[rmsIndex][1]);
                uiTree.child("rms").child("st8").setOffsetY(GameScreen.rmsTable[rmsIndex][2]);
                uiTree.child("rms").child("st4").setOffset(GameScreen.rmsTable[rmsIndex][3]);
                uiTree.child("rms").child("st5").setOffset(GameScreen.rmsTable[rmsIndex][4]);
                uiTree.child("rms").child("st6").setOffset(GameScreen.rmsTable[rmsIndex][5]);

                if (dirty)
                {
                    uiTree.child("rms").child("st" + (4 +
                            legacySlot)).setOffset((short)(GameScreen.rmsTable[rmsIndex][3 +
                            legacySlot] + 50));
                }
                else
                {
                    uiTree.child("rms").child("st" + (4 +
                            saveSlot)).setOffset((short)(GameScreen.rmsTable[rmsIndex][3 +
                            saveSlot] + 50));
                }
            }

            rmsIndex--;
        }

        return false;
    }
}

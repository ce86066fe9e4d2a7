package game;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.World;
import unnamed.ProgressBar;

public abstract class GameScreen extends unnamed.Assets implements unnamed.Callback {

        private static String dialogText = "";
        public static World scene = null;
        private static Timer timer;
        private static TimerTask timerTask;
        public static int count = 0;
        public static int counter = 0;
        public static int helpStage = 0;
        private static boolean active;
        protected static Image helpImage;
        private static int[][] buttonPositions = new int[][]{{289, 121}, {357, 179}, {213, 150}};
        public static boolean enabled = true;
        public boolean dirty;
        private static Image backgroundImage;
        protected static ShooterScreen player;
        public static short deckTimer = 0;
        public static int eventCounter = 0;
        protected static int chapter;
        protected static int cellIndex;
        protected static int phase;
        protected static int baseDamage;
        protected static int ammo;
        public static int score;
        public static int cameraAngle;
        protected int offsetX2;
        protected byte gunType;
        protected int gunIndex;
        protected int gunTimer;
        public byte hudState;
        protected static unnamed.ImageCache uiTree;
        private static int cycles = 0;
        private static int[] counters = new int[41];
        private static Vector eventQueue = new Vector();
        protected static boolean[] achieved = new boolean[58];
        protected static Vector cachedImages = new Vector();
        public byte lastSelected2 = -1;
        /**
         * Type of the dialog currently shown; -1 when none is shown.
         */
        public static byte chunkIndex;
        private String message;
        protected boolean yesSelected = false;
        private byte lives = 5;
        // Result of the last closed dialog: 0 confirmed, 1 declined.
        protected byte fileIndex = -1;
        protected byte offset = 0;

        /**
         * Pressing the key or touching the corner area moves helpStage from any value up to 32 on
         * to 33. This method returns true only once helpStage is above 35, and it never sets such
         * a value itself.
         */
        public final boolean shouldExit() {
            updateInput();
            if (helpStage == 32 || (helpStage <= 32 && (this.isKeyPressed(262144) || isPointerIn(570, 315, 70, 45)))) {
                helpStage = 33;
            } else if (helpStage > 35) {
                return true;
            }
            return false;
        }

        /**
         * Must be paired with stopSession. The timer and task are created only when one of them is
         * null, and a TimerTask that was already scheduled cannot be scheduled again.
         */
        public static void startSession() {
            dialogText = null;
            dialogText = loadDialogText();
            count = 0;
            helpStage = 0;
            active = true;

            if (timer == null || timerTask == null) {
                timer = new Timer();
                timerTask = new SessionTimerTask();
            }

            // First run after 10 ms, then every 100 ms.
            timer.schedule(timerTask, 10, 100);
            if (scene != null) {
                // Children are always removed from index 0 until none are left, so the shifting
                // indices never skip a node.
                while (scene.getChildCount() > 0) {
                    scene.removeChild(scene.getChild(0));
                }
            }
            System.gc();
        }

        /**
         * Only valid after startSession, because both the task and the timer are dereferenced
         * here. Nulling them makes the next startSession build a fresh pair.
         */
        public static void stopSession() {
            count = 400;
            timerTask.cancel();
            timerTask = null;
            timer.cancel();
            timer = null;
            System.gc();
            active = false;
        }

        /**
         * Opens dialog type t, or closes every dialog when t is -1. lives is reused as a frame
         * counter: types 0, 2, 5, 8, 9 and 11 wait 5 frames before taking input, type 3 closes by
         * itself after 20 frames, and types 1, 10 and 12 cycle it 0 to 3 to blink the cursor.
         */
        public final void setScreen(byte t, String messasge) {
            this.message = messasge;
            this.chunkIndex = t;
            // This clears the result, so callers closing a dialog must set fileIndex after calling
            // setScreen(-1), as updateScreen does.
            fileIndex = -1;
            switch (this.chunkIndex) {
                case -1:
                    uiTree.setPanelVisible("msg", false);
                    uiTree.setPanelVisible("blood", false);
                    uiTree.setPanelVisible("map", false);
                    uiTree.setPanelVisible("msgready", false);
                    break;
                case 12:
                    // Yes is preselected, so the cursor starts at x = 165.
                    yesSelected = true;
                    lives = 0;
                    uiTree.setPanelVisible("msgready", true);
                    uiTree.getPanel("msgready").getElement("st1").setEffect((byte) 2);
                    uiTree.getPanel("msgready").getElement("st1").setDuration(100);
                    uiTree.getPanel("msgready").getElement("st1").startEffect();

                    uiTree.getPanel("msgready").getElement("ta0").setColor(0x66ffff);
                    uiTree.getPanel("msgready").getElement("st2").setColor(0x66ffff);
                    uiTree.getPanel("msgready").getElement("st3").setColor(0x66ffff);

                    if (!yesSelected) {
                        uiTree.getPanel("msgready").getElement("st4").setX((short) 402); //否
                    } else {
                        uiTree.getPanel("msgready").getElement("st4").setX((short) 165); //是
                    }

                    for (int i = 2; i < 5; ++i) {
                        uiTree.getPanel("msgready").getElement(new StringBuffer().append("st").append(i).toString()).setVisible(false);
                    }
                    uiTree.getPanel("msgready").getElement("ta0").setVisible(false);
                    break;
                case 0:
                    lives = 5;
                    uiTree.setPanelVisible("msg", true);
                    uiTree.getPanel("msg").getElement("st1").setEffect((byte) 2);
                    uiTree.getPanel("msg").getElement("st1").setDuration(100);
                    uiTree.getPanel("msg").getElement("st1").startEffect();
                    uiTree.getPanel("msg").getElement("ta0").setColor(0x66ffff);
                    uiTree.getPanel("msg").getElement("st2").setColor(0x66ffff);
                    uiTree.getPanel("msg").getElement("st2").setText(GameScreen.getText(17));
                    uiTree.getPanel("msg").getElement("ta0").setText(this.message);
                    break;

                case 2:
                case 8:
                    lives = 5;
                    uiTree.setPanelVisible("msg", true);
                    uiTree.getPanel("msg").getElement("st1").setEffect((byte) 2);
                    uiTree.getPanel("msg").getElement("st1").setDuration(100);
                    uiTree.getPanel("msg").getElement("st1").startEffect();
                    uiTree.getPanel("msg").getElement("ta0").setColor(0x66ffff);

                    uiTree.getPanel("msg").getElement("ta0").setText(this.message);
                    break;
                case 3:
                    lives = 20;
                    break;

                case 4: //关卡选中模式
                    uiTree.getPanel("world").getElement("st18").setVisible(false);
                    uiTree.getPanel("map").getElement("st6").setColor(14343132);
                    if (GameScreen.chapter == 0) {
                        uiTree.getPanel("map").getElement("st2").setImageFrame(0, 163);
                        if (player.progress > 1) {
                            uiTree.getPanel("map").getElement("st3").setX((short) 171);
                            uiTree.getPanel("map").getElement("st3").setY((short) 96);
                        } else {
                            uiTree.getPanel("map").getElement("st3").setX((short) 388);
                            uiTree.getPanel("map").getElement("st3").setY((short) 100);
                        }
                        // Per chapter, the marker element is hidden once column 9 of the current
                        // cell passes the chapter's threshold. That threshold is 2 in chapter 0
                        // and 1 in chapters 1 and 2; later chapters hide all markers.
                        if (GameScreen.gameData[0][GameScreen.cellIndex][9] > 2) {
                            uiTree.getPanel("map").getElement("st7").setVisible(false);
                        } else {
                            uiTree.getPanel("map").getElement("st7").setVisible(true);
                        }
                        uiTree.getPanel("map").getElement("st9").setVisible(false);
                        uiTree.getPanel("map").getElement("st8").setVisible(false);
                    } else if (GameScreen.chapter == 1) {
                        uiTree.getPanel("map").getElement("st2").setImageFrame(0, 164);
                        if (player.progress == 0) {
                            uiTree.getPanel("map").getElement("st3").setX((short) 423);
                            uiTree.getPanel("map").getElement("st3").setY((short) 100);
                        } else {
                            uiTree.getPanel("map").getElement("st3").setX((short) 198);
                            uiTree.getPanel("map").getElement("st3").setY((short) 100);
                        }
                        if (GameScreen.gameData[0][GameScreen.cellIndex][9] > 1) {
                            uiTree.getPanel("map").getElement("st8").setVisible(false);
                        } else {
                            uiTree.getPanel("map").getElement("st8").setVisible(true);
                        }
                        uiTree.getPanel("map").getElement("st9").setVisible(false);
                        uiTree.getPanel("map").getElement("st7").setVisible(false);
                    } else if (GameScreen.chapter == 2) {
                        uiTree.getPanel("map").getElement("st2").setImageFrame(0, 165);
                        if (player.progress > 0) {
                            uiTree.getPanel("map").getElement("st3").setX((short) 443);
                            uiTree.getPanel("map").getElement("st3").setY((short) 97);
                        } else {
                            uiTree.getPanel("map").getElement("st3").setX((short) 232);
                            uiTree.getPanel("map").getElement("st3").setY((short) 63);
                        }
                        if (GameScreen.gameData[0][GameScreen.cellIndex][9] > 1) {
                            uiTree.getPanel("map").getElement("st9").setVisible(false);
                        } else {
                            uiTree.getPanel("map").getElement("st9").setVisible(true);
                        }
                        uiTree.getPanel("map").getElement("st7").setVisible(false);
                        uiTree.getPanel("map").getElement("st8").setVisible(false);
                    } else {
                        uiTree.getPanel("map").getElement("st2").setImageFrame(0, 166);
                        uiTree.getPanel("map").getElement("st3").setX((short) 315);
                        uiTree.getPanel("map").getElement("st3").setY((short) 99);
                        uiTree.getPanel("map").getElement("st7").setVisible(false);
                        uiTree.getPanel("map").getElement("st8").setVisible(false);
                        uiTree.getPanel("map").getElement("st9").setVisible(false);
                    }
                    uiTree.setPanelVisible("map", true);
                    break;

                case 1:
                case 10:
                    lives = 0;
                    yesSelected = true;
                    uiTree.setPanelVisible("msg", true);
                    uiTree.getPanel("msg").getElement("st1").setEffect((byte) 2);
                    uiTree.getPanel("msg").getElement("st1").setDuration(100);
                    uiTree.getPanel("msg").getElement("st1").startEffect();
                    uiTree.getPanel("msg").getElement("ta0").setColor(0x66ffff);

                    uiTree.getPanel("msg").getElement("st3").setColor(0x66ffff);
                    uiTree.getPanel("msg").getElement("st4").setColor(0x66ffff);

                    uiTree.getPanel("msg").getElement("ta0").setText(this.message);

                    if (!yesSelected) {
                        uiTree.getPanel("msg").getElement("st5").setX((short) 426); //否
                    } else {
                        uiTree.getPanel("msg").getElement("st5").setX((short) 165); //是
                    }
                    break;
                case 5:
                case 9:
                case 11:
                    lives = 5;
                    uiTree.setPanelVisible("msg", true);
                    uiTree.getPanel("msg").getElement("st1").setEffect((byte) 2);
                    uiTree.getPanel("msg").getElement("st1").setDuration(100);
                    uiTree.getPanel("msg").getElement("st1").startEffect();
                    uiTree.getPanel("msg").getElement("ta0").setColor(0x66ffff);
                    uiTree.getPanel("msg").getElement("st2").setColor(0x66ffff);
                    uiTree.getPanel("msg").getElement("st2").setText(GameScreen.getText(0x0153));
                    uiTree.getPanel("msg").getElement("ta0").setText(this.message);
                    break;
                case 7:
                    uiTree.setPanelVisible("blood", true);
                    uiTree.getPanel("blood").getElement("st1").setEffect((byte) 2);
                    uiTree.getPanel("blood").getElement("st1").setDuration(100);
                    uiTree.getPanel("blood").getElement("st1").startEffect();
                    uiTree.getPanel("blood").getElement("st2").setColor(0x66ffff);
                    uiTree.getPanel("blood").getElement("st5").setColor(0x66ffff);
                    uiTree.getPanel("blood").getElement("st5").setText(formatText(0x67, player.burstCount));
                    // The ready-panel button is moved and its frame swapped while this dialog is
                    // open. Both are restored when the dialog closes in updateScreen.
                    uiTree.getPanel("ready").getElement("st10").setX((short) 580);
                    uiTree.getPanel("ready").getElement("st10").setImageFrame(0, 144);
                    uiTree.getPanel("ready").getElement("st11").setNumberText(25, new StringBuffer().append("/").append(player.score).toString(), 8, 15);
                    uiTree.getPanel("blood").getElement("st3").setColor(0x66ffff);
                    uiTree.getPanel("blood").getElement("st3").setText(new StringBuffer().append((int) player.getHealth((byte) 0)).append("/").append(player.getMaxHealth()).toString());

                    ((ProgressBar) (uiTree.getPanel("blood").getElement("gu0"))).setMaxValue((long) player.getMaxHealth());
                    ((ProgressBar) (uiTree.getPanel("blood").getElement("gu0"))).setValue((long) player.getHealth((byte) 0));

                    // The labels and bar start hidden, and updateScreen shows them on the next
                    // frame.
                    for (int i = 1; i < 6; ++i) {
                        uiTree.getPanel("blood").getElement(new StringBuffer().append("st").append(i).toString()).setVisible(false);
                    }
                    uiTree.getPanel("blood").getElement("gu0").setVisible(false);
                    break;

            }

            // This runs for every type, including -1, so the message labels always start hidden.
            // updateScreen shows them once the frame countdown allows.
            for (int i = 2; i <= 5; ++i) {
                uiTree.getPanel("msg").getElement(new StringBuffer().append("st").append(i).toString()).setVisible(false);
            }
            uiTree.getPanel("msg").getElement("ta0").setVisible(false);

        }

        /**
         * Call once per frame while a dialog is open. The result is left in fileIndex: 0 means
         * confirmed and 1 means declined.
         */
        public final void updateScreen() {
            switch (this.chunkIndex) {
                case 12:
                    uiTree.getPanel("msgready").getElement("ta0").setVisible(true);
                    uiTree.getPanel("msgready").getElement("st2").setVisible(true);
                    uiTree.getPanel("msgready").getElement("st3").setVisible(true);
                    uiTree.getPanel("msgready").getElement("st4").setVisible(true);

                    // The cursor shows the bright colour for two frames and the dim one for two,
                    // because lives cycles 0 to 3.
                    if (lives % 4 < 2) {
                        uiTree.getPanel("msgready").getElement("st4").setRgb((short) 0, (short) 201, (short) 255);
                    } else {
                        uiTree.getPanel("msgready").getElement("st4").setRgb((short) 0, (short) 141, (short) 179);
                    }
                    if (lives < 3) {
                        ++lives;
                    } else {
                        lives = 0;
                    }

                    // The first tap on a button only moves the cursor there. A second tap on the
                    // button already selected closes the dialog with that answer.
                    if (isPointerIn(165, 200, 76, 45)) {
                        if (yesSelected) {
                            setScreen((byte) -1, null);
                            fileIndex = 0;
                        }
                        yesSelected = true;
                        uiTree.getPanel("msgready").getElement("st4").setX((short) 165);
                    } else if (isPointerIn(402, 200, 76, 45)) {
                        if (!yesSelected) {
                            setScreen((byte) -1, null);
                            fileIndex = 1;
                        }
                        yesSelected = false;
                        uiTree.getPanel("msgready").getElement("st4").setX((short) 402);
                    }

                    // This key toggles the cursor between yes and no. Confirming takes effect only
                    // while yes is selected; the other key declines from either position.
                    if (this.isKeyPressed(49232)) {
                        if (yesSelected) {
                            yesSelected = false;
                            uiTree.getPanel("msgready").getElement("st4").setX((short) 402);
                        } else {
                            yesSelected = true;
                            uiTree.getPanel("msgready").getElement("st4").setX((short) 165);
                        }
                    } else if (this.isKeyPressed(196640) && yesSelected) {
                        setScreen((byte) -1, null);
                        fileIndex = 0;
                    } else if (this.isKeyPressed(458784)) {
                        setScreen((byte) -1, null);
                        fileIndex = 1;
                    }
                    break;
                case -1:
                    break;
                case 7:
                    for (int i = 1; i < 6; ++i) {
                        uiTree.getPanel("blood").getElement(new StringBuffer().append("st").append(i).toString()).setVisible(true);
                    }
                    uiTree.getPanel("blood").getElement("gu0").setVisible(true);

                    if (this.isKeyPressed(196640) || isPointerIn(0, 330, 70, 30)) {
                        setScreen((byte) -1, null);
                        fileIndex = 0;

                        uiTree.getPanel("ready").getElement("st10").setX((short) 554);
                        uiTree.getPanel("ready").getElement("st10").setImageFrame(0, 135);
                    } else if (this.isKeyPressed(262144) || isPointerIn(570, 330, 70, 30)) {
                        setScreen((byte) -1, null);
                        fileIndex = 1;
                        uiTree.getPanel("ready").getElement("st10").setX((short) 554);
                        uiTree.getPanel("ready").getElement("st10").setImageFrame(0, 135);
                    }
                    break;
                case 0:
                    uiTree.getPanel("msg").getElement("ta0").setVisible(true);
                    // The prompt and confirm input appear only after the 5-frame countdown, so an
                    // input still held from before does not close the dialog at once.
                    if (lives <= 0) {
                        uiTree.getPanel("msg").getElement("st2").setVisible(true);

                        if (this.isKeyPressed(1) || this.isPointerIn(240, 200, 160, 45)) {
                            setScreen((byte) -1, null);
                            fileIndex = 0;
                            break;
                        }
                        break;
                    }
                    --lives;
                    break;

                case 1:
                case 10:
                    uiTree.getPanel("msg").getElement("ta0").setVisible(true);

                    uiTree.getPanel("msg").getElement("st3").setVisible(true);
                    uiTree.getPanel("msg").getElement("st4").setVisible(true);
                    uiTree.getPanel("msg").getElement("st5").setVisible(true);

                    if (lives % 4 < 2) {
                        uiTree.getPanel("msg").getElement("st5").setRgb((short) 0, (short) 201, (short) 255);
                    } else {
                        uiTree.getPanel("msg").getElement("st5").setRgb((short) 0, (short) 141, (short) 179);
                    }
                    if (lives < 3) {
                        ++lives;
                    } else {
                        lives = 0;
                    }

                    if ((isPointerIn(165, 200, 50, 45))) { //确定
                        if (yesSelected) {
                            setScreen((byte) -1, null);
                            fileIndex = 0;
                        }
                        yesSelected = true;
                        uiTree.getPanel("msg").getElement("st5").setX((short) 165);
                    } else if (isPointerIn(426, 200, 50, 45)) { //取消
                        if (!yesSelected) {
                            setScreen((byte) -1, null);
                            fileIndex = 1;
                        }
                        yesSelected = false;
                        uiTree.getPanel("msg").getElement("st5").setX((short) 426);
                    }

                    if (this.isKeyPressed(49232)) {
                        if (yesSelected) {
                            yesSelected = false;
                            uiTree.getPanel("msg").getElement("st5").setX((short) 426);
                        } else {
                            yesSelected = true;
                            uiTree.getPanel("msg").getElement("st5").setX((short) 165);
                        }
                    } else if ((this.isKeyPressed(196640) || isPointerIn(165, 200, 50, 45)) && yesSelected) {
                        setScreen((byte) -1, null);
                        fileIndex = 0;
                    } else if (this.isKeyPressed(458784) || isPointerIn(426, 200, 50, 45)) {
                        setScreen((byte) -1, null);
                        fileIndex = 1;
                    }
                    break;

                case 2:
                    uiTree.getPanel("msg").getElement("ta0").setVisible(true);
                    if (lives <= 0) {
                        // The save happens only after the countdown, and then the dialog is
                        // replaced by a type 5 notice with a fixed message.
                        this.saveGameState();
                        setScreen((byte) 5, "\u5b58\u6863\u6210\u529f");
                    } else {
                        --lives;
                    }
                    break;
                case 3:
                    // Type 3 ignores input and closes with result 0 once its 20 frames have run
                    // out.
                    if (lives <= 0) {
                        setScreen((byte) -1, null);
                        fileIndex = 0;
                    } else {
                        --lives;
                    }
                    break;
                case 4: //关卡地图选择
                    if (!isKeyPressed(1) && !isPointerIn(120, 280, 400, 80)) {
                        break;
                    }
                    // Status visibility is refreshed after the map closes, so it sees the dialog
                    // as already gone.
                    setScreen((byte) -1, null);
                    fileIndex = 0;
                    this.updateStatusVisibility();
                    break;

                case 5:
                case 9:
                case 11:
                    uiTree.getPanel("msg").getElement("ta0").setVisible(true);
                    if (lives <= 0) {
                        uiTree.getPanel("msg").getElement("st2").setVisible(true);

                        if ((this.isKeyPressed(65568))) {
                            setScreen((byte) -1, null);
                            fileIndex = 0;
                            break;
                        }
                        if (this.isPointerIn(240, 200, 160, 45)) {
                            setScreen((byte) -1, null);
                            fileIndex = 0;
                            break;
                        }
                        break;
                    }
                    --lives;

                    break;

                case 8:
                    uiTree.getPanel("msg").getElement("ta0").setVisible(true);
                    break;
            }
        }

        /**
         * The cycle count stops at 999. The score is saved on every call, even once the cap is
         * reached.
         */
        public static void advanceCycle() {
            if (cycles < 999) {
                ++cycles;
            }
            GameScreen.saveScore();
        }

        /**
         * Only a new maximum is stored. Because of the else-if, a single record can unlock at most
         * one of the two achievements: a first record of 60 unlocks 0x20, and 0x21 waits for a
         * later record.
         */
        public static void recordDistance(int dist) {
            if (dist > counters[8]) {
                counters[8] = dist;
                if (counters[8] >= 10 && !achieved[0x0020]) {
                    unlockAchievement((byte) 0x0020);
                } else if (counters[8] >= 50 && !achieved[0x0021]) {
                    unlockAchievement((byte) 0x0021);
                }
            }
        }

        /**
         * The guard tests the value already stored, not the new score.
         */
        public static void setScore(int score) {
            if (counters[2] <= 99999) {
                counters[2] = score;
            }
        }

        /**
         * idx must be between 0 and 40. Counters stop at 99999, and counter 1 is kept at no more
         * than 14.
         */
        public static void incrementStat(byte idx) {
            if (counters[idx] < 99999) {
                ++counters[idx];
                if (counters[1] > 14) {
                    counters[1] = 14;
                }
            }

            if (idx == 40 && counters[idx] >= 100 && !achieved[0x001f]) {
                unlockAchievement((byte) 0x001f);
            } else if (idx > 8 && counters[idx] >= 100 && !achieved[idx - 8 - 1]) {
                unlockAchievement((byte) (idx - 8 - 1));
            } else if (idx == 4) {
                // These checks use exact equality. They fire only on the call that reaches the
                // value, and counting is by one.
                if (counters[idx] == 10 && !achieved[0x0025]) {
                    unlockAchievement((byte) 0x0025);
                } else if (counters[idx] == 500 && !achieved[0x0026]) {
                    unlockAchievement((byte) 0x0026);
                } else if (counters[idx] == 1000 && !achieved[0x0027]) {
                    unlockAchievement((byte) 0x0027);
                }
            } else if (idx == 5) {
                if (counters[idx] == 10 && !achieved[0x0022]) {
                    unlockAchievement((byte) 0x0022);
                } else if (counters[idx] == 100 && !achieved[0x0023]) {
                    unlockAchievement((byte) 0x0023);
                } else if (counters[idx] == 500 && !achieved[0x0024]) {
                    unlockAchievement((byte) 0x0024);
                }
            }
        }

        /**
         * Each achievement is queued at most once, because the flag is set before the popup entry
         * is added.
         */
        public static void unlockAchievement(byte type) {
            if (achieved[type]) {
                return;
            }
            achieved[type] = true;
            // The entry is {achievement index, frames left}, starting at 30 to match
            // showAchievementPopup.
            int[] popup = new int[]{type, 30};
            cachedImages.addElement(popup);
        }

        /**
         * Plays the head of the achievement queue over 31 frames, with popup[1] counting down from
         * 30. Frames 30 to 28 slide the banner in and frame 27 sets the title. Frames 3 to 1 slide
         * it out, and frame 0 hides it and dequeues the entry. Call once per frame; it returns at
         * once when nothing is queued.
         */
        public static void showAchievementPopup() {
            if (cachedImages.isEmpty()) {
                return;
            }
            int[] popup = (int[]) cachedImages.firstElement();
            if (popup[1] == 30) {
                uiTree.getPanel("msgsuc").getElement("st1").setColor(0x00ffff00);
                uiTree.getPanel("msgsuc").getElement("st1").setText("");

                uiTree.getPanel("msgsuc").getElement("st0").setY((short) 310);
                uiTree.setPanelVisible("msgsuc", true);
            } else if (popup[1] == 29) {
                uiTree.getPanel("msgsuc").getElement("st0").setY((short) 270);
            } else if (popup[1] == 28) {
                uiTree.getPanel("msgsuc").getElement("st0").setY((short) 260);
            } else if (popup[1] == 27) {
                uiTree.getPanel("msgsuc").getElement("st0").setY((short) 239);
                uiTree.getPanel("msgsuc").getElement("st1").setText(GameScreen.getText(GameScreen.gameData[13][popup[0]][0]));
            } else if (popup[1] == 3) {
                uiTree.getPanel("msgsuc").getElement("st1").setText("");
                uiTree.getPanel("msgsuc").getElement("st0").setY((short) 260);
            } else if (popup[1] == 2) {
                uiTree.getPanel("msgsuc").getElement("st0").setY((short) 270);
            } else if (popup[1] == 1) {
                uiTree.getPanel("msgsuc").getElement("st0").setY((short) 310);
            } else if (popup[1] == 0) {
                uiTree.setPanelVisible("msgsuc", false);
                cachedImages.removeElementAt(0);
            }

            // Frames between 27 and 3 match no branch, so the banner simply stays in place. At
            // frame 0 the entry is already out of the queue, so this decrement no longer affects
            // anything.
            popup[1]--;
        }

        /**
         * Plays the gun banner as gunTimer counts down from 30 to 0: it slides in at frames 30 to
         * 28 and out at frames 3 to 1, and is hidden at 0. It stops at -1. gunIndex is 1-based
         * into Gun.gunImages.
         */
        public final void showGunPopup() {
            if (this.gunTimer >= 0) {
                if (this.gunTimer == 30) {

                    uiTree.getPanel("drawgun").getElement("st0").setImage(Gun.gunImages[this.gunIndex - 1]);
                    uiTree.getPanel("drawgun").getElement("st0").setY((short) 339);
                    uiTree.setPanelVisible("drawgun", true);
                } else if (this.gunTimer == 29) {
                    uiTree.getPanel("drawgun").getElement("st0").setY((short) 292);
                } else if (this.gunTimer == 28) {
                    uiTree.getPanel("drawgun").getElement("st0").setY((short) 280);
                } else if (this.gunTimer == 3) {
                    uiTree.getPanel("drawgun").getElement("st0").setY((short) 280);
                } else if (this.gunTimer == 2) {
                    uiTree.getPanel("drawgun").getElement("st0").setY((short) 292);
                } else if (this.gunTimer == 1) {
                    uiTree.getPanel("drawgun").getElement("st0").setY((short) 339);
                } else if (this.gunTimer == 0) {
                    uiTree.setPanelVisible("drawgun", false);
                }

                --this.gunTimer;
            }
        }

        public static void queueTimeEvent(int delta) {
            // Each entry is {bonus amount, frames left}. The display always starts at frame 4.
            int[] popup = new int[]{5, 4};
            eventQueue.addElement(popup);
        }

        /**
         * Plays the queued time bonus over five frames, counting popup[1] down from 4 to 0. The
         * bonus is added only on the last frame, and only then is the entry dequeued. Only the
         * head of the queue is shown, so bonuses queued together play one after another.
         */
        public static void showTimeMessage() {
            if (eventQueue.size() <= 0) {
                return;
            }
            int[] popup = (int[]) eventQueue.firstElement();
            if (popup[1] == 4) {
                if (popup[0] == 5) {
                    uiTree.getPanel("world").getElement("st43").setNumberText(17, "-0/05", 16, 21);
                } else {
                    uiTree.getPanel("world").getElement("st43").setNumberText(17, new StringBuffer().append("-0/").append(popup[0]).toString(), 16, 21);
                }
                uiTree.getPanel("world").getElement("st43").setY((short) 146); //146
                uiTree.getPanel("world").getElement("st43").setVisible(true);
            } else if (popup[1] == 3) {
                uiTree.getPanel("world").getElement("st43").setY((short) 136); //136
            } else if (popup[1] == 2) {
                uiTree.getPanel("world").getElement("st43").setY((short) 126); //126
            } else if (popup[1] == 1) {
                uiTree.getPanel("world").getElement("st43").setY((short) 120); //120
            } else if (popup[1] == 0) {
                // deckTimer counts tenths of a second, so a bonus of 5 adds 50. The label then
                // shows minutes and seconds: for example, 1250 shows as "2/5".
                GameScreen.deckTimer += popup[0] * 10;
                uiTree.getPanel("world").getElement("st32").setNumberText(17, new StringBuffer().append(GameScreen.deckTimer / 600).append("/").append((GameScreen.deckTimer / 10) % 60).toString(), 16, 21);
                uiTree.getPanel("world").getElement("st43").setVisible(false);
                eventQueue.removeElementAt(0);
            }

            popup[1]--;
        }
    }

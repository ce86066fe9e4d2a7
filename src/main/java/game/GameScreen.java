/*
 * Runs the shared stage logic behind every game screen. It loads level tables and models into one
 * static M3G World, spawns and targets enemy units, resolves shots and area damage, renders the 3D
 * pass and the 2D HUD, and drives dialogs, sliding panels, settings and the purchase flow over the
 * shared uiTree. Stage setup needs an order: loadUi, then initLevel, which fills chapter,
 * playerMode and meshData, then initTargets, initCamera, which creates the player, and then
 * initSpawns and initOil. On each shot, updateTargets marks candidates in lastTarget and aimPoint,
 * and resolveAttacks consumes them. Saves are written field by field with DataOutputStream and
 * must be read back in the same order.
 */
package game;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.World;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import unnamed.Assets;
import unnamed.Callback;
import unnamed.ImageCache;
import unnamed.PerspectiveView;
import unnamed.ResourceLoader;
import unnamed.Vector3;
import unnamed.MessageBox;
import unnamed.ModelRenderer;
import unnamed.Actor;
import unnamed.PaymentScreen;
import unnamed.PointerState;
import unnamed.ProgressBar;
import unnamed.ScrollBar;

/**
 * Shared base for the settings, success, gun and stat screens. Most state is static, so every
 * screen instance sees the same option values and save flags.
 * <p>
 * Persists game state per slot in record stores named "fps2_rms" plus the slot number and
 * "fps2_sp" plus the slot number. Record 1 holds progress, record 2 item states, record 3 guns or
 * settings, and record 4 the player.
 */
public abstract class GameScreen extends Assets implements Callback {

    //Text to display in dialog box
    private static String dialogText = "";
    //Singleton instance of M3G.Graphics3D
    private static Graphics3D graphics3D = null;
    /**
     * Created by the first constructor and shared by every screen. attachToScene adds nodes to it,
     * and releaseResources and startSession strip all of its children between stages.
     */
    public static World scene = null;
    /**
     * timer and timerTask are created as a pair by startTimer or startSession when either one is
     * null. stopSession cancels and drops both, because a cancelled java.util.Timer or TimerTask
     * cannot be scheduled again.
     */
    private static Timer timer;
    private static TimerTask timerTask;
    /**
     * count is the width in pixels of the loading bar fill and counter is its target.
     * drawHelpPanel and drawMenuOverlay grow count toward counter each frame. loadUi jumps it to
     * 266 and then 400, and stopSession sets it to 400, which is the full 400-pixel bar.
     */
    public static int count = 0;
    public static int counter = 0;
    /**
     * Frame index of the loading overlay. drawMenuOverlay advances it every frame and holds it at
     * 32 until shouldExit moves it to 33. The overlay then counts on, and shouldExit reports the
     * end once it passes 35.
     */
    public static int helpStage = 0;
    /**
     * Set from startSession until stopSession. The loading bars in drawHelpPanel and
     * drawMenuOverlay are drawn only while it is set, and drawMenuOverlay draws image 111 only
     * while it is clear.
     */
    private static boolean loading;
    protected static Image tutorialPanel;
    private static int[][] tutorialHotspots = {{289, 121}, {357, 179}, {213, 150}};
    public static boolean anySlotUsed = false;
    public static boolean soundOn = true;
    public static boolean vibrationOn = true;
    public static boolean debugMode = false;
    /**
     * The settings menu cycles it through 0, 1 and 2. refreshSettings gives 1 and 2 their own
     * labels and shows 0 with the same label that sound uses when it is off.
     */
    public static byte bloodMode = 1;
    // 0=off(skip music), 1=quiet(30), 2=mid(60), 3=loud(90)
    public static byte musicVolume = 2;
    /**
     * Either 0 or 1. It becomes 1 whenever the music row reaches volume 0 or row 5 is toggled, and
     * 0 when a volume above 0 is picked. playMusic refuses to start while it is 1, and loadConfig
     * then forces musicVolume to 0.
     */
    public static byte musicStopped = 0;
    /**
     * One of 0.5, 1 and 2. The settings menu steps through those three values, and refreshSettings
     * has a label only for them.
     */
    public static float viewSpeed = 1.0F;
    /**
     * Index 0 to 2 of the active slot. It picks the row of slotUsed and scoreTable and is appended
     * to the store names, so slot 2 reads and writes "fps2_rms2" and "fps2_sp2".
     */
    public static byte saveSlot = 0;
    /**
     * Source slot read by migrateEntities, migrateSlot and migrateRecords when restoreSaveData
     * copies an earlier game into saveSlot.
     */
    public static byte legacySlot = 0;
    public static boolean[] slotUsed = { false, false, false };
    /**
     * Per-slot summary shown on the archive screen: column 0 is the chapter, 1 the batch index
     * (bonus), 2 the player score, 3 playTime divided by 10, and 4 ammo. The save and load helpers
     * keep it in step with the slot records, and saveConfig stores all 15 values so the archive
     * screen can show them without opening the slots.
     */
    public static long[][] scoreTable = {
        {0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0}
    };
    public static boolean enabled = true;
    /**
     * When set, advanceRms highlights legacySlot instead of saveSlot while the archive panel
     * slides.
     */
    public boolean choosingLegacySlot;
    /**
     * background and backgroundImage are two separately loaded copies of the chapter's backdrop.
     * drawScrollingClouds draws them as two scrolling layers, and releaseResources drops both.
     */
    public static Image background;
    private static Image backgroundImage;
    /**
     * offsetX and offsetY are the top-left of the first backdrop layer. backgroundWidth and
     * backgroundHeight are used as the top-left x and y of the second layer. initLevel puts both
     * layers at y 22 and starts the second one image width to the right of the first.
     */
    public static int offsetX;
    public static int offsetY;
    public static int backgroundWidth;
    public static int backgroundHeight;
    /**
     * Fill colours for the upper and lower halves of the screen behind the backdrop. initLevel
     * chooses them per chapter.
     */
    private int skyColor;
    private int groundColor;
    /**
     * Stage scenery model, named "CJ" plus the chapter. initLevel attaches it to scene and
     * releaseResources releases it.
     */
    private ModelRenderer stageModel;
    /**
     * Rows of x, z and a start flag read from the "oil_" table. initOil spawns one oil tank per
     * row, and renderScene loops over this array's length to draw oilTanks, so the two must stay
     * the same size.
     */
    private static short[][] oilPositions;
    /**
     * overlay and chqModel are never added to scene. renderScene draws them itself after the World
     * pass. initQsq and initChq build them only for chapters 0 to 2, so they stay null for later
     * chapters.
     */
    private ModelRenderer overlay;
    protected ModelRenderer chqModel;
    /**
     * One Target per row of meshData[2], built by initTargets. Their value bytes are what record 2
     * of the slot stores.
     */
    public static Target[] targets;
    //Reference to player instance
    protected static ShooterScreen player;
    /**
     * Pool of enemyCount units that initSpawns creates once and reuses. releaseResources ends each
     * unit's turn but keeps the array, which is why loops over it run to enemyCount.
     */
    public static EnemyUnit[] enemyUnits;
    public static EnemyUnit[] oilTanks;
    /**
     * Extra unit spawned by initSpawns only when attackMode is not 0 and playerMode is 2. It walks
     * four waypoints taken from meshData[6]. Code that uses it checks for null or goes through
     * tryHit, which accepts null.
     */
    public static EnemyUnit boss;
    /**
     * In playerMode 1 this is the target that replaces the oil tanks. initOil spawns it,
     * placeLockTarget moves it to a random spawn point, and updateTargets tests it with its own
     * drift window.
     */
    public static EnemyUnit lockTarget;
    //Units that can currently be targeted, nearest first after sorting
    private static Vector activeUnits;
    /**
     * World point the current shot lands on. updateTargets sets it and resolveAttacks reads it for
     * area damage and impact effects. It stays null when nothing within reach is aimed at.
     */
    private static Vector3 aimPoint;
    /**
     * Scratch point where the centre pick ray meets scenery, used to drop units hidden behind it.
     * It is null when the pick found no visible, pickable node.
     */
    private static Vector3 lightPoint;
    //Camera being used to render scene
    private static PerspectiveView activeCamera;
    /**
     * Column 15 of the level row multiplied by 10, set for the boss stage. A column value of 90
     * gives 900.
     */
    public static short timeLimit;
    /**
     * Cap on the count in spawnedCount. Once the count reaches it, spawnUnit only picks unit types
     * whose dataTables[1] column 1 is 1.
     */
    private static int slotLimit = 3;
    //Number of enemies
    public static int enemyCount = 8;
    public static int spawnedCount = 0;
    /**
     * Number of spawns since the stage was reset. spawnUnit increments it and resetStage clears
     * it.
     */
    public static int eventCounter = 0;
    /**
     * Pairs of unit type id and remaining count, copied for each stage from dataTables[17][bonus].
     * Entry 2k is a type and entry 2k + 1 is its count.
     */
    private short[] spawnCounts;
    /**
     * attackMode 0 sets chapter 3, fixed weapons and a flat 100 damage per hit. attackMode 1 loads
     * from a used save slot. playerMode 1 adds the lock target in place of oil tanks, and
     * playerMode 2 adds the boss and the stage clock label.
     */
    protected static byte attackMode;
    protected static byte playerMode;
    /**
     * chapter selects the "CJ", "QSQ", "oil_" and "bg_" resources. Chapters 3 and up reuse
     * backgrounds 0 to 2 and oil table 3, and get no CHQ or QSQ models.
     */
    protected static int chapter;
    /**
     * Row of dataTables[0] for the current level. Its columns hold the phase (1), start pose (2 to
     * 7), chapter (8), the count used by the mesh-hiding loop and the map marks (9), playerMode
     * (10), spawn delay base and span (11, 12), spawn point span and base (13, 14), and time limit
     * (15).
     */
    protected static int cellIndex;
    /**
     * Current batch index, starting at 0. It selects the dataTables[17] spawn row, is shown plus
     * one on the HUD, scales oil blast damage, limits the trial in withinTrial, and is saved in
     * place of counters[7].
     */
    protected static int bonus;
    protected static int phase;
    protected static int baseDamage;
    /**
     * Stored in column 4 of scoreTable and shown plus one on the archive screen when it is above
     * 0. withinTrial holds only while it is 0.
     */
    protected static int ammo;
    /**
     * Saved as a long in record 1; scoreTable keeps it divided by 10.
     */
    protected static long playTime;
    protected static long bitFlags;
    /**
     * When set, initLevel, initTargets and initCamera skip the saved-slot paths, initCamera places
     * the player from the level row, and releaseResources keeps the player and the guns.
     */
    protected static boolean customLoaded;
    /**
     * totalWeight is the sum of the counts in spawnCounts. totalUnits and remainingUnits start
     * equal to it, and spawnUnit takes one from remainingUnits for each spawn.
     */
    public static short totalWeight;
    public static short remainingUnits;
    public static short prevScore;
    public static short nextScore;
    public static short totalUnits;
    protected byte screenState;
    protected byte previousState;
    protected byte targetIndex;
    public static boolean missionFailed;
    /**
     * Delay before the next spawn, set by spawnUnit from level row columns 11 and 12; resetStage
     * sets it to 1.
     */
    public static int spawnDelay;
    /**
     * Delay before the lock target returns, set by placeLockTarget from the same columns as
     * spawnDelay, with a span three times wider.
     */
    public static int lockTargetDelay;
    protected int readyRow;
    protected int delay;
    protected int stageIndex;
    protected byte targetKind;
    protected byte shieldState;
    protected boolean flag;
    protected Gun gun;
    protected byte flightMode;
    //Count of enemies killed by player
    protected static int killCount = 0;
    protected byte gunType;
    protected int offsetX3;
    protected int offsetY2;
    protected int gunIndex;
    protected int gunTimer;
    protected int originX;
    protected int originY;
    protected static final String[] questNames = {"q_1_a", "q_7_a", "q_13_a", "q_17_a", "q_25_a", "q_27_a", "q_29_a", "q_30_a", "q_31_a"};
    //Effects displayed on screen
    public static Vector effects = new Vector();
    public static Vector pendingArgs = new Vector();
    /**
     * Short tables from the "CJ" chapter file. [1] holds rows whose column 4 names a mesh to hide,
     * [2] rows for Target setup, [3] spawn point x and z, [4] the target slot for each spawn
     * point, and [6] four boss waypoints as x and z.
     */
    public static short[][][] meshData;
    public static int level;
    public static short[][] stageData;
    /**
     * Column 1 of each row in the "st" text table. setSlotState shows
     * labels[supportSlots[slot][1]] as speech, so this array must reach index 185.
     */
    public static String[] labels;
    public static short difficulty2;
    public int retries = 0;
    public int selectedIndex = -1;
    public int mode;
    public int[] scoreHistory;
    public int[] hitCounts;
    public byte hudState;
    public int elapsed;
    public int scrollOffset;
    /**
     * Image cache and named sprite tree for every UI layer, loaded once by loadUi. Nearly every
     * draw and panel method here finds its sprites by layer name and child name, so those names
     * must match the loaded layers.
     */
    protected static ImageCache uiTree;
    private static int baseId = 178;
    /**
     * Layer names loaded into uiTree. openDialog, the panel steps and the purchase screens look
     * them up by these exact strings.
     */
    private static String[] uiLayerNames = {"rms", "msg", "speak", "world", "ready", "choicegun", "shortcut", "changegun", "blood", "system", "choiceup", "gunup", "gunevl", "expup", "infomation", "suc", "gun", "stat", "msgsuc", "star", "setting", "help", "about", "lose", "smspoint", "screen", "smsshop", "win", "menu", "drawgun", "map", "msgready"};
    /**
     * Number of completed cycles, capped at 999 by advanceCycle. It is stored on its own as record
     * 1 of the "fps2_sp" store.
     */
    private static int cycles = 0;
    /**
     * 41 statistic counters, saved with the achievements. Index 7 is replaced by bonus on save and
     * load, index 8 holds the best distance from recordDistance, index 1 is held at 14 or below,
     * and indices 9 to 40 unlock achievements when they reach 100.
     */
    private static int[] counters = new int[41];
    /**
     * Queue of {seconds, countdown} entries for the time bonus popup. showTimeMessage plays the
     * head entry and removes it when its countdown reaches 0.
     */
    private static Vector eventQueue = new Vector();
    /**
     * 58 achievement flags. unlockAchievement sets one and queues a {type, 30} entry in
     * achievementPopups for showAchievementPopup to play.
     */
    protected static boolean[] achieved = new boolean[58];
    protected static Vector achievementPopups = new Vector();
    /**
     * 32 flags for guns seen, indexed by gun type id. buildGunScreen shows a gun's name and
     * picture only when its flag is set.
     */
    protected static boolean[] gunsCollected = new boolean[32];
    /**
     * Four ability flags shown by world sprites st13 to st16. Index 0 also gates tickCharge and
     * shows the charge bar gu4.
     */
    private static boolean[] unlocked = {false, false, true, true};
    /**
     * Blink countdowns for each ability, run by updateWorld. setSlotState sets one to 60 when a
     * support slot unlocks an ability.
     */
    private static int[] cooldowns = new int[4];
    public static boolean finished;
    private boolean unitSpawned;
    public boolean slotSpeaking;
    public byte speakingSlot = -1;
    /**
     * One {state, label index} pair per support slot. Only the state column is saved. State 1 is
     * the state setSlotState tracks in slotSpeaking and speakingSlot.
     */
    private static int[][] supportSlots = {{0, 179}, {0, 180}, {0, 181}, {0, 182}, {0, 183}, {0, 184}, {0, 185}};
    /**
     * animating, fadeCounter, fadeSteps and fadeColor drive drawBlurTransition. bufferA, bufferB
     * and gradient are its reusable pixel arrays, dropped by resetBuffers so they are sized again
     * on the next draw.
     */
    boolean animating = true;
    private int fadeCounter = 0;
    private int fadeSteps = 20;
    private int fadeColor = 0x88000000;
    private int[] bufferA = null;
    private int[] bufferB = null;
    private int[] gradient = null;
    /**
     * Type of the dialog currently shown; -1 when none is shown.
     */
    public static byte dialogType;
    private String message;
    /**
     * True when a yes/no dialog's cursor sits on the left button at x 165, the one that confirms.
     */
    protected boolean yesSelected = false;
    private byte dialogFrames = 5;
    // Result of the last closed dialog: 0 confirmed, 1 declined.
    protected byte dialogResult = -1;
    /**
     * When set, the next saveProgress writes bonus and baseDamage one lower and then clears the
     * flag, so the saved batch is the one before the current one.
     */
    public boolean pendingAdjust;
    /**
     * Indexed by the chapter in scoreTable column 0 when selectArchive builds a slot's text, so it
     * needs one entry for each chapter from 0 to 5.
     */
    private String[] planeNames = {"\u98de\u8239", "\u5e9f\u589f", "\u5854\u5185", "\u98de\u8239\u62a2\u6ee9", "\u5e9f\u589f\u62a2\u6ee9", "\u5854\u5185\u62a2\u6ee9"};
    /**
     * Selected row of the system menu, from 0 to itemTotal - 1. itemTotal is 5, or 6 when the
     * extra row st9 takes part.
     */
    protected byte systemRow;
    protected byte itemTotal = 5;
    /**
     * Help screen pages. Page 0 shows helpImage and later pages scroll the help text.
     * handleHelpInput wraps between 0 and pageCount - 1.
     */
    protected int pageCount;
    protected int currentPage;
    public byte selected;
    /**
     * Top y of the six settings rows, 50 pixels apart. Each row's tap area is 44 pixels high, and
     * the arrow areas reach 50 pixels below the row top.
     */
    private int[] barPositions = {52, 102, 152, 202, 252, 302};
    /**
     * Set when a tap on the already selected settings row lands on its right or left arrow. The
     * value-change branches later in the same handleSettingsInput call then act as if the key had
     * been pressed, and clear the flag.
     */
    private boolean pressedRight = false;
    private boolean pressedLeft = false;
    /**
     * Row tapped last, so that a second tap on the same row checks the arrows instead of only
     * selecting the row.
     */
    private int lastSelected = 0;
    /**
     * Current MIDI player and its volume control. playMusic replaces them, and releaseResources
     * closes the player.
     */
    private Player audioPlayer;
    private VolumeControl volumeControl;
    // list scroll offset and selected entry on the success, gun and stat screens
    protected int firstIndex = 0;
    protected int selectedEntry = 0;
    /**
     * bonusUnlocked, hideStatus and bonusUnlocked2 are the three flags stored in the "fps2_sms"
     * record together with progressData. Pay type 0 sets bonusUnlocked and pay type 4 sets
     * bonusUnlocked2.
     */
    public static boolean bonusUnlocked = false;
    public static boolean bonusUnlocked2 = false;
    public static boolean hideStatus = false;
    /**
     * Purchase flow state. startPurchase sets 1, beginVerify moves to 4 or 3, onSent moves 4 to 2
     * on success or to 3 on failure, and handleInput returns 3 to 1. paintState draws states 2, 3
     * and 4.
     */
    public static byte mode2;
    /**
     * Five message counters, one per pay type, saved with the purchase flags. onSent adds one for
     * each message of a purchase that needs more than one.
     */
    private static byte[] progressData = {0, 0, 0, 0, 0};
    private MessageBox messageBox = null;
    /**
     * payType is the goods index from 0 to 4 chosen by startPurchase. sentCount and totalCount
     * count the messages of the current purchase; updateSmsPoint sets them and onSent advances
     * sentCount.
     */
    private byte payType;
    private byte sentCount;
    private byte totalCount;
    /**
     * Keys compared with the key passed to onSent. Each one selects which character of the content
     * holds the progress index.
     */
    private static String[] assetKeys = {"10661098", "10668001"};
    public int objectCount = 0;
    public int[][] weaponGroups = {{3}, {4}, {7}, {8}, {11, 12, 13}, {9, 10}};
    /**
     * Last batch index the trial allows, compared with bonus in withinTrial.
     */
    private int baseY = 18;
    /**
     * speakFrames counts down the 5-step portrait slide in updateSpeech. loopCount keeps the
     * speaker argument, and speakLeft picks which portrait slides.
     */
    private static int speakFrames = 0;
    private static byte loopCount = 0;
    private static boolean speakLeft = false;
    /**
     * Countdown for the world message. updateWorld hides the message when it reaches 0 and then
     * parks it at -1.
     */
    private int blinkTimer = 0;
    /**
     * Set to 131072 when a system menu row closes the menu.
     */
    public int inputMask;
    /**
     * rmsIndex, readyStep, systemStep and settingStep are the current rows of the slide
     * animations. The matching flags say whether each panel is sliding in or out.
     */
    private int rmsIndex;
    public boolean rmsMode;
    private int readyStep;
    public boolean readyOn;
    private int systemStep;
    public boolean systemOn;
    private int settingStep;
    public boolean settingOn;
    /**
     * Slide-in keyframes shared by the ready, system and setting panels, one row per step. Columns
     * 0 and 1 are the x of the left and right header pieces, column 2 is the y of the top piece,
     * and columns 3 to 8 are the x of each row element. Each column starts one row later than the
     * one before it and overshoots to 4 before settling at 0, so the rows arrive one after
     * another.
     */
    private static final short[][] panelPaths = {
        {-60, 640, -33, -334, -444, -444, -444, -444, -444},
        {-60, 640, -16, -50, -50, -334, -444, -444, -444},
        {-60, 640, 10, 0, 0, -50, -334, -444, -444},
        {-30, 610, 0, 4, 4, -20, -50, -334, -444},
        {0, 580, 0, 0, 0, 4, -20, -50, -334},
        {0, 580, 0, 0, 0, 0, 4, -20, -50},
        {0, 580, 0, 0, 0, 0, 0, 4, -20},
        {0, 580, 0, 0, 0, 0, 0, 0, 4},
        {0, 580, 0, 0, 0, 0, 0, 0, 0}
    };
    /**
     * Keyframes for the archive panel in the same layout: columns 0 and 1 are the header x, column
     * 2 the top y, and columns 3 to 5 the three slot rows. Row 5 holds the resting positions.
     */
    private static final short[][] rmsTable = {
        {-60, 640, -33, -334, -444, -444},
        {-60, 640, -16, -110, -334, -444},
        {-60, 640, 10, 0, -110, -334},
        {-30, 610, 0, 4, -20, -110},
        {0, 580, 0, 0, 4, -20},
        {0, 580, 0, 0, 0, 4}
    };
    /**
     * Read by beginVerify to choose between waiting for onSent and showing the failure text.
     */
    boolean verified;
    /**
     * One hotspot per chapter group, indexed by chapter % 3. drawMenuOverlay's lines close in on
     * it and its marker is drawn there.
     */
    private static int[][] buttonPositions = {
        {289, 121},
        {357, 179},
        {213, 150}
    };
    protected static int levelIndex;
    public int frames = 0;
    public int energy;
    protected static Image helpImage;
    public static short stageClock = 0;
    private int extraCount;
    protected byte fileIndex2 = -1;
    private ModelRenderer renderer;
    protected static int frameCount = 0;
    protected int subPhase;
    public static int gameState = 0;
    protected int boundsLeft;
    protected int boundsTop;
    protected int boundsRight;
    protected int boundsBottom;
    protected int boundsWidth;
    protected int boundsHeight;
    public static int timeoutCounter = 0;
    public static long[][] newHighScore = { { 0L, 0L, 0L, 0L, 0L }, { 0L, 0L, 0L, 0L, 0L }, { 0L, 0L, 0L, 0L, 0L } };

    static {
        dialogType = -1;
        String[] codes = {"APP_ID_PLACEHOLDER_1", "APP_ID_PLACEHOLDER_2"};
    }

    /**
     * Hooks that each concrete screen provides: a readiness test, its own painting, and key
     * handling.
     */
    public abstract boolean isReady();

    public abstract void paintScene(Graphics g);

    public abstract void handleKey(int i);

    /**
     * Builds the shared World on the first construction only. Its Background has colour clearing
     * turned off, so the 3D pass draws over whatever 2D image is already in the render target
     * instead of wiping it.
     */
    public GameScreen() {
        if (scene == null) {
            scene = new World();
            Background background = new Background();
            background.setColorClearEnable(false);
            scene.setBackground(background);
        }
    }

    /**
     * Loads the UI tree on the first call only. count and counter bracket the load: the loading
     * bar jumps to 266 of its 400 pixels before the layers load and to 400 afterwards.
     */
    public static void loadUi() {
        if (uiTree == null) {
            (uiTree = ImageCache.getInstance()).init("ui", baseId);
            count = 266;
            counter = 400;
            uiTree.load("ui", uiLayerNames);
            count = 400;
        }
    }

    /**
     * Loads the text table named in object[2][0], then the tips and sms tables. Both loads must
     * succeed.
     */
    public static boolean loadAssets(Object[][] object) {
        if (!loadTexts((String) object[2][0])) {
            return false;
        }
        if (!loadTipsAndSmsTexts()) {
            return false;
        }
        return true;
    }

    /**
     * Returns at once when stageData is already loaded, so the label table is read, and
     * difficulty2 and hudState are reset, only on the call that fills it. Both tables come from
     * modelDir[3] + "st". A failed "2d" open leaves stageData null so the next call tries again,
     * and only a failed "cwa" open returns false.
     */
    public final boolean loadSceneData() {
        if (stageData != null) {
            return true;
        }
        ResourceLoader resources = ResourceLoader.getInstance();
        if (resources.open(new StringBuffer().append(modelDir[3]).append("st").toString(), "2d")) {
            stageData = resources.readShorts();
            resources.close();
        }
        if (resources.open(new StringBuffer().append(modelDir[3]).append("st").toString(), "cwa")) {
            Object[][] rows = resources.readRecords();
            resources.close();
            labels = new String[rows.length];
            for (int i = 0; i < rows.length; i++) {
                labels[i] = (String) rows[i][1];
            }
            difficulty2 = 0;
            hudState = 0;
            return true;
        }
        return false;
    }

    /**
     * Sets chapter, phase and playerMode from the current level row, then builds the stage model,
     * background and colours. dataTables[0][cellIndex] must hold at least 11 entries.
     */
    protected final boolean initLevel() {
        // In attackMode 1 with a used slot and no custom game loaded, the saved progress is
        // reloaded. That also replaces cellIndex, so the reads below use the saved level's row.
        // Otherwise the chapter comes from column 8 of the current row. An attackMode other than 0
        // or 1 keeps the chapter already set.
        if (attackMode == 1) {
            if (slotUsed[saveSlot] && !customLoaded) {
                loadProgress();
            } else {
                chapter = dataTables[0][cellIndex][8];
            }
        } else if (attackMode == 0) {
            chapter = 3;
        }
        // Column 1 gives phase and column 10 gives playerMode, which the oil, target, camera and
        // boss setup all branch on.
        phase = dataTables[0][cellIndex][1];
        playerMode = (byte) dataTables[0][cellIndex][10];
        System.out.println(new StringBuffer().append("customClass:").append(playerMode).toString());
        // The stage model is named "CJ" plus the chapter, so chapter 4 loads "CJ4". The same name
        // with the "3d" format supplies meshData, which initTargets and initSpawns read.
        stageModel = new ModelRenderer();
        stageModel.showModel(new StringBuffer().append("CJ").append(chapter).toString(), 68);
        stageModel.position.set(0.0F, 0.0F, 0.0F);
        stageModel.updateTransform();
        attachToScene(stageModel);
        ResourceLoader resources = ResourceLoader.getInstance();
        if (resources.open(new StringBuffer().append(modelDir[3]).append("CJ").append(chapter).toString(), "3d")) {
            meshData = resources.readShortTables();
            resources.close();
        }
        // For chapters below 3, the first dataTables[..][9]-1 mesh entries whose id column is not
        // -1 are hidden and made unpickable. scene.find must return a Mesh for those ids.
        if (chapter < 3) {
            for (int i = 0; i < dataTables[0][cellIndex][9] - 1; i++) {
                if (meshData[1][i][4] != -1) {
                    Mesh mesh = (Mesh) scene.find(meshData[1][i][4]);
                    mesh.setRenderingEnable(false);
                    mesh.setPickingEnable(false);
                }
            }
        }
        if (playerMode == 1) {
            stageModel.setState(6, (byte) 3);
            stageModel.applyStates();
        }
        // Chapters 3 to 5 reuse backdrops 0 to 2, so chapter 4 loads "bg_1_0". Both layer fields
        // load the same name into separate Image objects.
        if (chapter > 2) {
            background = Assets.loadImage((byte) 6, new StringBuffer().append("bg_").append(chapter - 3).append("_0").toString());
            backgroundImage = Assets.loadImage((byte) 6, new StringBuffer().append("bg_").append(chapter - 3).append("_0").toString());
        } else {
            background = Assets.loadImage((byte) 6, new StringBuffer().append("bg_").append(chapter).append("_0").toString());
            backgroundImage = Assets.loadImage((byte) 6, new StringBuffer().append("bg_").append(chapter).append("_0").toString());
        }
        // Both layers sit at y 22, and the second starts one image width to the right of the
        // first. A 320-pixel image puts them at x 0 and x 320.
        backgroundHeight = 22;
        offsetY = 22;
        offsetX = 0;
        backgroundWidth = background.getWidth();
        // Sky and ground colours repeat every three chapters: chapters 0 and 3 share a pair, 1 and
        // 4 share a pair, and all others use the third pair.
        if (chapter == 0 || chapter == 3) {
            skyColor = 13887972;
            groundColor = 10995162;
        } else if (chapter == 1 || chapter == 4) {
            skyColor = 6522074;
            groundColor = 14400936;
        } else {
            skyColor = 1252132;
            groundColor = 5719087;
        }
        // resetStage only acts in attackMode 1, and its result is not checked, so initLevel
        // returns true either way. selectedIndex is cleared for the new level.
        resetStage();
        selectedIndex = -1;
        return true;
    }

    /**
     * In playerMode 1 a single lock target of type 6 is spawned at the origin, created on first
     * use and reused afterwards. Otherwise one oil tank is spawned for each row of the chapter's
     * "oil_" table, with chapters 3 and up sharing table 3.
     */
    public static boolean initOil() {
        if (playerMode == 1) {
            if (lockTarget == null) {
                lockTarget = new EnemyUnit();
            }
            lockTarget.spawnOil(0.0F, 0.0F, (byte) 6, player);
        } else {
            ResourceLoader resources = ResourceLoader.getInstance();
            int type;
            if (chapter < 3) {
                type = chapter;
            } else {
                type = 3;
            }
            if (resources.open(new StringBuffer().append(modelDir[3]).append("oil_").append(type).toString(), "2d")) {
                oilPositions = resources.readShorts();
                resources.close();
            }
            oilTanks = new EnemyUnit[oilPositions.length];
            for (int i = 0; i < oilPositions.length; i++) {
                oilTanks[i] = new EnemyUnit();
                oilTanks[i].spawnOil(oilPositions[i][0], oilPositions[i][1], (byte) 5, player);
                // Column 2 of the row picks the start state: 0 spawns the tank and ends its turn
                // at once, and any other value resets it into play.
                if (oilPositions[i][2] == 0) {
                    oilTanks[i].endTurn();
                } else {
                    oilTanks[i].reset();
                }
            }
        }
        return true;
    }

    /**
     * Restores the per-stage spawn budget, spawn delay and player state, and hides the stage-result HUD
     * items. It only applies in attack mode 1.
     */
    protected final boolean resetStage() {
        if (attackMode != 1) {
            return false;
        }
        // This copies the row so spawnUnit can decrement counts without changing
        // dataTables[17][bonus], which is reused when the stage resets.
        spawnCounts = new short[dataTables[17][bonus].length];
        System.arraycopy(dataTables[17][bonus], 0, spawnCounts, 0, spawnCounts.length);
        // Counts sit at the odd positions. For {2, 5, 3, 4}, that is 5 units of type 2 and 4 units
        // of type 3, so totalWeight is 9.
        totalWeight = 0;
        for (int i = 0; i < spawnCounts.length / 2; i++) {
            totalWeight += spawnCounts[(i << 1) + 1];
        }
        totalUnits = remainingUnits = totalWeight;
        // The spawn delay, score markers and Gun image variant are reset. Then, when a player
        // exists, its counters, zoom and pose are restored to what initCamera sets.
        spawnDelay = 1;
        Gun.imageVariant = -1;
        prevScore = 0;
        nextScore = 0;
        if (player != null) {
            player.updateHealthHud(0);
            player.shotCount = 0;
            player.hitCount = 0;
            player.recoilTimer = 0;
            player.camera.setZoom(60.0F);
            player.camera.updateProjection();
            player.animator.visible = true;
            player.currentWeapon.visible = false;
            // rotationOffset holds the current pitch. Rotating the camera back by its negative and
            // zeroing it levels the view, the same step initCamera takes.
            player.camera.getCamera().postRotate(-player.rotationOffset, 1.0F, 0.0F, 0.0F);
            player.rotationOffset = 0.0F;
            player.setSequence((byte) 0, (byte) 1, (byte) 3, true);
            ShooterScreen.updateCountHud();
        }
        // Every target stops advancing, so the new stage starts with all of them still.
        if (targets != null) {
            for (int i = 0; i < targets.length; i++) {
                if (targets[i] != null) {
                    targets[i].advancing = false;
                }
            }
        }
        eventCounter = 0;
        spawnedCount = 0;
        // The world HUD shows the batch number as bonus + 1, so batch index 0 reads 1, along with
        // the unit total. The stage-result labels st39 to st43 and gu6 are hidden.
        uiTree.getChild("world").getChild("st6").setGlyphText(27, new StringBuffer().append("").append(bonus + 1).toString(), 8, 13);
        uiTree.getChild("world").getChild("st7").setGlyphText(27, new StringBuffer().append("").append(totalUnits).toString(), 8, 13);
        uiTree.getChild("world").getChild("st39").setVisible(false);
        uiTree.getChild("world").getChild("st40").setVisible(false);
        uiTree.getChild("world").getChild("st41").setVisible(false);
        uiTree.getChild("world").getChild("st42").setVisible(false);
        uiTree.getChild("world").getChild("gu6").setVisible(false);
        uiTree.getChild("world").getChild("st43").setVisible(false);
        // Only playerMode 2 shows the st32 clock. It starts as the "00/00" text that
        // showTimeMessage later rewrites in the same minutes/seconds form.
        if (playerMode == 2) {
            uiTree.getChild("world").getChild("st32").setVisible(true);
            uiTree.getChild("world").getChild("st32").setGlyphText(17, "00/00", 10, 12);
        } else {
            uiTree.getChild("world").getChild("st32").setVisible(false);
        }
        return true;
    }

    /**
     * Builds the CHQ model for chapters 0 to 2 only, at a fixed position and yaw for each chapter.
     * It is never added to scene; renderScene draws it directly.
     */
    protected final boolean initChq() {
        if (chapter > 2) {
            return true;
        }
        chqModel = new ModelRenderer();
        chqModel.showModel("CHQ", CompositingMode.REPLACE);
        if (chapter == 0) {
            chqModel.setPosition(-80.0F, 15.0F, 88.0F);
            chqModel.setRotation(0.0F, -90.0F, 0.0F);
        } else if (chapter == 1) {
            chqModel.setPosition(-99.0F, 15.0F, 135.0F);
            chqModel.setRotation(0.0F, -90.0F, 0.0F);
        } else if (chapter == 2) {
            chqModel.setPosition(-58.0F, 15.0F, -194.0F);
            chqModel.setRotation(0.0F, -180.0F, 0.0F);
        }
        return true;
    }

    /**
     * Chapters 0 to 2 only. Reads the first row of the chapter's "QSQ" table into names, then
     * builds the QSQ overlay model at the origin, which renderScene draws directly.
     */
    protected final boolean initQsq() {
        if (chapter > 2) {
            return true;
        }
        ResourceLoader resources = ResourceLoader.getInstance();
        Object[][] rows = null;
        if (resources.open(new StringBuffer().append(modelDir[3]).append("QSQ").append(chapter).toString(), "cwa")) {
            rows = resources.readRecords();
            resources.close();
        }
        String[] names = new String[rows[0].length];
        for (int i = 0; i < names.length; i++) {
            names[i] = (String) rows[0][i];
        }
        overlay = new ModelRenderer();
        overlay.showModel(new StringBuffer().append("QSQ").append(chapter).toString(), 64);
        overlay.position.set(0.0F, 0.0F, 0.0F);
        overlay.updateTransform();
        return true;
    }

    /**
     * Builds one Target per row of meshData[2], so initLevel must have loaded meshData first.
     * Saved item states are applied only to a saved campaign past batch 0, and in playerMode 1 the
     * first target gets adjust(-100).
     */
    protected final boolean initTargets() {
        targets = new Target[meshData[2].length];
        for (int i = 0; i < targets.length; i++) {
            targets[i] = new Target();
            targets[i].setup(meshData[2][i]);
        }
        if (attackMode == 1 && slotUsed[saveSlot] && !customLoaded && bonus != 0) {
            loadItems();
        }
        if (playerMode == 1) {
            targets[0].adjust(-100);
        }
        return true;
    }

    /**
     * Creates the player on first use, then places it by one of four paths. A custom game uses
     * level row columns 2 to 4 and 5 to 7 as two points. A used campaign slot restores guns
     * (record 3), the player (record 4) and status (record 5). attackMode 0 starts at a fixed pose
     * with weapons 1, 7, 13 and 28. Any other case uses columns 2 to 7 as the pose with weapons 1
     * and 13.
     */
    protected final boolean initCamera() {
        if (player == null) {
            player = new ShooterScreen();
        }
        if (customLoaded) {
            Vector3 pointA = new Vector3(dataTables[0][cellIndex][2], dataTables[0][cellIndex][3], dataTables[0][cellIndex][4]);
            Vector3 pointB = new Vector3(dataTables[0][cellIndex][5], dataTables[0][cellIndex][6], dataTables[0][cellIndex][7]);
            player.resetCamera(pointA, pointB);
        } else if (attackMode == 1 && slotUsed[saveSlot]) {
            loadEntities();
            loadPlayer();
            loadPlayerStatus();
        } else if (attackMode == 0) {
            float[] values = {-5.0F, 15.0F, -28.0F, 1.0F, 0.0F, 0.0F};
            player.loadLevel(values, dataTables[9][0]);
            new Gun(0);
            player.addWeapon(1);
            player.addWeapon(7);
            player.addWeapon(13);
            player.addWeapon(28);
            player.selectWeapon(0);
        } else {
            float[] values = new float[6];
            for (int i = 0; i < 6; i++) {
                values[i] = dataTables[0][cellIndex][i + 2];
            }
            player.loadLevel(values, dataTables[9][0]);
            player.addWeapon(1);
            new Gun(0);
            player.addWeapon(13);
            player.selectWeapon(0);
        }
        player.camera.setZoom(60.0F);
        player.camera.updateProjection();
        player.animator.visible = true;
        // A leftover tilt is folded into the camera. tiltState -3 becomes 1 and 2 becomes -2, and
        // other non-zero values are used as they are. The camera then turns about x by that many
        // degrees and the state is cleared.
        if (player.tiltState != 0) {
            if (player.tiltState == -3) {
                player.tiltState = 1;
            } else if (player.tiltState == 2) {
                player.tiltState = -2;
            }
            player.camera.getCamera().postRotate(player.tiltState, 1.0F, 0.0F, 0.0F);
            player.tiltState = 0;
        }
        // Any pitch in rotationOffset is then undone the same way as in resetStage.
        player.camera.getCamera().postRotate(-player.rotationOffset, 1.0F, 0.0F, 0.0F);
        player.rotationOffset = 0.0F;
        player.setSequence((byte) 0, (byte) 1, (byte) 3, true);
        // playerMode 1 outside attackMode 0 replaces the standard sequence with sequence 6.
        if (playerMode == 1 && attackMode != 0) {
            player.setSequence((byte) 6, (byte) 1, (byte) 0, true);
        }
        // The camera node is moved under scene and made the World's active camera. renderScene
        // draws through activeCamera, so initCamera must run before the first rendered frame.
        attachToScene(player.camera);
        activeCamera = player.camera;
        scene.setActiveCamera(activeCamera.getCamera());
        missionFailed = false;
        player.shotCount = 0;
        player.hitCount = 0;
        player.recoilTimer = 0;
        return true;
    }

    /**
     * The enemy pool is created once with enemyCount units and kept across stages, while
     * activeUnits is emptied. Only when attackMode is not 0 and playerMode is 2 is the boss
     * spawned, with four waypoints from meshData[6] rows 0 to 3, starting at the first one, and
     * timeLimit set.
     */
    protected final boolean initSpawns() {
        if (enemyUnits == null) {
            enemyUnits = new EnemyUnit[enemyCount];
            for (int i = 0; i < enemyCount; i++) {
                enemyUnits[i] = new EnemyUnit();
            }
        }
        if (activeUnits == null) {
            activeUnits = new Vector();
        } else {
            activeUnits.removeAllElements();
        }
        if (attackMode != 0 && playerMode == 2) {
            if (boss == null) {
                boss = new EnemyUnit();
            }
            boss.spawn(6, player);
            Vector3 pointA = new Vector3(meshData[6][0][0], 0.0F, meshData[6][0][1]);
            Vector3 pointB = new Vector3(meshData[6][1][0], 0.0F, meshData[6][1][1]);
            Vector3 pointC = new Vector3(meshData[6][2][0], 0.0F, meshData[6][2][1]);
            Vector3 pointD = new Vector3(meshData[6][3][0], 0.0F, meshData[6][3][1]);
            boss.setWaypoints(pointA, pointB, pointC, pointD);
            boss.setPosition(meshData[6][0][0], 0.0F, meshData[6][0][1]);
            boss.targetSlot = -1;
            timeLimit = (short) (dataTables[0][cellIndex][15] * 10);
            return true;
        }
        return true;
    }

    protected final boolean spawnUnit(int slot) {
        // Returns false without changing any state once the stage budget is used up.
        if (remainingUnits <= 0) {
            return false;
        }
        unitSpawned = false;
        // Once spawnedCount reaches slotLimit (3), only unit types whose dataTables[1][type][1] is
        // 1 are spawned. If none of those have units left, unitSpawned stays false and the method
        // returns false with no spawn.
        if (spawnedCount >= slotLimit) {
            for (int j = 0; j < spawnCounts.length / 2; j++) {
                if (dataTables[1][spawnCounts[j << 1]][1] == 1 && spawnCounts[(j << 1) + 1] > 0) {
                    enemyUnits[slot].spawn(spawnCounts[j << 1], player);
                    spawnCounts[(j << 1) + 1]--;
                    unitSpawned = true;
                    break;
                }
            }
        } else {
            // Below the cap a random pair is tried. If its count is used up, the scan moves to the
            // next pair, wrapping at the end, until one has units left. With pairs (3, 0) and (5,
            // 2), picking pair 0 moves on to pair 1 and spawns type 5. The scan ends because
            // remainingUnits above 0 means some count is above 0, since both fall by one per
            // spawn.
            int index = randomInt(spawnCounts.length / 2);
            if (spawnCounts[(index << 1) + 1] > 0) {
                enemyUnits[slot].spawn(spawnCounts[index << 1], player);
                spawnCounts[(index << 1) + 1]--;
                unitSpawned = true;
            } else {
                while (spawnCounts[(index << 1) + 1] <= 0) {
                    if (++index >= spawnCounts.length / 2) {
                        index = 0;
                    }
                }
                enemyUnits[slot].spawn(spawnCounts[index << 1], player);
                spawnCounts[(index << 1) + 1]--;
                unitSpawned = true;
            }
        }
        if (!unitSpawned) {
            return false;
        }
        // Categories 2 and up start at the origin with no target slot. Only the other categories
        // take a spawn point and its target slot.
        if (enemyUnits[slot].category >= 2) {
            enemyUnits[slot].targetSlot = -1;
            enemyUnits[slot].setPosition(0.0F, 0.0F, 0.0F);
        } else {
            // The spawn point index is base dataTables[..][14] plus a random offset below
            // dataTables[..][13]. For example, a base of 4 and a span of 3 picks points 4, 5 or 6
            // in meshData[3]. meshData[4] is indexed the same way.
            int spawnIndex = dataTables[0][cellIndex][14] + randomInt(dataTables[0][cellIndex][13]);
            enemyUnits[slot].setPosition(meshData[3][spawnIndex][0], 0.0F, meshData[3][spawnIndex][1]);
            if (playerMode != 1) {
                enemyUnits[slot].targetSlot = meshData[4][spawnIndex][0];
            } else {
                enemyUnits[slot].targetSlot = -1;
            }
        }
        // A successful spawn resets the unit, takes one from remainingUnits and sets the next
        // spawn delay.
        enemyUnits[slot].reset();
        remainingUnits--;
        // The spawn delay is dataTables[..][11] plus a random value below dataTables[..][12] when that
        // span is nonzero. For example, 100 plus a span of 50 gives 100 to 149.
        if (dataTables[0][cellIndex][12] == 0) {
            spawnDelay = dataTables[0][cellIndex][11];
        } else {
            spawnDelay = randomInt(dataTables[0][cellIndex][12]) + dataTables[0][cellIndex][11];
        }
        eventCounter++;
        // Only categories 0, 2, 3 and 4 count toward slotLimit. Category 1 and categories 5 and up
        // never do, so they can still spawn after the cap is reached.
        if (enemyUnits[slot].category == 0 || enemyUnits[slot].category == 2 || enemyUnits[slot].category == 3 || enemyUnits[slot].category == 4) {
            spawnedCount++;
        }
        return true;
    }

	protected static boolean placeLockTarget() {
		// The spawn point index is chosen at random within a range from dataTables[0] columns 13 and
		// 14. If column 12 is non-zero, lockTargetDelay is randomised by up to three times its
		// value above the base in column 11.
		int offset = dataTables[0][cellIndex][14] +
		randomInt(dataTables[0][cellIndex][13]);
		lockTarget.setPosition(meshData[3][offset][0], 0.0f, meshData[3][offset][1]);
		lockTarget.targetSlot = -1;
		lockTarget.reset();
		if (dataTables[0][cellIndex][12] == 0) lockTargetDelay = dataTables[0][cellIndex][11];
		else {
			// For example, a base of 100 and a column 12 value of 20 give a delay of 100 to 159.
			lockTargetDelay = randomInt(dataTables[0][cellIndex][12] * 3) + dataTables[0][cellIndex][11];
		}
		return true;
	}
	
	public final void updateTargets() {
		//Runs a pick operation from the current camera

		activeUnits.removeAllElements();
		// Gun.imageVariant is -1 here and set to 0 below when a candidate is found, so it reflects
		// only this call. activeUnits is also rebuilt from scratch on every call.
		Gun.imageVariant = -1;
		// Scope 1 picks at the screen centre (0.5, 0.5) through the player camera. collectTarget
		// then reads pickHit and pickResult for each unit to check whether scenery lies in front
		// of it.
		player.pickHit = scene.pick(
			1,
			0.5f, 0.5f,
			player.camera.getCamera(),
			player.pickResult
		);
		// Each pooled unit, and in playerMode 2 the boss, is tested by collectTarget, which adds
		// the ones that pass to activeUnits.
		for (int i = 0; i < enemyCount; i++) {
			collectTarget(enemyUnits[i]);
		}
		if (playerMode == 2) {
			collectTarget(boss);
		}

		if (playerMode == 1) {
			// The lock target repeats collectTarget's test with stat 10 as its radius, a single
			// drift window from -15 (excluded) to -5 (included), and no autoTarget check. It is
			// dropped when the scenery hit point is nearer than its centre on the ground plane.
			lockTarget.lastTarget = -1;
			if (lockTarget.alive && lockTarget.animator.visible && !lockTarget.dead) {
				Vector3 flat = lockTarget.animator.position.copy();
				flat.y = 0.0f;
				Vector3 offset = flat.subtract(player.groundPosition);
				float dist = offset.dot(player.camera.direction);
				// radiusSum is the radius squared minus the squared distance from the unit's
				// centre to the view ray, so it is 0 or more only when the ray meets the sphere.
				// With radius 5, offset length 13 and dist 12, it is 25 - 169 + 144 = 0, a ray
				// that just touches the edge.
				float radiusSum = (lockTarget.getStat((byte) 10) * lockTarget.getStat((byte) 10)) -
					offset.length() * offset.length() +
					dist * dist;
				lightPoint = null;
				if (player.pickHit && player.pickResult.getIntersected().isPickingEnabled() &&
					player.pickResult.getIntersected().isRenderingEnabled()) {
					// The scenery point is reached from groundPosition by stepping along
					// camera.direction by minus the pick distance times depthRange. It is then
					// clamped by clampAim and dropped to y 0.
					lightPoint = player.groundPosition.add(player.camera.direction.scale(-1 * player.pickResult.getDistance() * player.camera.depthRange()));
					lightPoint = clampAim(lightPoint);
					lightPoint.y = 0;
				}
				if (radiusSum >= 0.0f) {
					// On a hit, hitDistance becomes the distance along the ray to the near side of
					// the sphere. Reach, scenery and drift may each then reset it to -1.
					lockTarget.hitDistance = Math.abs((float)(dist - Math.sqrt(radiusSum)));
					if (player.currentWeapon.reach > 0 && lockTarget.hitDistance > player.currentWeapon.reach) {
						lockTarget.hitDistance = -1.0f;
					}
					else if (lightPoint != null && (lightPoint.subtract(player.groundPosition)).length() < offset.length()) {
						lockTarget.hitDistance = -1.0f;
					}
					else {
						float angle;
						if ((angle = computeDrift(lockTarget.animator.position)) <= -15.0f || angle > -5.0f) {
							lockTarget.hitDistance = -1.0f;
						}
						else {
							activeUnits.addElement(lockTarget);
						}
					}
				}
				else {
					lockTarget.hitDistance = -1.0f;
				}
			}
		}
		else {
			for (int i = 0; i < oilTanks.length; i++) {
				collectTarget(oilTanks[i]);
			}
		}
		
		//Sort candidates by distance, nearest first
		for (int i = 0; i < (activeUnits.size()); i++) {
			for (int j = 0; j < (activeUnits.size()) - i - 1; j++) {
				if (((EnemyUnit) activeUnits.elementAt(j)).hitDistance > ((EnemyUnit) activeUnits.elementAt(j + 1)).hitDistance) {
					Object swap = activeUnits.elementAt(j);
					activeUnits.setElementAt(activeUnits.elementAt(j + 1), j);
					activeUnits.setElementAt(swap, j + 1);
				}
			}
		}
		
		aimPoint = null;
		// A candidate is consumed only while maxTargets allows. Each pass takes the nearest
		// remaining unit, sets lastTarget to 0 or 1, and removes it, so at most maxTargets units
		// are marked per update.
		if (activeUnits.size() > 0 && !((EnemyUnit) activeUnits.firstElement()).dead) {

			aimPoint = ((EnemyUnit) activeUnits.firstElement()).animator.position.copy();
			aimPoint.y += computeDrift(aimPoint);
			if (activeUnits.size() > 0) Gun.imageVariant = 0;
			for (int i = 0; i < player.currentWeapon.maxTargets; i++) {
				float drift;
				if (activeUnits.size() > 0) {
					EnemyUnit unit = (EnemyUnit) activeUnits.firstElement();
					drift = computeDrift(unit.animator.position);
					// Categories 1 and up get 0. unitType 6 gets 1 only when its drift is above 1.
					// Other units get 1 with a positive drift; at zero drift they get 1 either
					// unconditionally for an auto-target weapon with soundId below 30, or by the
					// percentage roll below. A value of 1 makes resolveAttacks pass true to
					// takeDamage.
					if (unit.category >= 5) {
						unit.lastTarget = 0;
					}
					else if (unit.category == 1) {
						unit.lastTarget = 0;
					}
					else if (unit.category > 1) {
						unit.lastTarget = 0;
					}
					else if (unit.unitType == 6) {
						if (drift > 1.0f) unit.lastTarget = 1;
						else unit.lastTarget = 0;
					}
					else if (player.currentWeapon.soundId < 30 && player.autoTarget && drift == 0.0f) unit.lastTarget = 1;
					else if (drift > 0.0f) unit.lastTarget = 1;
					else if (drift == 0.0f) {
						// A zero drift with a manual weapon gives a 1 roll with the chance stored
						// in dataTables[2][typeId][10], as a percentage.
						if (randomInt(100) <= dataTables[2][player.currentWeapon.typeId][10]) unit.lastTarget = 1;
						else unit.lastTarget = 0;
					}
					else if (drift < 0.0f) unit.lastTarget = 0;
					activeUnits.removeElement(unit);
				}
			}
		}
		else {
			// With no live candidate, the centre ray is picked again to find where the shot lands.
			// A visible, pickable hit within reach gives that point; a hit beyond a positive reach
			// is cut back to the reach and dropped to y 0. A hidden hit, or no hit at all, gives
			// the reach point for weapons with a positive reach and leaves aimPoint null
			// otherwise.
			if (scene.pick(
				1,
				0.5f, 0.5f,
				player.camera.getCamera(),
				player.pickResult)) {
				if (player.pickResult.getIntersected().isPickingEnabled() && player.pickResult.getIntersected().isRenderingEnabled()) {
					if (player.currentWeapon.reach > 0 && player.pickResult.getDistance() * player.camera.depthRange() > player.currentWeapon.reach) {
						aimPoint = player.camera.position.add(player.camera.direction.scale(-player.currentWeapon.reach));
						aimPoint = clampAim(aimPoint);
						aimPoint.y = 0;
					}
					else {
						aimPoint = player.camera.position.add(player.camera.direction.scale(-player.pickResult.getDistance() * player.camera.depthRange()));
						aimPoint = clampAim(aimPoint);
					}
				}
				else {
					if (player.currentWeapon.reach > 0) {
						aimPoint = player.camera.position.add(player.camera.direction.scale(-player.currentWeapon.reach));
					}
				}
			}
			else {
				if (player.currentWeapon.reach > 0) {
					aimPoint = player.camera.position.add(player.camera.direction.scale(-player.currentWeapon.reach));
				}
			}
		}

	}

	/**
	 * Tests one unit against the centre view ray and, when it qualifies, appends it to activeUnits
	 * with hitDistance set. A unit that fails after the first check ends with hitDistance -1. A
	 * unit that is not alive, hidden, dead or in moveState 8 keeps whatever hitDistance it had.
	 */
	private void collectTarget(EnemyUnit unit) {
		// lastTarget is cleared first, so resolveAttacks skips every unit that updateTargets does
		// not mark on this call.
		unit.lastTarget = -1;
		if (unit.alive && unit.animator.visible && !unit.dead && unit.moveState != 8) {
			float dist = (unit.animator.position.subtract(player.groundPosition)).dot(player.camera.direction);
			// Stat 9 serves as the unit's radius here, in the same ray-sphere test used for the
			// lock target.
			float radiusSum = (unit.getStat((byte) 9) * unit.getStat((byte) 9)) -
				(unit.animator.position.subtract(player.groundPosition)).length() * (unit.animator.position.subtract(player.groundPosition)).length() +
				dist * dist;
			lightPoint = null;
			if (player.pickHit && player.pickResult.getIntersected().isPickingEnabled() &&
				player.pickResult.getIntersected().isRenderingEnabled()) {
				lightPoint = player.groundPosition.add(player.camera.direction.scale(-1 * player.pickResult.getDistance() * player.camera.depthRange()));
				lightPoint = clampAim(lightPoint);
				lightPoint.y = 0;
			}
			if (radiusSum >= 0.0f) {
				// Distance along the ray to the near side of the sphere. For example, dist 20,
				// range 3 and perpendicular offset 0 give radiusSum 9 and hitDistance 17.
				unit.hitDistance = Math.abs((float)(dist - Math.sqrt(radiusSum)));
				// A unit is dropped if it lies beyond the weapon's reach (reach, where
				// positive), or if the picked surface is nearer to the camera than the unit's near
				// edge, so scenery hides it.
				if ((player.currentWeapon.reach > 0 && unit.hitDistance > player.currentWeapon.reach) ||
					(lightPoint != null && (lightPoint.subtract(player.groundPosition)).length() < (unit.animator.position.subtract(player.groundPosition)).length() - unit.getStat((byte) 9))) {
					unit.hitDistance = -1.0f;
				}
				else if (player.autoTarget) {
					float angle;
					if (unit.category == 5) {
						if ((angle = computeDrift(unit.animator.position)) <= -15.0f || angle > 0.0f) {
							unit.hitDistance = -1.0f;
						}
						else {
							activeUnits.addElement(unit);
						}
					}
					else if (unit.category == 6) {
						if ((angle = computeDrift(unit.animator.position)) <= -15.0f || angle > -5.0f) {
							unit.hitDistance = -1.0f;
						}
						else {
							activeUnits.addElement(unit);
						}
					}
					else if (unit.category == 1 && unit.subtype < 6) {
						if ((angle = computeDrift(unit.animator.position)) <= -15.0f || angle > -11.0f) {
							unit.hitDistance = -1.0f;
						}
						else {
							activeUnits.addElement(unit);
						}
					}
					else if (unit.category == 1) {
						if ((angle = computeDrift(unit.animator.position)) <= -15.0f || angle > -10.0f) {
							unit.hitDistance = -1.0f;
						}
						else {
							activeUnits.addElement(unit);
						}
					}
					else if (unit.category > 1) {
						if (unit.phase >= 2) {
							if ((angle = computeDrift(unit.animator.position)) <= -15.0f || angle > 10.0f) {
								unit.hitDistance = -1.0f;
							}
							else {
								activeUnits.addElement(unit);
							}
						}
						else {
							if ((angle = computeDrift(unit.animator.position)) <= -15.0f || angle > 7.0f) {
								unit.hitDistance = -1.0f;
							}
							else {
								activeUnits.addElement(unit);
							}
						}
					}
					else if (unit.unitType == 6) {
						if ((angle = computeDrift(unit.animator.position)) <= -15.0f || angle > 6.0f) {
							unit.hitDistance = -1.0f;
						}
						else {
							activeUnits.addElement(unit);
						}
					}
					else {
						if ((angle = computeDrift(unit.animator.position)) <= -15.0f || angle > 4.0f) {
							unit.hitDistance = -1.0f;
						}
						else {
							activeUnits.addElement(unit);
						}
					}
				}
				else if (unit.category == 1) {
					unit.hitDistance = -1.0f;
				}
				else {
					activeUnits.addElement(unit);
				}
			}
			else {
				unit.hitDistance = -1.0f;
			}
		}
	}

	/**
	 * Adds one charge per call up to Gun.fullCharge, but only once ability 0 is unlocked.
	 */
	public static void tickCharge() {
		if (unlocked[0]) {
			if (Gun.charge < Gun.fullCharge) {
				Gun.charge++;
			}
		}
	}

	public final boolean nextFrame() {
		// Ticks until burstTick passes 30. At 29 the scene render is skipped for a frame, and from
		// 31 every living enemy takes the selected gun's damage once. The method returns true only
		// on that tick.
		if (Gun.burstTick == 29) {
			EffectManager.flashActive = true;
		}
		else if (Gun.burstTick >= 31) {
			// The burst counts as one shot and one hit and deals Gun.defaultGun's damage once to
			// each live unit. The last takeDamage argument is 1 here, where normal shots pass 0.
			player.shotCount++;
			player.hitCount++;
			for (int i = 0; i < enemyUnits.length; i++) {
				if (enemyUnits[i].dead || !enemyUnits[i].alive) continue;
				enemyUnits[i].takeDamage(Gun.defaultGun.damage, false, (byte) Gun.defaultGun.hitType, (byte) 1);
				if (enemyUnits[i].dead) killCount++;
			}
			EffectManager.flashActive = true;
			return true;
		}
		// The counter is not advanced once the burst fires, so later calls keep repeating the
		// burst until something else resets burstTick.
		Gun.burstTick++;
		return false;
	}

	public static void redeemCharge() {
		// A charge can only be redeemed once charge has reached fullCharge.
		if (Gun.charge < Gun.fullCharge) {
			return;
		}
		// The first three redemptions are free. After that, one is allowed only when the score
		// covers rechargeCost, which is then paid. The cost rises by 500 on every redemption, free
		// or not, and is held at 5000: 4800 becomes 5300 and is cut to 5000.
		if (Gun.chargesUsed >= 3 && player.score < player.rechargeCost) {
			return;
		}
		Gun.charge = 0;
		if (Gun.chargesUsed < 3) {
			Gun.chargesUsed++;
		}
		else {
			player.addScore(-player.rechargeCost);
		}
		if (player.rechargeCost < 5000) {
			player.rechargeCost += 500;
		}
		if (player.rechargeCost >= 5000) {
			player.rechargeCost = 5000;
		}
	}
	
	public final void resolveAttacks() {	//Routes the attack to the selected unit, if active
		boolean hit = false;			
		
		// In attackMode 0 each marked unit takes a flat 100 damage, and these hits leave hit
		// false. Other modes route marked units through applyAttack and set hit for each one.
		// Units with lastTarget below 0 were not marked by updateTargets on this frame and are
		// skipped.
		for (int i = 0; i < enemyCount; i++) {
			if (!enemyUnits[i].alive || enemyUnits[i].lastTarget < 0 || enemyUnits[i].dead) continue;
			if (attackMode == 0) {
				if (enemyUnits[i].lastTarget == 0) {
					enemyUnits[i].takeDamage(100, false, (byte) player.currentWeapon.hitType, (byte) 0);
				}
				else if (enemyUnits[i].lastTarget == 1) {
					enemyUnits[i].takeDamage(100, true, (byte) player.currentWeapon.hitType, (byte) 0);
				}
				if (enemyUnits[i].dead) killCount++;
			}
			else {
				applyAttack(enemyUnits[i]);
				hit = true;
			}
		}
		// The boss is resolved the same way whenever updateTargets marked it.
		if (boss != null && boss.alive && boss.lastTarget >= 0 && !boss.dead) {
			applyAttack(boss);
			hit = true;
		}
		
		// In playerMode 1 the lock target goes to applyAttack whenever it is alive. applyAttack
		// damages it only when updateTargets gave it lastTarget 0 or 1, so an unmarked lock target
		// takes nothing.
		if (playerMode == 1) {
			if (lockTarget != null && lockTarget.alive && !lockTarget.dead) {
				applyAttack(lockTarget);
			}
		}
		else {
			for (int i = 0; i < oilTanks.length; i++) {
				if (!oilTanks[i].alive || oilTanks[i].lastTarget < 0 || oilTanks[i].dead) continue;

				// An oil tank marked 0 takes the weapon's damage and then blasts radius 25 for 30
				// × (bonus + 1) with type 5, so batch index 2 deals 90 at the centre, less
				// falloff. tryHit returns false for a null unit, so the boss call needs no check.
				if (oilTanks[i].lastTarget == 0) {
					oilTanks[i].takeDamage(player.currentWeapon.damage, false, (byte) player.currentWeapon.hitType, (byte) 0);
					for (int j = 0; j < enemyCount; j++) {
						if (enemyUnits[j].alive && !enemyUnits[j].dead) {
							if (tryHit(30 * (bonus + 1), (byte) 5, oilTanks[i].animator.position, 25.0f, enemyUnits[j])) {
								hit = true;
							}
						}
					}
					if (tryHit(30 * (bonus + 1), (byte) 5, oilTanks[i].animator.position, 25.0f, boss)) {
						hit = true;
					}
				}
			}
		}

		
		// Weapons with a positive blastRadius also hurt every live unit and the boss around
		// aimPoint, with tryHit's falloff.
		if (player.currentWeapon.blastRadius > 0 && aimPoint != null) {
			for (int i = 0; i < enemyCount; i++) {
				if (enemyUnits[i].alive && !enemyUnits[i].dead) {
					if (tryHit(player.currentWeapon.damage, (byte) player.currentWeapon.hitType, aimPoint, player.currentWeapon.blastRadius, enemyUnits[i])) {
						hit = true;
					}
				}
			}
			if (tryHit(player.currentWeapon.damage, (byte) player.currentWeapon.hitType, aimPoint, player.currentWeapon.blastRadius, boss)) {
				hit = true;
			}
		}
		
		// shotCount is advanced on every resolve, but hitCount only on a hit.
		missionFailed = false;
		player.shotCount++;
		if (hit) {
			player.hitCount++;
			
			// Blast weapons show effect 12 when aimPoint is above ground (y above 0) and effect 11
			// on the ground, whether they hit or miss. Other weapons show effect 1 or 4 the same
			// way, but only on a miss that has an aimPoint.
			if (player.currentWeapon.blastRadius > 0) {
				if (aimPoint.y > 0.0f) EffectManager.spawnEffect((byte) 12, aimPoint, player.camera.direction);
				else {
					EffectManager.spawnEffect((byte) 11, aimPoint, player.camera.direction);
				}
			}
		}
		else if (aimPoint != null) {
			if (player.currentWeapon.blastRadius > 0) {
				if (aimPoint.y > 0.0f) EffectManager.spawnEffect((byte) 12, aimPoint, player.camera.direction);
				else {
					EffectManager.spawnEffect((byte) 11, aimPoint, player.camera.direction);
				}
			}
			else {
				if (aimPoint.y > 0.0f) EffectManager.spawnEffect((byte) 1, aimPoint, player.camera.direction);
				else {
					EffectManager.spawnEffect((byte) 4, aimPoint, player.camera.direction);
				}
			}
		}
		// A blast this close also hurts the player: standing within blastRadius of aimPoint costs
		// one hit.
		if (aimPoint != null && player.currentWeapon.blastRadius > 0) {
			if (player.groundPosition.subtract(aimPoint).length() <= player.currentWeapon.blastRadius) {
				player.takeHit(1,aimPoint);
			}
		}
	}

	/**
	 * Deals the current weapon's damage to a marked unit. It deals full damage when soundId is
	 * above 30 or auto-targeting is on, and otherwise 60 percent, truncated, so 25 becomes 15.
	 * lastTarget 1 passes true to takeDamage and 0 passes false, and a kill adds to killCount.
	 */
	private static void applyAttack(EnemyUnit unit) {
		if (player.currentWeapon.soundId > 30 || player.autoTarget) {
			if (unit.lastTarget == 0) {
				unit.takeDamage(player.currentWeapon.damage, false, (byte) player.currentWeapon.hitType, (byte) 0);
			}
			else if (unit.lastTarget == 1) {
				unit.takeDamage(player.currentWeapon.damage, true, (byte) player.currentWeapon.hitType, (byte) 0);
			}
		}
		else {
			if (unit.lastTarget == 0) {
				unit.takeDamage((int)(player.currentWeapon.damage * 0.6f), false, (byte) player.currentWeapon.hitType, (byte) 0);
			}
			else if (unit.lastTarget == 1) {
				unit.takeDamage((int)(player.currentWeapon.damage * 0.6f), true, (byte) player.currentWeapon.hitType, (byte) 0);
			}
		}
		if (unit.dead) killCount++;
	}

	/**
	 * Applies area damage to one unit if its centre lies within radius of point, and returns
	 * whether it was in range. Null and already dead units return false at once, so killCount
	 * grows only when this call's damage kills.
	 */
	public static boolean tryHit(int damage, byte cooldown, Vector3 point, float radius, EnemyUnit unit) {
		if (unit == null) return false;
		boolean hit = false;
		if (unit.dead) return false;
		float dist;
		if ((dist = (unit.animator.position.subtract(point)).length()) <= radius) {
			// Damage falls off linearly with distance by Gun.damageFalloff per unit. With damage
			// 100, a factor of 0.1 and distance 10, the unit takes 99.
			unit.takeDamage((int)(damage - Gun.damageFalloff * dist), false, cooldown, (byte) 0);
			hit = true;
		}
		if (unit.dead) killCount++;
		return hit;
	}

	/**
	 * The unit's distance from groundPosition times Assets.tanDegrees(rotationOffset). With a
	 * distance of 50 and a factor of -0.2, the drift is -10. Its sign is the sign of that factor,
	 * and updateTargets and collectTarget compare it against their windows.
	 */
	private static float computeDrift(Vector3 point) {
		return ((point.subtract(player.groundPosition))).length() * Assets.tanDegrees(player.rotationOffset);
	}

	private Vector3 clampAim(Vector3 point) {
		if (point == null && player.rotationOffset >= 0) {
			point.y += computeDrift(point);
			return point;
		}
		else if (player.rotationOffset < 0) {
			float limit = -15.5f / Assets.tanDegrees(player.rotationOffset);
			if (point == null || limit < (point.subtract(player.groundPosition)).length()) {
				return player.groundPosition.subtract(player.camera.direction.scale(limit));
			}
			else {
				point.y += computeDrift(point);
				return point;
			}
		}
		else {
			point.y += computeDrift(point);
			return point;
		}
	}

	public static byte getSlotState(int slot) {
		return (byte) supportSlots[slot][0];
	}

	/**
	 * Refuses to set state 1 on a slot whose state is not 0, returning false. Any other change is
	 * stored and returns true, and slotSpeaking and speakingSlot are then recomputed across all
	 * slots.
	 */
	public final boolean setSlotState(int slot, byte state) {
		if (state == 1 && supportSlots[slot][0] != 0) {
			return false;
		}
		supportSlots[slot][0] = state;
		slotSpeaking = false;
		speakingSlot = -1;
		// slotSpeaking and speakingSlot point at the first slot in state 1, or are cleared if none is.
		for (int i = 0; i < supportSlots.length; i++) {
			if (supportSlots[i][0] == 1) {
				slotSpeaking = true;
				speakingSlot = (byte) i;
				break;
			}
		}
		// Entering state 1 shows the slot's label as speech. Slot 0 also unlocks ability 1; slot 6
		// unlocks ability 0 and fills the charge. Each starts a 60-step blink in updateWorld.
		if (state == 1) {
			showSpeech(labels[supportSlots[slot][1]], (byte) 0);
			if (slot == 0) {
				unlockStage(1, true);
				cooldowns[1] = 60;
			}
			else if (slot == 6) {
				unlockStage(0, true);
				cooldowns[0] = 60;
				Gun.charge = Gun.fullCharge;
			}
		}
		return true;
	}

	protected final void renderScene(Graphics graphics) {
		// Graphics3D is fetched once and bound to the 2D Graphics for the whole pass. The
		// releaseTarget at the end must pair with this bind, so nothing in between may return
		// early. The camera comes from activeCamera, so initCamera must have run first.
		if (graphics3D == null) graphics3D = Graphics3D.getInstance();
		graphics3D.bindTarget(graphics);
		graphics3D.setViewport(0, 0, getScreenWidth(), getScreenHeight());
		graphics3D.setCamera(activeCamera.getCamera(), activeCamera.transform);
		// The static scenery is skipped for one frame after flashActive is set, and the flag is
		// cleared. Units, effects and the player model still render.
		if (EffectManager.flashActive) {
			EffectManager.flashActive = false;
		}
		else {
			if (scene != null && scene.getChildCount() > 0) {
				graphics3D.render(scene);
			}
			if (oilTanks != null) {
				// Oil tanks are drawn as their oil sprite once dead and as their animated model
				// otherwise. The loop bound is oilPositions, which holds one row per tank.
				for (int i = 0; i < oilPositions.length; i++) {
					if (oilTanks[i].dead) {
						oilTanks[i].oilSprite.render(graphics3D, false);
					}
					else {
						oilTanks[i].animator.render(graphics3D, false);
					}
				}
			}
			if (lockTarget != null && lockTarget.alive) lockTarget.animator.render(graphics3D, false);
			if (chqModel != null) {
				chqModel.render(graphics3D, false);
			}
			if (targets != null) {
				for (int i = 0; i < targets.length; i++) {
					if (targets[i].sprite == null) continue;
					targets[i].sprite.render(graphics3D, true);
				}
			}
			if (overlay != null) {
				overlay.render(graphics3D, false);
			}
		}
		// Only alive units with an animator are drawn, so pooled units waiting to spawn are
		// skipped.
		if (enemyUnits != null) {
			for (int i = 0; i < enemyUnits.length; i++) {
				if (enemyUnits[i].animator == null || !enemyUnits[i].alive) continue;
				enemyUnits[i].animator.render(graphics3D, true);
			}
		}
		if (boss != null && boss.alive) boss.animator.render(graphics3D, true);
		
		if (effects.size() > 0) {					
			for (int i = 0; i < effects.size(); i++) {
				((ModelRenderer)effects.elementAt(i)).render(graphics3D, true);
			}
		}
		EffectManager.renderEffects(graphics3D);
		if (player != null) {
			if (player.animator != null) {
				player.animator.render(graphics3D, false);
			}
		}
		graphics3D.releaseTarget();
	}

	public final void drawFrame(Graphics graphics) {
		// While itemTimers[2] is running, only the overlay and HUD are drawn.
		if (player.itemTimers[2] > 0) {
			drawStageBanner(graphics);
			drawDangerArrows(graphics);
			return;
		}
		// While reloading, or while value ratio 0 is exactly 1.0, image 0 covers the screen as
		// four copies meeting at the centre. The top-left copy is as stored, top right is
		// mirrored, bottom left is flipped vertically and bottom right is turned 180 degrees. The
		// danger arrows are drawn on top.
		if (player.reloadTimer > 0 || player.getValueRatio((byte) 0) == 1.0f) {
			graphics.drawImage(uiTree.getImage(0), 0, 0, Graphics.TOP | Graphics.LEFT);
			graphics.drawRegion(uiTree.getImage(0), 0, 0, uiTree.getImage(0).getWidth(), uiTree.getImage(0).getHeight(), Sprite.TRANS_MIRROR, getCenterX(), 0, Graphics.TOP | Graphics.LEFT);
			graphics.drawRegion(uiTree.getImage(0), 0, 0, uiTree.getImage(0).getWidth(), uiTree.getImage(0).getHeight(), Sprite.TRANS_MIRROR_ROT180, 0, getCenterY(), Graphics.TOP | Graphics.LEFT);
			graphics.drawRegion(uiTree.getImage(0), 0, 0, uiTree.getImage(0).getWidth(), uiTree.getImage(0).getHeight(), Sprite.TRANS_ROT180, getCenterX(), getCenterY(), Graphics.TOP | Graphics.LEFT);
			drawDangerArrows(graphics);
		}
	}

	/**
	 * Fills the screen with image 1 using the same four-quadrant mirroring as drawFrame's overlay.
	 */
	public static void drawBackdrop(Graphics g)
	{
		g.drawImage(uiTree.getImage(1), 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawRegion(uiTree.getImage(1), 0, 0, uiTree.getImage(1)
				.getWidth(), uiTree.getImage(1).getHeight(),
				Sprite.TRANS_MIRROR, getCenterX(), 0, Graphics.TOP
						| Graphics.LEFT);
		g.drawRegion(uiTree.getImage(1), 0, 0, uiTree.getImage(1)
				.getWidth(), uiTree.getImage(1).getHeight(),
				Sprite.TRANS_MIRROR_ROT180, 0, getCenterY(), Graphics.TOP
						| Graphics.LEFT);
		g.drawRegion(uiTree.getImage(1), 0, 0, uiTree.getImage(1)
				.getWidth(), uiTree.getImage(1).getHeight(), Sprite.TRANS_ROT180,
				getCenterX(), getCenterY(), Graphics.TOP | Graphics.LEFT);
	}
	/**
	 * Draws one arrow per danger timer above 0. Even indices 0, 2, 4 and 6 draw image 3 turned 0,
	 * 90, 180 and 270 degrees at four fixed points. Odd indices 7, 1, 3 and 5 draw image 2 with
	 * the same turns at four other points.
	 */
	private static void drawDangerArrows(Graphics g){
		if (player.dangerTimers[0]>0) {
			g.drawRegion(uiTree.getImage(3), 0, 0, uiTree.getImage(3).getWidth(),uiTree.getImage(3).getHeight(), Sprite.TRANS_NONE, 251, 73, Graphics.TOP | Graphics.LEFT);
		}
		if (player.dangerTimers[2]>0) {
			g.drawRegion(uiTree.getImage(3), 0, 0, uiTree.getImage(3).getWidth(),uiTree.getImage(3).getHeight(), Sprite.TRANS_ROT90, 389, 109, Graphics.TOP | Graphics.LEFT);
		}
		if (player.dangerTimers[4]>0) {
			g.drawRegion(uiTree.getImage(3), 0, 0, uiTree.getImage(3).getWidth(),uiTree.getImage(3).getHeight(), Sprite.TRANS_ROT180, 251, 247, Graphics.TOP | Graphics.LEFT);
		}
		if (player.dangerTimers[6]>0) {
			g.drawRegion(uiTree.getImage(3), 0, 0, uiTree.getImage(3).getWidth(),uiTree.getImage(3).getHeight(), Sprite.TRANS_ROT270, 216, 109, Graphics.TOP | Graphics.LEFT);
		}
		if (player.dangerTimers[7]>0) {
			g.drawRegion(uiTree.getImage(2), 0, 0, uiTree.getImage(2).getWidth(),uiTree.getImage(2).getHeight(), Sprite.TRANS_NONE, 216, 79, Graphics.TOP | Graphics.LEFT);
		}
		if (player.dangerTimers[1]>0) {
			g.drawRegion(uiTree.getImage(2), 0, 0, uiTree.getImage(2).getWidth(),uiTree.getImage(2).getHeight(), Sprite.TRANS_ROT90, 313, 71, Graphics.TOP | Graphics.LEFT);
		}
		if (player.dangerTimers[3]>0) {
			g.drawRegion(uiTree.getImage(2), 0, 0, uiTree.getImage(2).getWidth(),uiTree.getImage(2).getHeight(), Sprite.TRANS_ROT180, 321, 172, Graphics.TOP | Graphics.LEFT);
		}
		if (player.dangerTimers[5]>0) {
			g.drawRegion(uiTree.getImage(2), 0, 0, uiTree.getImage(2).getWidth(),uiTree.getImage(2).getHeight(), Sprite.TRANS_ROT270, 221, 175, Graphics.TOP | Graphics.LEFT);
		}
	}
	/**
	 * Draws a dot on the radar sprite st18 for each live unit within 300 of the player, and a
	 * larger dot for the boss, only while st18 is visible. A unit's screen x is st18's x + 45
	 * minus its offset along camera.axis over 10, and its y is st18's y + 46 plus its offset along
	 * camera.direction over 10. An offset of 100 along direction puts the dot 10 pixels lower.
	 * radarX holds the y and radarY the x.
	 */
	public static void drawRadarBlips(Graphics g) {
		if (!uiTree.getChild("world").getChild("st18").isVisible()) {
			return;
		}
		int radarX;
		int radarY;
		Vector3 relPos;
		float dist;
		for (int i = 0; i < enemyUnits.length; ++i) {
			if (enemyUnits[i].alive && !enemyUnits[i].dead) {
				relPos = enemyUnits[i].animator.position.subtract(player.groundPosition);
				dist = relPos.length();
				if (dist < 300.0f) {
					radarX = (int) relPos.dot(player.camera.direction) / 10 + uiTree.getChild("world").getChild("st18").getY() + 46;
					radarY = -(int) relPos.dot(player.camera.axis) / 10 + uiTree.getChild("world").getChild("st18").getX() + 45;
					if (enemyUnits[i].category == 1) {
						g.setColor(16121600);
					} else if (enemyUnits[i].category >= 2) {
						g.setColor(16751103);
					} else {
						g.setColor(16711680);
					}
					g.fillRect(radarY, radarX, 2, 2);
				}
			}
		}
		if (boss != null) {
			if (boss.alive && !boss.dead) {
				relPos = boss.animator.position.subtract(player.groundPosition);
				dist = relPos.length();
				if (dist < 300.0f) {
					radarX = (int) relPos.dot(player.camera.direction) / 10 + uiTree.getChild("world").getChild("st18").getY() + 46;
					radarY = -(int) relPos.dot(player.camera.axis) / 10 + uiTree.getChild("world").getChild("st18").getX() + 45;
					g.setColor(3407667);
					g.fillRect(radarY, radarX, 3, 3);
				}
			}
		}
	}
	/**
	 * Starts drawBlurTransition: fadeCounter begins at half the screen width, the ramp is 20 steps
	 * wide and the colour is black. The pixel arrays are rebuilt on the next draw. It must run
	 * before the first draw, since animating starts true and a draw with it set finishes at once.
	 * On a 640-pixel-wide screen the first frame is fully black.
	 */
	public final void beginTransition(int colorCode) {
		this.fadeCounter = getCenterX();
		this.fadeSteps = 20;
		this.fadeColor = 0;
		animating = false;
		this.resetBuffers();
	}
	private void resetBuffers() {
		bufferA = null;
		bufferB = null;
		gradient = null;
	}
	// Draws one step of a radial fade mirrored into the four screen quadrants; returns true once it has finished.
	public final boolean drawBlurTransition(Graphics g){
		short w = getScreenWidth();
		short h = getScreenHeight();
		int baseColor = fadeColor & 0x00FFFFFF;
		int steps = fadeSteps;
		int opacityDelta = (255 / steps) / 2;
		int halfW = w / 2;
		int halfH = h / 2;
		// gradSize is halfW × 200 / 120 table entries, which is 533 for a 640-pixel screen. The
		// table maps squared distance from the centre to a colour through index = lastIdx × distSq
		// / sizeRatio, so the ramp is spaced in squared distance, not in plain distance.
		int gradSize = (halfW * 200) / 120 ;
		int sizeRatio = (gradSize * gradSize);
		int gradPos;
		if (this.gradient == null) {
			this.gradient = new int[gradSize];
		}
		// gradPos, the centre of the ramp in table entries, is gradSize + steps minus twice
		// fadeCounter. It moves out 20 entries for every 10 taken off fadeCounter, so the clear
		// circle grows from the screen centre. The call that finds fadeCounter at 0 moves it one
		// last step, sets animating and finishes.
		int animValue = ((fadeCounter << 1)) ;
		int stepRange =(gradSize + steps);
		gradPos = stepRange - animValue;
		if (this.fadeCounter == 0) {
			animating = true;
			animValue = ((--fadeCounter << 1)) ;
			stepRange =(gradSize + steps);
			gradPos = stepRange - animValue;
		}
		if (bufferA == null || bufferA.length != halfW * halfH) {
			bufferA = new int[halfW * halfH];
		}
		if (bufferB == null || bufferB.length != halfW * halfH) {
			bufferB = new int[halfW * halfH];
		}
		// Entries more than steps past gradPos are opaque, entries more than steps before it are
		// clear, and entries in between ramp from alpha 7 to 247 in steps of opacityDelta.
		// opacityDelta is 255 / 20 / 2 = 6 with integer division.
		for (int a = 0; a < this.gradient.length; ++a) {
			int diff = a - gradPos;
			int alpha;
			if (diff > steps) {
				alpha = 255;
			} else {
				if (diff < -steps) {
					alpha = 0;
				} else {
					alpha = 127 + (diff * opacityDelta);
				}
			}
			this.gradient[a] = baseColor | (alpha << 24);
		}
		int lastIdx = gradSize - 1 ;
		int outerBound = gradPos + steps;
		int innerBound = gradPos - steps;
		if (innerBound < 0) {
			innerBound = 0;
		}
		// The ramp bounds are turned into squared-distance limits so that pixels outside the ramp
		// skip the table lookup. Pixels beyond outerSq are opaque black whatever the fade colour,
		// and pixels inside innerSq are clear.
		int outerSq = ((outerBound * sizeRatio));
		outerSq /= lastIdx;
		int innerSq = ((innerBound * sizeRatio));
		innerSq /= lastIdx;
		int baseRow ;
		int baseRow2 ;
		// Only the bottom-right quarter is computed, with (0, 0) at the screen centre. The other
		// three quarters are mirrored copies drawn through bufferB, which is reused for each
		// because drawRGB copies the pixels at once.
		for (int y = 0; y < halfH; ++y) {
			baseRow = (y * halfW);
			baseRow2 = (y * y);
			for (int x = 0; x < halfW; ++x) {
				int distSq = baseRow2 + (x * x);
				if (distSq > outerSq) {
					bufferA[baseRow + x] = 0xFF000000;
				}else {
					if(distSq < innerSq){
						bufferA[baseRow + x] = 0;
					}else{
						bufferA[baseRow + x] = this.gradient[(lastIdx * distSq) / sizeRatio];
					}
				}
				
			}
		}
		if (bufferA != null) {
			g.drawRGB(bufferA, 0, halfW, halfW, halfH, halfW, halfH, true);
			g.drawRGB(transformPixels(bufferA, bufferB, halfW, halfH, (byte) Sprite.TRANS_MIRROR), 0, halfW, 0, halfH, halfW, halfH, true);
			g.drawRGB(transformPixels(bufferA, bufferB, halfW, halfH, (byte) Sprite.TRANS_ROT180), 0, halfW, 0, 0, halfW, halfH, true);
			g.drawRGB(transformPixels(bufferA, bufferB, halfW, halfH, (byte) Sprite.TRANS_MIRROR_ROT180), 0, halfW, halfW, 0, halfW, halfH, true);
		}
		// On the finishing call the arrays are dropped and true is returned. Otherwise fadeCounter
		// falls by 10 for the next frame.
		if (animating) {
			this.resetBuffers();
			return true;
		} else {
			fadeCounter -= 10;
			return false;
		}
	}
	// Copies src into dst with the given Sprite transform and returns dst; TRANS_NONE and TRANS_MIRROR_ROT90 leave dst unchanged.
	private static int[] transformPixels(int[] src, int[] dst, int srcW, int srcH, byte transform) {
		int width = srcW;
		int height = srcH;
		int effectiveW = srcW;
		int effectiveH = height;
		int i;
		int j;
		int baseRow;
		int rowOffset;
		int colOffset;
		// ROT90 and ROT270 write a buffer srcH pixels wide. The other transforms keep the srcW ×
		// srcH shape, which is all drawBlurTransition uses.
		if (transform == Sprite.TRANS_ROT90) {
			for (i = 0; i < effectiveH; ++i) {
				rowOffset = i * width;
				colOffset = -1 - i;
				for (j = 0; j < effectiveW; ++j) {
					dst[(1 + j) * effectiveH + colOffset] = src[rowOffset + j];
				}
			}
		} else if (transform == Sprite.TRANS_ROT180) {
			// ROT180 writes the array in reverse order: the pixel at i × width + j lands at width
			// × height - 1 minus that index.
			baseRow = width * effectiveH - 1;
			for (i = 0; i < effectiveH; ++i) {
				rowOffset = i * width;
				colOffset = baseRow - i * width;
				for (j = 0; j < effectiveW; ++j) {
					dst[colOffset - j] = src[rowOffset + j];
				}
			}
		} else if (transform == Sprite.TRANS_ROT270) {
			baseRow = width - 1;
			for (i = 0; i < effectiveH; ++i) {
				colOffset = baseRow * effectiveH + i;
				rowOffset = i * width;
				for (j = 0; j < effectiveW; ++j) {
					dst[colOffset - j * effectiveH] = src[rowOffset + j];
				}
			}
		} else if (transform != Sprite.TRANS_NONE && transform != Sprite.TRANS_MIRROR_ROT90) {
			if (transform == Sprite.TRANS_MIRROR_ROT180) {
				// MIRROR_ROT180 keeps each row intact but reverses the row order, which is a
				// vertical flip.
				baseRow = effectiveH - 1;
				for (i = 0; i < effectiveH; ++i) {
					rowOffset = i * width;
					colOffset = (baseRow - i) * width;
					for (j = 0; j < effectiveW; ++j) {
						dst[colOffset + j] = src[rowOffset + j];
					}
				}
			} else if (transform != Sprite.TRANS_MIRROR_ROT270 && transform == Sprite.TRANS_MIRROR) {
				// MIRROR reverses the pixels within each row, which is a horizontal flip.
				baseRow = effectiveW - 1;
				for (i = 0; i < effectiveH; ++i) {
					colOffset = i * width;
					rowOffset = colOffset + baseRow;
					for (j = 0; j < effectiveW; ++j) {
						dst[rowOffset - j] = src[colOffset + j];
					}
				}
			}
		}
		return dst;
	}
	/**
	 * Shows the radar sprite st18 during the trial batches while bonusUnlocked is clear, or
	 * whenever bonusUnlocked2 has been set by pay type 4. It hides the radar otherwise, for
	 * example past batch 18 without pay type 4.
	 */
	public final void updateStatusVisibility() {
		if ((withinTrial() && !bonusUnlocked)||bonusUnlocked2) {
			uiTree.getChild("world").getChild("st18").setVisible(true);
		} else {
			uiTree.getChild("world").getChild("st18").setVisible(false);
		}
	}

	/**
	 * The batches the trial plays: the first cycle (ammo 0) up to batch baseY. Past them the game
	 * goes on only with the full version (bonusUnlocked).
	 */
	protected final boolean withinTrial() {
		// With ammo 0, a bonus of 18 is still inside the trial and 19 is not.
		return ammo <= 0 && bonus <= this.baseY;
	}
	/**
	 * Marks the lock target's side of the screen at a height set by its distance: y is 240 minus
	 * the distance, so a target 100 away draws at y 140. Nothing is drawn when the target is not
	 * alive, or when the normalised direction to it has a dot product below -0.9 with
	 * camera.direction. When the target-to-player offset has non-negative dot products with both
	 * direction and axis, image 162 is drawn mirrored at x 617; otherwise it is drawn unmirrored
	 * at x 0.
	 */
	public static void drawLockIndicator(Graphics g) {
		if (!lockTarget.alive) {
			return;
		}
		Vector3 targetPos = lockTarget.animator.position.subtract(player.groundPosition);
		targetPos.normalize();
		if (player.camera.direction.dot(targetPos) < -0.9) {
			return;
		}
		Vector3 diffVec = player.groundPosition.subtract(lockTarget.animator.position);
		int dotFwd = (int) diffVec.dot(player.camera.direction);
		int dotRight = (int) diffVec.dot(player.camera.axis);
		if (dotRight >= 0 && dotFwd >= 0) {
			g.drawRegion(uiTree.getImage(162), 0, 0, uiTree.getImage(162).getWidth(),
					uiTree.getImage(162).getHeight(), Sprite.TRANS_MIRROR, 617, 
					(int) (240 - diffVec.length()), Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(uiTree.getImage(162), 0, (int) (240 - diffVec.length()),
					Graphics.TOP | Graphics.LEFT);
		}
	}
	/**
	 * The banner animation is keyed on Gun.burstTick from 0 to 31: thin bars at the ends, the
	 * banner image in between, an alternating stripe pattern for ticks 3 to 26, and a sliding
	 * header for ticks 2 to 29. Nothing is drawn above 31.
	 */
	public static void drawStageBanner(Graphics g){
		if(Gun.burstTick>31){
			return;
		}
		else if(Gun.burstTick==0||Gun.burstTick==31){
			g.setColor(0x122243);
			g.fillRect(0, 110, 640, 12);
		}
		else if(Gun.burstTick==1||Gun.burstTick==30){
			g.setColor(0x122243);
			g.fillRect(0, 100, 640, 30);
		}
		else{
			g.drawImage(uiTree.getImage(151), 0, 68, Graphics.TOP | Graphics.LEFT);
		}
		// From tick 3 to tick 26, three stripe images alternate between two sets of x positions on
		// even and odd ticks.
		if(Gun.burstTick>2&&Gun.burstTick<27){
			if(Gun.burstTick%2==0){
			g.drawImage(uiTree.getImage(152), -35,75, Graphics.TOP | Graphics.LEFT);
			g.drawImage(uiTree.getImage(152), 195,75, Graphics.TOP | Graphics.LEFT);
			g.drawImage(uiTree.getImage(152), 420,75, Graphics.TOP | Graphics.LEFT);
			}
			else if(Gun.burstTick%2==1){
			g.drawImage(uiTree.getImage(152), 5,75, Graphics.TOP | Graphics.LEFT);
			g.drawImage(uiTree.getImage(152), 235,75, Graphics.TOP | Graphics.LEFT);
			g.drawImage(uiTree.getImage(152), 460,75, Graphics.TOP | Graphics.LEFT);
			}
			else if(Gun.burstTick%2==2){
				g.drawImage(uiTree.getImage(152), -35,75, Graphics.TOP | Graphics.LEFT);
				g.drawImage(uiTree.getImage(152), 179,75, Graphics.TOP | Graphics.LEFT);
				g.drawImage(uiTree.getImage(152), 392,75, Graphics.TOP | Graphics.LEFT);
				}
		}
		// Ticks 15 to 18 flash images 156 and 157, and ticks 19 to 26 show image 154.
		if(Gun.burstTick>14&&Gun.burstTick<27){
			if(Gun.burstTick==15||Gun.burstTick==17){
				g.drawImage(uiTree.getImage(156), 151,59, Graphics.TOP | Graphics.LEFT);
			}
			else if(Gun.burstTick==16||Gun.burstTick==18){
				g.drawImage(uiTree.getImage(157), 161,83, Graphics.TOP | Graphics.LEFT);
			}
			else if(0==1){
			g.drawImage(uiTree.getImage(155),154,86, Graphics.TOP | Graphics.LEFT);
			}
			else if(0==0){
			g.drawImage(uiTree.getImage(154), 153,83, Graphics.TOP | Graphics.LEFT);
			}
		}
		// Header image 153 slides in from x 640 through 624, 375 and 221 on ticks 2 to 5, rests at
		// 94 until tick 28, and sits at 157 on tick 29.
		if(Gun.burstTick==2){
			g.drawImage(uiTree.getImage(153), 640,0, Graphics.TOP | Graphics.LEFT);
		}
		else if(Gun.burstTick==3){
			g.drawImage(uiTree.getImage(153), 624,0, Graphics.TOP | Graphics.LEFT);
		}
		else if(Gun.burstTick==4){
			g.drawImage(uiTree.getImage(153), 375,0, Graphics.TOP | Graphics.LEFT);
		}
		else if(Gun.burstTick==5){
			g.drawImage(uiTree.getImage(153), 221,0, Graphics.TOP | Graphics.LEFT);
		}
		else if(Gun.burstTick==29){
			g.drawImage(uiTree.getImage(153),157,0, Graphics.TOP | Graphics.LEFT);
		}
		else if(Gun.burstTick>5 && Gun.burstTick<30){
			g.drawImage(uiTree.getImage(153), 94,0, Graphics.TOP | Graphics.LEFT);
		}
	}
	/**
	 * Skipped while a flash is on. Each background image is drawn twice side by side so
	 * that the horizontal scroll leaves no gap until the offset passes a full image width.
	 */
	public final void drawScrollingClouds(Graphics g) {
		if(EffectManager.flashActive){
			return;
		}
		// The sky and ground colours fill the top and bottom halves first, so any area the
		// backdrop layers leave uncovered shows a flat colour.
		g.setColor(this.skyColor);
		g.fillRect(0, 0, getScreenWidth(), getCenterY());
		g.setColor(this.groundColor);
		g.fillRect(0, getCenterY(), getScreenWidth(), getCenterY());
		if (background != null) {
			// A layer is drawn only while one of its two copies can overlap the screen: its x must
			// be below the screen width and its x plus one image width at least 0.
			if (offsetX < getScreenWidth() && (offsetX + background.getWidth() >= 0)) {
				g.drawImage(background, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
				g.drawImage(background, offsetX + background.getWidth(),
						offsetY, Graphics.TOP | Graphics.LEFT);
			}
			if (backgroundWidth < getScreenWidth() && (backgroundWidth + backgroundImage.getWidth()) >= 0) {
				g.drawImage(backgroundImage, backgroundWidth,backgroundHeight, Graphics.TOP | Graphics.LEFT);
				g.drawImage(backgroundImage, backgroundWidth + backgroundImage.getWidth(),backgroundHeight, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
	/**
	 * During loading, draws helpImage, a fixed title and a 400-pixel bar at y 334 whose fill grows
	 * 6 pixels a frame toward counter.
	 */
	protected static void drawHelpPanel(Graphics g) {
		if (loading) {
			if (helpImage != null) {
				g.drawImage(helpImage, 0, 0, Graphics.TOP
						| Graphics.LEFT);
			}
			g.setColor(0xFFFFFF);
			g.drawString("操作说明",89,20,Graphics.TOP| Graphics.LEFT);
			g.setColor(0x2b2b2b);
			g.fillRect(120, 334, 400, 3);
			if(count<counter)count+=6;
			g.setColor(0xffffff);
			g.fillRect(120, 334, count, 3);
		}
	}
	/**
	 * Draws the loading overlay one frame at a time, keyed on helpStage. Stages 0 and 34 show a
	 * thin white bar and stages 1 and 33 a wider band, framing the opening and closing. Stages 3
	 * to 8 draw lines closing in on the hotspot buttonPositions[chapter % 3], and stages 9 to 32
	 * hold crosshair lines with the hotspot marker and its label images. The tip text and images
	 * 36 and 37 are drawn around them.
	 */
	protected static void drawMenuOverlay(Graphics g) {
		if (loading) {
			// From stage 2 the loading bar, 131 pixels from the left, fills 4 pixels a frame
			// toward counter.
			if (helpStage >= 2) {
				if(count<counter)count+=4;
				if(count<=counter){
					g.setColor(0x2b2b2b);
					g.fillRect(131, 334, 400, 3);
					g.setColor(0xffffff);
					g.fillRect(131, 334, count, 3);
				}
			}
		}
		if(!loading){
		g.drawImage(uiTree.getImage(111), getScreenWidth()-
				uiTree.getImage(111).getWidth()-5, getScreenHeight()-
				uiTree.getImage(111).getHeight()-5, Graphics.TOP
						| Graphics.LEFT);
		}
		if(helpStage>=2&&helpStage<32){
			g.drawImage(uiTree.getImage(37), (getScreenWidth() - uiTree
					.getImage(37).getWidth()) >> 1, 33,
					Graphics.TOP | Graphics.LEFT);
		}
		g.drawImage(uiTree.getImage(36),
				(getScreenWidth() - uiTree.getImage(36).getWidth()) >> 1, 15,
				Graphics.TOP | Graphics.LEFT);
		g.drawRegion(uiTree.getImage(36), 0, 0, uiTree
				.getImage(36).getWidth(),uiTree.getImage(36).getHeight(), Sprite.TRANS_MIRROR,
				(getScreenWidth() - uiTree.getImage(36).getWidth()) >> 1, 
				207, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xcccccc);
		// The tip text wraps at fixed character counts. Text of up to 12 characters takes one
		// line, up to 24 splits as 13 characters then the rest, and longer text splits as 13, 12
		// and the rest, each line centred. A 30-character tip splits 13, 12 and 5.
		if(dialogText.length()<=12){
		g.drawString(dialogText, (getScreenWidth() - getStringWidth(dialogText)) >> 1, 228, Graphics.TOP | Graphics.LEFT);
		}
		else if(dialogText.length()<=24){
		g.drawString(dialogText.substring(0,13), (getScreenWidth() - getStringWidth(dialogText.substring(0,13))) >> 1, 228, Graphics.TOP | Graphics.LEFT);
		g.drawString(dialogText.substring(13), (getScreenWidth() - getStringWidth(dialogText.substring(13))) >> 1, 252, Graphics.TOP | Graphics.LEFT);
		}
		else{
		g.drawString(dialogText.substring(0,13), (getScreenWidth() - getStringWidth(dialogText.substring(0,13))) >> 1, 228, Graphics.TOP | Graphics.LEFT);
		g.drawString(dialogText.substring(13,25), (getScreenWidth() - getStringWidth(dialogText.substring(13,25))) >> 1, 252, Graphics.TOP | Graphics.LEFT);
		g.drawString(dialogText.substring(25), (getScreenWidth() - getStringWidth(dialogText.substring(25))) >> 1, 276, Graphics.TOP | Graphics.LEFT);
		}
		if (helpStage == 0 || helpStage == 34) {
			g.setColor(0xFFFFFF);
			g.fillRect(126, 111, 387, 12);
		}
		else if (helpStage == 1 || helpStage == 33) {
			g.setColor(0xe6cbb5);
			g.fillRect(126, 77, 387, 80);
		}
		else if (helpStage >= 3 && helpStage <= 8) {
			g.setColor(0);
			// The four lines move from the screen edges to the hotspot over stages 3 to 8. The top
			// line sits at hotspot y × (stage - 2) / 6, so with y 121 it is at 60 on stage 5 and
			// reaches 121 on stage 8.
			g.drawLine(0, (buttonPositions[chapter%3][1] * (helpStage - 2))/6, getScreenWidth(),
					(buttonPositions[chapter%3][1] * (helpStage - 2))/6);
			g.drawLine(0, buttonPositions[chapter%3][1] + (getScreenHeight() - buttonPositions[chapter%3][1]) * (8 - helpStage) / 6,
					getScreenWidth(), buttonPositions[chapter%3][1] + (getScreenHeight() - buttonPositions[chapter%3][1]) * (8 - helpStage) /6);
			g.drawLine((buttonPositions[chapter%3][0] * (helpStage - 2)) / 6, 0,
					(buttonPositions[chapter%3][0] * (helpStage - 2)) / 6, 225);
			g.drawLine(buttonPositions[chapter%3][0] + (getScreenWidth() - buttonPositions[chapter%3][0]) * (8 - helpStage) / 6, 0, 
					buttonPositions[chapter%3][0] + (getScreenWidth() - buttonPositions[chapter%3][0]) * (8 - helpStage) / 6,225);
		}
		else if (helpStage > 6 && helpStage <= 32) {
			g.setColor(0);
			g.drawLine(0, buttonPositions[chapter%3][1], getScreenWidth(), buttonPositions[chapter%3][1]);
			g.drawLine(buttonPositions[chapter%3][0], 0, buttonPositions[chapter%3][0], 225);
			g.setColor(0xffffff);
			g.fillRect(buttonPositions[chapter%3][0]-2, buttonPositions[chapter%3][1]-2,4,4);
			g.drawImage(uiTree.getImage(110),buttonPositions[chapter%3][0]+5,buttonPositions[chapter%3][1]-5-uiTree.getImage(110).getHeight(), Graphics.TOP| Graphics.LEFT);
			// The label image index is 57 minus chapter % 3, that is 57, 56 or 55, the same choice
			// refreshArchive makes for slot icons. The marker alternates between images 109 and
			// 108 every two stages.
			g.drawImage(uiTree.getImage(57-chapter%3),buttonPositions[chapter%3][0]+35,buttonPositions[chapter%3][1]-22-uiTree.getImage(57-chapter%3).getHeight(), Graphics.TOP| Graphics.LEFT);
			if((helpStage%4)<2){
			g.drawImage(uiTree.getImage(109), buttonPositions[chapter%3][0]-uiTree.getImage(109).getWidth()/2,
					buttonPositions[chapter%3][1]-uiTree.getImage(109).getHeight()/2, 
					Graphics.TOP| Graphics.LEFT);
			}
			else{
				g.drawImage(uiTree.getImage(108), buttonPositions[chapter%3][0]-uiTree.getImage(108).getWidth()/2,
						buttonPositions[chapter%3][1]-uiTree.getImage(108).getHeight()/2, 
						Graphics.TOP| Graphics.LEFT);
			}
		}
		// helpStage stops at 32 and waits there until shouldExit sets 33. From then on it counts
		// up again each frame.
		if(helpStage!=32){
			helpStage++;
		}
	}
	/**
	 * Detaches the node from any current parent first, because an M3G node can belong to only one
	 * group, and then adds it under scene.
	 */
	private static void attachToScene(Actor actor) {
		if (actor.node.getParent() != null) {
			((Group) actor.node.getParent()).removeChild(actor.node);
		}
		scene.addChild(actor.node);	
	}
	
	/**
	 * Tears down a stage: music, every scene child, the stage model, backdrops, oil tanks, lock
	 * target, targets, boss, candidates and effects. The player and gun state survive when
	 * customLoaded is set. The enemy pool array is kept with each unit's turn ended, so initSpawns
	 * reuses it.
	 */
	public void releaseResources() {
		int i;
		if (audioPlayer != null) {
			this.stopMusic();
			audioPlayer.close();
			audioPlayer = null;
		}
		if (scene.getChildCount() > 0) {
			// Children are removed from the last index down, so each removal leaves the indices
			// still to visit unchanged.
			for (i = scene.getChildCount() - 1; i >= 0; --i) {
				scene.removeChild(scene.getChild(i));
			}
		}
		if (stageModel != null) {
			stageModel.onRelease();
			stageModel = null;
		}
		if (background != null) {
			background = null;
		}
		if (backgroundImage != null) {
			backgroundImage = null;
		}
		if (oilTanks != null) {
			for (i = 0; i < oilTanks.length; ++i) {
				oilTanks[i].release();
				oilTanks[i] = null;
			}
			oilTanks = null;
		}
		if (oilPositions != null) {
			oilPositions = null;
		}
		if (lockTarget != null) {
			lockTarget.endTurn();
			lockTarget = null;
		}
		if (targets != null) {
			for (i = 0; i < targets.length; ++i) {
				targets[i].release();
				targets[i] = null;
			}
			targets = null;
		}
		if (!customLoaded) {
			if (player != null) {
				player.release();
				player = null;
			}
			Gun.reset();
		}
		if (enemyUnits != null) {
			// Loops up to enemyCount rather than the array length, so enemyUnits must hold at least
			// enemyCount entries.
			for (i = 0; i < enemyCount; ++i) {
				enemyUnits[i].endTurn();
			}
		}
		if (boss != null) {
			boss.endTurn();
			boss = null;
		}
		if (activeUnits != null) {
			activeUnits.removeAllElements();
		}
		if (effects.size() > 0) {
			effects.removeAllElements();
			pendingArgs.removeAllElements();
		}
		System.gc();
	}
	/**
	 * Starts the progress task after 10 ms and then every 100 ms, creating the timer pair only
	 * when one of them is missing.
	 */
	public static void startTimer() {
		count=0;
		if (timer == null || timerTask == null) {
			timer = new Timer();
			timerTask = new ProgressTask();
		}
		timer.schedule(timerTask, 10L, 100L);
		System.gc();
	}

        /**
         * Returns true once the loading overlay has finished closing. At stage 32, or earlier on
         * key mask 262144 or a tap in the 70 × 45 box at (570, 315), helpStage jumps to 33.
         * drawMenuOverlay then counts on through 34 and 35, and this returns true once the stage
         * passes 35.
         */
        public final boolean shouldExit() {
            shiftState();
            if (helpStage == 32 || (helpStage <= 32 && (this.wasPressed(262144) || consumePointerIn(570, 315, 70, 45)))) {
                helpStage = 33;
            } else if (helpStage > 35) {
                return true;
            }
            return false;
        }

        /**
         * Begins a loading screen: picks a random tip, restarts the overlay and bar, schedules the
         * progress task every 100 ms after 10 ms, and removes every node from scene.
         */
        public static void startSession() {
            dialogText = randomTip();
            count = 0;
            helpStage = 0;
            loading = true;

            if (timer == null || timerTask == null) {
                timer = new Timer();
                timerTask = new ProgressTask();
            }

            timer.schedule(timerTask, 10, 100);
            if (scene != null) {
                while (scene.getChildCount() > 0) {
                    scene.removeChild(scene.getChild(0));
                }
            }
            System.gc();
        }

        /**
         * Ends the loading screen with the bar full. The timer and task are cancelled and dropped,
         * since neither can be scheduled again once cancelled, so the next start builds new ones.
         * A start must come before this call, because both must exist here.
         */
        public static void stopSession() {
            count = 400;
            timerTask.cancel();
            timerTask = null;
            timer.cancel();
            timer = null;
            System.gc();
            loading = false;
        }

        /**
         * Opens dialog type t, or closes every dialog when t is -1. dialogFrames counts the dialog's
         * frames: types 0, 2, 5, 8, 9 and 11 wait 5 frames before taking input, type 3 closes by
         * itself after 20 frames, and types 1, 10 and 12 cycle it 0 to 3 to blink the cursor.
         */
        public final void openDialog(byte t, String message) {
            this.message = message;
            this.dialogType = t;
            // This clears the result, so callers closing a dialog must set dialogResult after calling
            // openDialog(-1), as updateDialog does.
            dialogResult = -1;
            switch (this.dialogType) {
                case -1:
                    uiTree.setVisible("msg", false);
                    uiTree.setVisible("blood", false);
                    uiTree.setVisible("map", false);
                    uiTree.setVisible("msgready", false);
                    break;
                case 12:
                    // The yes/no prompt on the msgready layer starts with its cursor on the left
                    // button at x 165, and its labels stay hidden until updateDialog shows them.
                    yesSelected = true;
                    dialogFrames = 0;
                    uiTree.setVisible("msgready", true);
                    uiTree.getChild("msgready").getChild("st1").setKind((byte) 2);
                    uiTree.getChild("msgready").getChild("st1").resetDelay(100);
                    uiTree.getChild("msgready").getChild("st1").reset();

                    uiTree.getChild("msgready").getChild("ta0").setColor(0x66ffff);
                    uiTree.getChild("msgready").getChild("st2").setColor(0x66ffff);
                    uiTree.getChild("msgready").getChild("st3").setColor(0x66ffff);

                    if (!yesSelected) {
                        uiTree.getChild("msgready").getChild("st4").setX((short) 402); //否
                    } else {
                        uiTree.getChild("msgready").getChild("st4").setX((short) 165); //是
                    }

                    for (int i = 2; i < 5; ++i) {
                        uiTree.getChild("msgready").getChild(new StringBuffer().append("st").append(i).toString()).setVisible(false);
                    }
                    uiTree.getChild("msgready").getChild("ta0").setVisible(false);
                    break;
                case 0:
                    // A one-button notice: the message goes into ta0 and button text 17 into st2.
                    dialogFrames = 5;
                    uiTree.setVisible("msg", true);
                    uiTree.getChild("msg").getChild("st1").setKind((byte) 2);
                    uiTree.getChild("msg").getChild("st1").resetDelay(100);
                    uiTree.getChild("msg").getChild("st1").reset();
                    uiTree.getChild("msg").getChild("ta0").setColor(0x66ffff);
                    uiTree.getChild("msg").getChild("st2").setColor(0x66ffff);
                    uiTree.getChild("msg").getChild("st2").setText(GameScreen.getText(17));
                    uiTree.getChild("msg").getChild("ta0").setText(this.message);
                    break;

                case 2:
                case 8:
                    // The message only, with no button text. For type 2, updateDialog saves after
                    // the countdown; type 8 stays open.
                    dialogFrames = 5;
                    uiTree.setVisible("msg", true);
                    uiTree.getChild("msg").getChild("st1").setKind((byte) 2);
                    uiTree.getChild("msg").getChild("st1").resetDelay(100);
                    uiTree.getChild("msg").getChild("st1").reset();
                    uiTree.getChild("msg").getChild("ta0").setColor(0x66ffff);

                    uiTree.getChild("msg").getChild("ta0").setText(this.message);
                    break;
                case 3:
                    // Type 3 changes no sprites and only sets the 20-frame timer.
                    dialogFrames = 20;
                    break;

                case 4: //关卡选中模式
                    // The stage map. The radar is hidden, the map image and player marker st3 are
                    // placed per chapter, and player.progress chooses between two marker spots. At
                    // most one of marks st7 to st9 is shown: for chapter 0 when level row column 9
                    // is at most 2, and for chapters 1 and 2 when it is at most 1.
                    uiTree.getChild("world").getChild("st18").setVisible(false);
                    uiTree.getChild("map").getChild("st6").setColor(14343132);
                    if (GameScreen.chapter == 0) {
                        uiTree.getChild("map").getChild("st2").setFrame(0, 163);
                        if (player.progress > 1) {
                            uiTree.getChild("map").getChild("st3").setX((short) 171);
                            uiTree.getChild("map").getChild("st3").setY((short) 96);
                        } else {
                            uiTree.getChild("map").getChild("st3").setX((short) 388);
                            uiTree.getChild("map").getChild("st3").setY((short) 100);
                        }
                        if (GameScreen.dataTables[0][GameScreen.cellIndex][9] > 2) {
                            uiTree.getChild("map").getChild("st7").setVisible(false);
                        } else {
                            uiTree.getChild("map").getChild("st7").setVisible(true);
                        }
                        uiTree.getChild("map").getChild("st9").setVisible(false);
                        uiTree.getChild("map").getChild("st8").setVisible(false);
                    } else if (GameScreen.chapter == 1) {
                        uiTree.getChild("map").getChild("st2").setFrame(0, 164);
                        if (player.progress == 0) {
                            uiTree.getChild("map").getChild("st3").setX((short) 423);
                            uiTree.getChild("map").getChild("st3").setY((short) 100);
                        } else {
                            uiTree.getChild("map").getChild("st3").setX((short) 198);
                            uiTree.getChild("map").getChild("st3").setY((short) 100);
                        }
                        if (GameScreen.dataTables[0][GameScreen.cellIndex][9] > 1) {
                            uiTree.getChild("map").getChild("st8").setVisible(false);
                        } else {
                            uiTree.getChild("map").getChild("st8").setVisible(true);
                        }
                        uiTree.getChild("map").getChild("st9").setVisible(false);
                        uiTree.getChild("map").getChild("st7").setVisible(false);
                    } else if (GameScreen.chapter == 2) {
                        uiTree.getChild("map").getChild("st2").setFrame(0, 165);
                        if (player.progress > 0) {
                            uiTree.getChild("map").getChild("st3").setX((short) 443);
                            uiTree.getChild("map").getChild("st3").setY((short) 97);
                        } else {
                            uiTree.getChild("map").getChild("st3").setX((short) 232);
                            uiTree.getChild("map").getChild("st3").setY((short) 63);
                        }
                        if (GameScreen.dataTables[0][GameScreen.cellIndex][9] > 1) {
                            uiTree.getChild("map").getChild("st9").setVisible(false);
                        } else {
                            uiTree.getChild("map").getChild("st9").setVisible(true);
                        }
                        uiTree.getChild("map").getChild("st7").setVisible(false);
                        uiTree.getChild("map").getChild("st8").setVisible(false);
                    } else {
                        uiTree.getChild("map").getChild("st2").setFrame(0, 166);
                        uiTree.getChild("map").getChild("st3").setX((short) 315);
                        uiTree.getChild("map").getChild("st3").setY((short) 99);
                        uiTree.getChild("map").getChild("st7").setVisible(false);
                        uiTree.getChild("map").getChild("st8").setVisible(false);
                        uiTree.getChild("map").getChild("st9").setVisible(false);
                    }
                    uiTree.setVisible("map", true);
                    break;

                case 1:
                case 10:
                    // A yes/no prompt on the msg layer, with the cursor starting on the left
                    // button at x 165.
                    dialogFrames = 0;
                    yesSelected = true;
                    uiTree.setVisible("msg", true);
                    uiTree.getChild("msg").getChild("st1").setKind((byte) 2);
                    uiTree.getChild("msg").getChild("st1").resetDelay(100);
                    uiTree.getChild("msg").getChild("st1").reset();
                    uiTree.getChild("msg").getChild("ta0").setColor(0x66ffff);

                    uiTree.getChild("msg").getChild("st3").setColor(0x66ffff);
                    uiTree.getChild("msg").getChild("st4").setColor(0x66ffff);

                    uiTree.getChild("msg").getChild("ta0").setText(this.message);

                    if (!yesSelected) {
                        uiTree.getChild("msg").getChild("st5").setX((short) 426); //否
                    } else {
                        uiTree.getChild("msg").getChild("st5").setX((short) 165); //是
                    }
                    break;
                case 5:
                case 9:
                case 11:
                    // A one-button notice like type 0, but with button text 339 (0x0153).
                    dialogFrames = 5;
                    uiTree.setVisible("msg", true);
                    uiTree.getChild("msg").getChild("st1").setKind((byte) 2);
                    uiTree.getChild("msg").getChild("st1").resetDelay(100);
                    uiTree.getChild("msg").getChild("st1").reset();
                    uiTree.getChild("msg").getChild("ta0").setColor(0x66ffff);
                    uiTree.getChild("msg").getChild("st2").setColor(0x66ffff);
                    uiTree.getChild("msg").getChild("st2").setText(GameScreen.getText(0x0153));
                    uiTree.getChild("msg").getChild("ta0").setText(this.message);
                    break;
                case 7:
                    // The health panel. It fills the health text and bar from the player's current
                    // and maximum health, the first-aid text 0x67, and the score beside the ready
                    // panel's st10.
                    uiTree.setVisible("blood", true);
                    uiTree.getChild("blood").getChild("st1").setKind((byte) 2);
                    uiTree.getChild("blood").getChild("st1").resetDelay(100);
                    uiTree.getChild("blood").getChild("st1").reset();
                    uiTree.getChild("blood").getChild("st2").setColor(0x66ffff);
                    uiTree.getChild("blood").getChild("st5").setColor(0x66ffff);
                    uiTree.getChild("blood").getChild("st5").setText(formatTextAt(0x67, player.firstAid));
                    // The ready-panel button is moved and its frame swapped while this dialog is
                    // open. Both are restored when the dialog closes in updateDialog.
                    uiTree.getChild("ready").getChild("st10").setX((short) 580);
                    uiTree.getChild("ready").getChild("st10").setFrame(0, 144);
                    uiTree.getChild("ready").getChild("st11").setGlyphText(25, new StringBuffer().append("/").append(player.score).toString(), 8, 15);
                    uiTree.getChild("blood").getChild("st3").setColor(0x66ffff);
                    uiTree.getChild("blood").getChild("st3").setText(new StringBuffer().append((int) player.getStat((byte) 0)).append("/").append(player.getMaxHealth()).toString());

                    ((ProgressBar) (uiTree.getChild("blood").getChild("gu0"))).setMax(player.getMaxHealth());
                    ((ProgressBar) (uiTree.getChild("blood").getChild("gu0"))).setProgress((long) player.getStat((byte) 0));

                    // The labels and bar start hidden, and updateDialog shows them on the next
                    // frame.
                    for (int i = 1; i < 6; ++i) {
                        uiTree.getChild("blood").getChild(new StringBuffer().append("st").append(i).toString()).setVisible(false);
                    }
                    uiTree.getChild("blood").getChild("gu0").setVisible(false);
                    break;

            }

            // This runs for every type, including -1, so the message labels always start hidden.
            // updateDialog shows them once the frame countdown allows.
            for (int i = 2; i <= 5; ++i) {
                uiTree.getChild("msg").getChild(new StringBuffer().append("st").append(i).toString()).setVisible(false);
            }
            uiTree.getChild("msg").getChild("ta0").setVisible(false);

        }

        /**
         * Call once per frame while a dialog is open. The result is left in dialogResult: 0 means
         * confirmed and 1 means declined.
         */
        public final void updateDialog() {
            switch (this.dialogType) {
                // A tap on a button moves the cursor there, and a tap on the button the cursor
                // already sits on closes the dialog, with 0 for the left button and 1 for the
                // right. Key mask 49232 toggles the cursor, 196640 confirms only when the cursor
                // is on the left, and 458784 always declines.
                case 12:
                    uiTree.getChild("msgready").getChild("ta0").setVisible(true);
                    uiTree.getChild("msgready").getChild("st2").setVisible(true);
                    uiTree.getChild("msgready").getChild("st3").setVisible(true);
                    uiTree.getChild("msgready").getChild("st4").setVisible(true);

                    // The cursor shows the bright colour for two frames and the dim one for two,
                    // because dialogFrames cycles 0 to 3.
                    if (dialogFrames % 4 < 2) {
                        uiTree.getChild("msgready").getChild("st4").setFrameData((short) 0, (short) 201, (short) 255);
                    } else {
                        uiTree.getChild("msgready").getChild("st4").setFrameData((short) 0, (short) 141, (short) 179);
                    }
                    if (dialogFrames < 3) {
                        ++dialogFrames;
                    } else {
                        dialogFrames = 0;
                    }

                    if (consumePointerIn(165, 200, 76, 45)) {
                        if (yesSelected) {
                            openDialog((byte) -1, null);
                            dialogResult = 0;
                        }
                        yesSelected = true;
                        uiTree.getChild("msgready").getChild("st4").setX((short) 165);
                    } else if (consumePointerIn(402, 200, 76, 45)) {
                        if (!yesSelected) {
                            openDialog((byte) -1, null);
                            dialogResult = 1;
                        }
                        yesSelected = false;
                        uiTree.getChild("msgready").getChild("st4").setX((short) 402);
                    }

                    if (this.wasPressed(49232)) {
                        if (yesSelected) {
                            yesSelected = false;
                            uiTree.getChild("msgready").getChild("st4").setX((short) 402);
                        } else {
                            yesSelected = true;
                            uiTree.getChild("msgready").getChild("st4").setX((short) 165);
                        }
                    } else if (this.wasPressed(196640) && yesSelected) {
                        openDialog((byte) -1, null);
                        dialogResult = 0;
                    } else if (this.wasPressed(458784)) {
                        openDialog((byte) -1, null);
                        dialogResult = 1;
                    }
                    break;
                case -1:
                    break;
                // All labels and the bar are shown. Key mask 196640 or a tap at the bottom left
                // confirms, and 262144 or a tap at the bottom right declines. Both restore st10 to
                // x 554 and frame 135.
                case 7:
                    for (int i = 1; i < 6; ++i) {
                        uiTree.getChild("blood").getChild(new StringBuffer().append("st").append(i).toString()).setVisible(true);
                    }
                    uiTree.getChild("blood").getChild("gu0").setVisible(true);

                    if (this.wasPressed(196640) || consumePointerIn(0, 330, 70, 30)) {
                        openDialog((byte) -1, null);
                        dialogResult = 0;

                        uiTree.getChild("ready").getChild("st10").setX((short) 554);
                        uiTree.getChild("ready").getChild("st10").setFrame(0, 135);
                    } else if (this.wasPressed(262144) || consumePointerIn(570, 330, 70, 30)) {
                        openDialog((byte) -1, null);
                        dialogResult = 1;
                        uiTree.getChild("ready").getChild("st10").setX((short) 554);
                        uiTree.getChild("ready").getChild("st10").setFrame(0, 135);
                    }
                    break;
                // The text shows at once. The button appears after dialogFrames counts 5 down to
                // 0, and only then does key mask 1, or a tap on the 160 × 45 button at (240, 200),
                // close the dialog with 0.
                case 0:
                    uiTree.getChild("msg").getChild("ta0").setVisible(true);
                    if (dialogFrames <= 0) {
                        uiTree.getChild("msg").getChild("st2").setVisible(true);

                        if (this.wasPressed(1) || this.consumePointerIn(240, 200, 160, 45)) {
                            openDialog((byte) -1, null);
                            dialogResult = 0;
                            break;
                        }
                        break;
                    }
                    --dialogFrames;
                    break;

                // Same cursor rules as type 12, on the msg layer, with 50-pixel-wide buttons at x
                // 165 and 426. Key mask 196640 again confirms only with the cursor on the left.
                case 1:
                case 10:
                    uiTree.getChild("msg").getChild("ta0").setVisible(true);

                    uiTree.getChild("msg").getChild("st3").setVisible(true);
                    uiTree.getChild("msg").getChild("st4").setVisible(true);
                    uiTree.getChild("msg").getChild("st5").setVisible(true);

                    if (dialogFrames % 4 < 2) {
                        uiTree.getChild("msg").getChild("st5").setFrameData((short) 0, (short) 201, (short) 255);
                    } else {
                        uiTree.getChild("msg").getChild("st5").setFrameData((short) 0, (short) 141, (short) 179);
                    }
                    if (dialogFrames < 3) {
                        ++dialogFrames;
                    } else {
                        dialogFrames = 0;
                    }

                    if ((consumePointerIn(165, 200, 50, 45))) { //确定
                        if (yesSelected) {
                            openDialog((byte) -1, null);
                            dialogResult = 0;
                        }
                        yesSelected = true;
                        uiTree.getChild("msg").getChild("st5").setX((short) 165);
                    } else if (consumePointerIn(426, 200, 50, 45)) { //取消
                        if (!yesSelected) {
                            openDialog((byte) -1, null);
                            dialogResult = 1;
                        }
                        yesSelected = false;
                        uiTree.getChild("msg").getChild("st5").setX((short) 426);
                    }

                    if (this.wasPressed(49232)) {
                        if (yesSelected) {
                            yesSelected = false;
                            uiTree.getChild("msg").getChild("st5").setX((short) 426);
                        } else {
                            yesSelected = true;
                            uiTree.getChild("msg").getChild("st5").setX((short) 165);
                        }
                    } else if ((this.wasPressed(196640) || consumePointerIn(165, 200, 50, 45)) && yesSelected) {
                        openDialog((byte) -1, null);
                        dialogResult = 0;
                    } else if (this.wasPressed(458784) || consumePointerIn(426, 200, 50, 45)) {
                        openDialog((byte) -1, null);
                        dialogResult = 1;
                    }
                    break;

                // After the 5-frame countdown the game is saved and the dialog is replaced by a
                // type 5 notice with a fixed message, so the save runs on the sixth update.
                case 2:
                    uiTree.getChild("msg").getChild("ta0").setVisible(true);
                    if (dialogFrames <= 0) {
                        this.saveGameState();
                        openDialog((byte) 5, "\u5b58\u6863\u6210\u529f");
                    } else {
                        --dialogFrames;
                    }
                    break;
                // Closes by itself with result 0 on the 21st update after opening.
                case 3:
                    if (dialogFrames <= 0) {
                        openDialog((byte) -1, null);
                        dialogResult = 0;
                    } else {
                        --dialogFrames;
                    }
                    break;
                case 4: //关卡地图选择
                    // Closes on key mask 1 or a tap in the bottom band, then restores the radar
                    // visibility that opening the map had hidden.
                    if (!wasPressed(1) && !consumePointerIn(120, 280, 400, 80)) {
                        break;
                    }
                    openDialog((byte) -1, null);
                    dialogResult = 0;
                    this.updateStatusVisibility();
                    break;

                // Like type 0 after its countdown, but the key mask is 65568.
                case 5:
                case 9:
                case 11:
                    uiTree.getChild("msg").getChild("ta0").setVisible(true);
                    if (dialogFrames <= 0) {
                        uiTree.getChild("msg").getChild("st2").setVisible(true);

                        if ((this.wasPressed(65568))) {
                            openDialog((byte) -1, null);
                            dialogResult = 0;
                            break;
                        }
                        if (this.consumePointerIn(240, 200, 160, 45)) {
                            openDialog((byte) -1, null);
                            dialogResult = 0;
                            break;
                        }
                        break;
                    }
                    --dialogFrames;

                    break;

                // Only shows the text. It stays open until something else calls openDialog.
                case 8:
                    uiTree.getChild("msg").getChild("ta0").setVisible(true);
                    break;
            }
        }

        /**
         * The cycle count stops at 999. The count is saved on every call, even once the cap is
         * reached.
         */
        public static void advanceCycle() {
            if (cycles < 999) {
                ++cycles;
            }
            GameScreen.saveCycles();
        }

        /**
         * Keeps the best distance in counters[8]. The first new best of 10 or more unlocks
         * achievement 32. Because the checks are exclusive, achievement 33 needs a later new best
         * of 50 or more once 32 is set.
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
         * Stores score in counters[2] only while the stored value is 99999 or less, so once a
         * larger score has been stored it stays.
         */
        public static void setScore(int score) {
            if (counters[2] <= 99999) {
                counters[2] = score;
            }
        }

        /**
         * Adds one to counters[idx] while it is below the 99999 cap. Each time an increment
         * happens, counters[1] is then held at 14 or below.
         */
        public static void incrementStat(byte idx) {
            if (counters[idx] < 99999) {
                ++counters[idx];
                if (counters[1] > 14) {
                    counters[1] = 14;
                }
            }

            // idx 40 unlocks achievement 31 at 100, and idx 9 to 39 unlock idx - 9 at 100, so idx
            // 12 unlocks 3. idx 4 unlocks 37, 38 and 39 at exactly 10, 500 and 1000, and idx 5
            // unlocks 34, 35 and 36 at exactly 10, 100 and 500.
            if (idx == 40 && counters[idx] >= 100 && !achieved[0x001f]) {
                unlockAchievement((byte) 0x001f);
            } else if (idx > 8 && counters[idx] >= 100 && !achieved[idx - 8 - 1]) {
                unlockAchievement((byte) (idx - 8 - 1));
            } else if (idx == 4) {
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
         * Ignores an achievement that is already set. Otherwise it sets the flag and queues a
         * popup whose countdown starts at 30.
         */
        public static void unlockAchievement(byte type) {
            if (achieved[type]) {
                return;
            }
            achieved[type] = true;
            int[] popup = new int[]{type, 30};
            achievementPopups.addElement(popup);
        }

        /**
         * Plays the head popup one step per call. From countdown 30 to 27 it slides st0 from y 310
         * up to 239 and sets the achievement's name from dataTables[13]. It holds until 3, slides
         * back down on 3 to 1, and at 0 hides the layer and drops the entry, so queued popups play
         * one after another.
         */
        public static void showAchievementPopup() {
            if (achievementPopups.isEmpty()) {
                return;
            }
            int[] popup = (int[]) achievementPopups.firstElement();
            if (popup[1] == 30) {
                uiTree.getChild("msgsuc").getChild("st1").setColor(0x00ffff00);
                uiTree.getChild("msgsuc").getChild("st1").setText("");

                uiTree.getChild("msgsuc").getChild("st0").setY((short) 310);
                uiTree.setVisible("msgsuc", true);
            } else if (popup[1] == 29) {
                uiTree.getChild("msgsuc").getChild("st0").setY((short) 270);
            } else if (popup[1] == 28) {
                uiTree.getChild("msgsuc").getChild("st0").setY((short) 260);
            } else if (popup[1] == 27) {
                uiTree.getChild("msgsuc").getChild("st0").setY((short) 239);
                uiTree.getChild("msgsuc").getChild("st1").setText(GameScreen.getText(GameScreen.dataTables[13][popup[0]][0]));
            } else if (popup[1] == 3) {
                uiTree.getChild("msgsuc").getChild("st1").setText("");
                uiTree.getChild("msgsuc").getChild("st0").setY((short) 260);
            } else if (popup[1] == 2) {
                uiTree.getChild("msgsuc").getChild("st0").setY((short) 270);
            } else if (popup[1] == 1) {
                uiTree.getChild("msgsuc").getChild("st0").setY((short) 310);
            } else if (popup[1] == 0) {
                uiTree.setVisible("msgsuc", false);
                achievementPopups.removeElementAt(0);
            }

            popup[1]--;
        }

        public final void showGunPopup() {
            if (this.gunTimer >= 0) {
                if (this.gunTimer == 30) {

                    uiTree.getChild("drawgun").getChild("st0").setImage(Gun.gunImages[this.gunIndex - 1]);
                    uiTree.getChild("drawgun").getChild("st0").setY((short) 339);
                    uiTree.setVisible("drawgun", true);
                } else if (this.gunTimer == 29) {
                    uiTree.getChild("drawgun").getChild("st0").setY((short) 292);
                } else if (this.gunTimer == 28) {
                    uiTree.getChild("drawgun").getChild("st0").setY((short) 280);
                } else if (this.gunTimer == 3) {
                    uiTree.getChild("drawgun").getChild("st0").setY((short) 280);
                } else if (this.gunTimer == 2) {
                    uiTree.getChild("drawgun").getChild("st0").setY((short) 292);
                } else if (this.gunTimer == 1) {
                    uiTree.getChild("drawgun").getChild("st0").setY((short) 339);
                } else if (this.gunTimer == 0) {
                    uiTree.setVisible("drawgun", false);
                }

                --this.gunTimer;
            }
        }

        public static void queueTimeEvent(int delta) {
            int[] popup = new int[]{5, 4};
            eventQueue.addElement(popup);
        }

        public static void showTimeMessage() {
            if (eventQueue.size() <= 0) {
                return;
            }
            int[] popup = (int[]) eventQueue.firstElement();
            if (popup[1] == 4) {
                if (popup[0] == 5) {
                    uiTree.getChild("world").getChild("st43").setGlyphText(17, "-0/05", 16, 21);
                } else {
                    uiTree.getChild("world").getChild("st43").setGlyphText(17, new StringBuffer().append("-0/").append(popup[0]).toString(), 16, 21);
                }
                uiTree.getChild("world").getChild("st43").setY((short) 146); //146
                uiTree.getChild("world").getChild("st43").setVisible(true);
            } else if (popup[1] == 3) {
                uiTree.getChild("world").getChild("st43").setY((short) 136); //136
            } else if (popup[1] == 2) {
                uiTree.getChild("world").getChild("st43").setY((short) 126); //126
            } else if (popup[1] == 1) {
                uiTree.getChild("world").getChild("st43").setY((short) 120); //120
            } else if (popup[1] == 0) {
                // stageClock counts tenths of a second, so a bonus of 5 adds 50. The label then
                // shows minutes and seconds: for example, 1250 shows as "2/5".
                GameScreen.stageClock += popup[0] * 10;
                uiTree.getChild("world").getChild("st32").setGlyphText(17, new StringBuffer().append(GameScreen.stageClock / 600).append("/").append((GameScreen.stageClock / 10) % 60).toString(), 16, 21);
                uiTree.getChild("world").getChild("st43").setVisible(false);
                eventQueue.removeElementAt(0);
            }

            popup[1]--;
        }

   /**
    * Starts a fresh game in the current slot. Support slot states are zeroed before saveUnlocks so that
    * the zeros are what it writes.
    */
   public final void resetSaveData() {
    for (int i = 0; i < supportSlots.length; i++) {
      supportSlots[i][0] = 0;
    }
    this.slotSpeaking = false;
    this.speakingSlot = -1;
    saveSpecial();
    saveUnlocks();
    initSaveRecord();
    initItems();
    initSettings();
    initPlayerRecord();
    saveStats();
    slotUsed[saveSlot] = true;
    saveConfig();
  }
   
   public final void restoreSaveData() {
    saveSpecial();
    saveUnlocks();
    initSaveRecord();
    initItems();
    migrateEntities();
    migrateSlot();
    migrateRecords();
    saveAchievements();
    slotUsed[saveSlot] = true;
    saveConfig();
  }
   
   public final boolean saveGameState() {
    saveCycles();
    saveAchievements();
    // Runs after saveAchievements, so a record this method writes takes precedence over anything
    // saveAchievements wrote to the same record.
    saveProgress();
    saveItems();
    savePlayer();
    saveEntities();
    savePlayerStatus();
    slotUsed[saveSlot] = true;
    saveConfig();
    return true;
  }
   
   private static boolean initSaveRecord() {
    byte[] data = null;
    try {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);
      int version = 0;
      out.writeInt(version);
      scoreTable[saveSlot][0] = dataTables[0][0][8];
      int chapter = 0;
      out.writeInt(chapter);
      scoreTable[saveSlot][1] = 0L;
      
      int cellIndex = 0;
      out.writeInt(cellIndex);
      out.writeInt(cellIndex);
      scoreTable[saveSlot][4] = 0L;
      
      long playTime = 0L;
      out.writeLong(playTime);
      scoreTable[saveSlot][3] = 0L;
      
      int difficulty = 0;
      out.writeShort(difficulty);
      
      out.close();
      data = buffer.toByteArray();
      RecordStore store = RecordStore.openRecordStore("fps2_rms" + saveSlot, false);
      store.setRecord(1, data, 0, data.length);
      store.closeRecordStore();
    } catch (RecordStoreNotFoundException notFoundException) {
      try {
        RecordStore store = RecordStore.openRecordStore("fps2_rms" + saveSlot, true);
        store.addRecord(data, 0, data.length);
        store.closeRecordStore();
      } catch (Exception e2) {
        return false;
      }
    } catch (Exception e) {
      return false;
    }
    return true;
  }
   
   private boolean saveProgress() {
    byte[] data = null;
    try {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);
      out.writeInt(cellIndex);
      scoreTable[saveSlot][0] = dataTables[0][cellIndex][8];
      if (!pendingAdjust) {
        out.writeInt(bonus);
        scoreTable[saveSlot][1] = bonus;
        out.writeInt(baseDamage);
      } else {
        out.writeInt(bonus - 1);
        scoreTable[saveSlot][1] = bonus - 1;
        out.writeInt(baseDamage - 1);
        pendingAdjust = false;
      }
      out.writeInt(ammo);
      scoreTable[saveSlot][4] = ammo;
      out.writeLong(playTime);
      scoreTable[saveSlot][3] = playTime / 10L;
      out.writeShort(difficulty2);
      out.close();
      data = buffer.toByteArray();
      RecordStore store = RecordStore.openRecordStore("fps2_rms" + saveSlot, false);
      store.setRecord(1, data, 0, data.length);
      store.closeRecordStore();
    } catch (RecordStoreNotFoundException notFoundException) {
      try {
        RecordStore store = RecordStore.openRecordStore("fps2_rms" + saveSlot, true);
        store.addRecord(data, 0, data.length);
        store.closeRecordStore();
      } catch (Exception e2) {
        return false;
      }
    } catch (Exception e) {
      return false;
    }
    return true;
  }
   
   private static boolean loadProgress() {
    try {
      RecordStore store = RecordStore.openRecordStore("fps2_rms" + saveSlot, false);
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
      cellIndex = in.readInt();
      chapter = dataTables[0][cellIndex][8];
      scoreTable[saveSlot][0] = chapter;
      bonus = in.readInt();
      scoreTable[saveSlot][1] = bonus;
      baseDamage = in.readInt();
      
      ammo = in.readInt();
      scoreTable[saveSlot][4] = ammo;
      playTime = in.readLong();
      scoreTable[saveSlot][3] = playTime / 10L;
      
      difficulty2 = in.readShort();
      in.close();
      store.closeRecordStore();
    } catch (Exception ex) {
      return false;
    } 
    return true;
  }
   
   /**
    * Item record 2 holds a count byte followed by one byte per target, each set to 100 here. With
    * no targets it is the single byte 0.
    */
   private static boolean initItems() {
    try {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);
      if (targets != null) {
        // The count is written as a byte, so more than 127 targets would read back negative.
        out.writeByte(targets.length);
        for (int i = 0; i < targets.length; i++)
          out.writeByte(100);
      } else {
        out.writeByte(0);
      } 
      out.close();
      byte[] data = buffer.toByteArray();
      RecordStore store = RecordStore.openRecordStore("fps2_rms" + saveSlot, false);
      if (store.getNumRecords() < 2) {
        store.addRecord(data, 0, data.length);
      } else {
        store.setRecord(2, data, 0, data.length);
      } 
      store.closeRecordStore();
    } catch (Exception ex) {
      return false;
    } 
    return true;
  }
   
   private static boolean saveItems() {
    try {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);
      if (targets != null) {
        out.writeByte(targets.length);
        for (int i = 0; i < targets.length; i++)
          out.writeByte(targets[i].value); 
      } else {
        out.writeByte(0);
      } 
      out.close();
      byte[] data = buffer.toByteArray();
      RecordStore store = RecordStore.openRecordStore("fps2_rms" + saveSlot, false);
      store.setRecord(2, data, 0, data.length);
      store.closeRecordStore();
    } catch (Exception ex) {
      return false;
    } 
    return true;
  }
   
   private static boolean loadItems() {
    try {
      RecordStore rs = RecordStore.openRecordStore("fps2_rms" + saveSlot, false);
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(2)));
      int dataLength = in.readByte();
      // States are applied only when the saved count equals the current target count. Otherwise the
      // record is silently ignored.
      if (dataLength == targets.length) {
        for (int i = 0; i < targets.length; i++) {
          targets[i].value = in.readByte();
          targets[i].updateFrames();
        } 
      } 
      in.close();
      rs.closeRecordStore();
    } catch (Exception ex) {
      return false;
    } 
    return true;
  }
   
   private static boolean initPlayerRecord() {
    try {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);
      for (int i = 2; i <= 7; i++)
        out.writeFloat(dataTables[0][0][i]); 
      out.writeLong(0L);
      out.writeInt(0);
      out.writeInt(1000);
      out.writeInt(1000);
      out.close();
      byte[] data = buffer.toByteArray();
      RecordStore store = RecordStore.openRecordStore("fps2_rms" + saveSlot, false);
      if (store.getNumRecords() < 4) {
        store.addRecord(data, 0, data.length);
      } else {
        store.setRecord(4, data, 0, data.length);
      } 
      store.closeRecordStore();
    } catch (Exception ex) {
      return false;
    } 
    return true;
  }
   
   private static boolean savePlayer() {
    try {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);
      out.writeFloat(player.camera.position.x);
      out.writeFloat(player.camera.position.y);
      out.writeFloat(player.camera.position.z);
      if (playerMode != 1) {
        out.writeFloat(player.camera.direction.x);
        out.writeFloat(player.camera.direction.y);
        out.writeFloat(player.camera.direction.z);
      } else {
        out.writeFloat(-1.0F);
        out.writeFloat(0.0F);
        out.writeFloat(0.0F);
      } 
      out.writeLong(player.experience);
      out.writeInt(player.currentWeapon.listIndex);
      out.writeInt(player.magazine);
      out.writeInt(player.firstAid);
      out.close();
      byte[] data = buffer.toByteArray();
      RecordStore store = RecordStore.openRecordStore("fps2_rms" + saveSlot, false);
      store.setRecord(4, data, 0, data.length);
      store.closeRecordStore();
    } catch (Exception ex) {
      return false;
    } 
    return true;
  }
   
   private static boolean loadPlayer() {
    try {
      RecordStore rs = RecordStore.openRecordStore("fps2_rms" + saveSlot, false);
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(4)));
      short[] playerData = dataTables[9][0];
      float[] playerPos = new float[6];
      for (int i = 0; i < 6; i++)
        playerPos[i] = in.readFloat(); 
      player.loadLevel(playerPos, playerData);
      player.experience = in.readLong();
      
      for (int i = 0; i < dataTables[10].length; i++) {
        if (player.experience >= (dataTables[10][i][1] * 100)) {
          player.rank = i;
        }
      } 
      player.updateExpHud();
      player.selectWeapon(in.readInt());
      player.magazine = in.readInt();
      player.firstAid = in.readInt();
      in.close();
      rs.closeRecordStore();
    } catch (Exception ex) {
      return false;
    } 
    return true;
  }
   
   // Copies the player record of the legacy slot into the current slot, resetting position and ammo counts.
   private static boolean migrateSlot() {
    try {
      RecordStore store = RecordStore.openRecordStore("fps2_rms" + legacySlot, false);
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(4)));
      float[] playerPos = new float[6];
      for (int i = 0; i < 6; i++)
        playerPos[i] = in.readFloat(); 
      long exp = in.readLong();
      int weapon = in.readInt();
      player.magazine = 1000;
      player.firstAid = 1000;
      in.close();
      store.closeRecordStore();
      
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);
      for (int j = 2; j <= 7; j++)
        out.writeFloat(dataTables[0][0][j]); 
      out.writeLong(exp);
      out.writeInt(weapon);
      out.writeInt(player.magazine);
      out.writeInt(player.firstAid);
      out.close();
      byte[] data = buffer.toByteArray();
      store = RecordStore.openRecordStore("fps2_rms" + saveSlot, false);
      if (store.getNumRecords() < 4) {
        store.addRecord(data, 0, data.length);
      } else {
        store.setRecord(4, data, 0, data.length);
      } 
      store.closeRecordStore();
    } catch (Exception ex) {
      return false;
    } 
    return true;
  }
   
   private static boolean initSettings() {
    try {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);
      out.writeByte(1);
      out.writeInt(1);
      out.writeByte(0);
      out.writeInt(dataTables[3][1][0]);
      out.writeInt(dataTables[4][1][0]);
      out.writeInt(dataTables[5][1][0]);
      out.writeInt(dataTables[2][1][2]);
      out.writeInt(dataTables[2][1][3]);
      out.writeBoolean(true);
      for (int i = 0; i < 3; i++)
        out.writeByte(-1); 
      out.writeInt(0);
      out.writeInt(0);
      out.close();
      byte[] data = buffer.toByteArray();
      RecordStore store = RecordStore.openRecordStore("fps2_rms" + saveSlot, false);
      if (store.getNumRecords() < 3) {
        store.addRecord(data, 0, data.length);
      } else {
        store.setRecord(3, data, 0, data.length);
      } 
      store.closeRecordStore();
    } catch (Exception ex) {
      return false;
    } 
    return true;
  }
   
   public static boolean saveEntities() {
    try {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);
      out.writeByte(Gun.allGuns.size());
      for (int i = 0; i < Gun.allGuns.size(); i++) {
        Gun gun = (Gun)Gun.allGuns.elementAt(i);
        out.writeInt(gun.typeId);
        out.writeByte(gun.slotIndex);
        out.writeInt(gun.damageLevel);
        out.writeInt(gun.rangeLevel);
        out.writeInt(gun.rateLevel);
        out.writeInt(gun.savedRange);
        out.writeInt(gun.loadedAmmo);
        out.writeBoolean(gun.inactive);
        for (int j = 0; j < 3; j++) {
          out.writeByte(gun.ownedTypes[j]);
        } 
      } 
      out.writeInt(Gun.chargesUsed);
      out.writeInt(Gun.charge);
      out.close();
      byte[] data = buffer.toByteArray();
      RecordStore store = RecordStore.openRecordStore("fps2_rms" + saveSlot, false);
      if (store.getNumRecords() < 3) {
        store.addRecord(data, 0, data.length);
      } else {
        store.setRecord(3, data, 0, data.length);
      } 
      store.closeRecordStore();
    } catch (Exception ex) {
      return false;
    } 
    return true;
  }
   
   private static boolean loadEntities() {
    try {
      RecordStore store = RecordStore.openRecordStore("fps2_rms" + saveSlot, false);
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(3)));
      int count = in.readByte();
      for (int i = 0; i < count; i++) {
        Gun gun = new Gun(in.readInt());
        gun.slotIndex = in.readByte();
        if (gun.slotIndex == 0) {
          Gun.slots[0] = gun;
        } else if (gun.slotIndex == 1) {
          Gun.slots[1] = gun;
        } 
        gun.setLevels(in.readInt(), in.readInt(), in.readInt());
        gun.savedRange = in.readInt();
        gun.loadedAmmo = in.readInt();
        gun.inactive = in.readBoolean();
        for (int j = 0; j < 3; j++) {
          gun.ownedTypes[j] = in.readByte();
        } 
      } 
      new Gun(0);
      Gun.chargesUsed = in.readInt();
      Gun.charge = in.readInt();
      in.close();
      store.closeRecordStore();
    } catch (Exception ex) {
      return false;
    } 
    return true;
  }
   
   // Copies the gun record of the legacy slot into the current slot, marking every listed gun type.
   private static boolean migrateEntities() {
    try {
      RecordStore store = RecordStore.openRecordStore("fps2_rms" + legacySlot, false);
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(3)));
      int count = in.readByte();
      int[][] guns = new int[count][11];
      for (int i = 0; i < count; i++) {
        guns[i][0] = in.readInt();
        guns[i][1] = in.readByte();
        guns[i][2] = in.readInt();
        guns[i][3] = in.readInt();
        guns[i][4] = in.readInt();
        guns[i][5] = in.readInt();
        guns[i][6] = in.readInt();
        boolean archived = in.readBoolean();
        if (archived) {
          guns[i][7] = 1;
        } else {
          guns[i][7] = 0;
        } 
        for (int j = 0; j < 3; j++)
          guns[i][j + 8] = in.readByte(); 
      } 
      Gun.chargesUsed = in.readInt();
      Gun.charge = in.readInt();
      in.close();
      store.closeRecordStore();
      
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);
      out.writeByte(count);
      for (int k = 0; k < count; k++) {
        out.writeInt(guns[k][0]);
        out.writeByte(guns[k][1]);
        out.writeInt(guns[k][2]);
        out.writeInt(guns[k][3]);
        out.writeInt(guns[k][4]);
        out.writeInt(guns[k][5]);
        out.writeInt(guns[k][6]);
        // The gun type id indexes gunsCollected directly, so ids must stay below its length of 32.
        if (!gunsCollected[guns[k][0]]) {
          gunsCollected[guns[k][0]] = true;
        } 
        if (guns[k][7] == 1) {
          out.writeBoolean(true);
        } else {
          out.writeBoolean(false);
        } 
        for (int j = 0; j < 3; j++)
          out.writeByte(guns[k][j + 8]); 
      } 
      out.writeInt(Gun.chargesUsed);
      out.writeInt(Gun.charge);
      out.close();
      byte[] data = buffer.toByteArray();
      store = RecordStore.openRecordStore("fps2_rms" + saveSlot, false);
      if (store.getNumRecords() < 3) {
        store.addRecord(data, 0, data.length);
      } else {
        store.setRecord(3, data, 0, data.length);
      } 
      store.closeRecordStore();
    } catch (Exception ex) {
      return false;
    } 
    return true;
  }
   
   private static boolean saveSpecial() {
    byte[] data = null;
    try {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);
      cycles = 0;
      out.writeInt(cycles);
      data = buffer.toByteArray();
      RecordStore store = RecordStore.openRecordStore("fps2_sp" + saveSlot, false);
      store.setRecord(1, data, 0, data.length);
      store.closeRecordStore();
    } catch (RecordStoreNotFoundException notFoundException) {
      try {
        RecordStore store = RecordStore.openRecordStore("fps2_sp" + saveSlot, true);
        store.addRecord(data, 0, data.length);
        store.closeRecordStore();
      } catch (Exception ex) {
        return false;
      } 
    } catch (Exception ex) {
      return false;
    } 
    return true;
  }
   
   /**
    * Clears the achievements, bit flags and counters, and writes them to record 2 of the special
    * store. The support slot states and unlock flags are written as they are, without being reset.
    */
   private static boolean saveUnlocks() {
    try {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);
      int i;
      for (i = 0; i < achieved.length; i++) {
        achieved[i] = false;
        out.writeBoolean(achieved[i]);
      } 
      for (i = 0; i < gunsCollected.length; i++) {
        gunsCollected[i] = false;
        out.writeBoolean(gunsCollected[i]);
      } 
      bitFlags = 0L;
      out.writeLong(bitFlags);
      for (i = 0; i < counters.length; i++) {
        counters[i] = 0;
        out.writeInt(counters[i]);
      } 
      for (i = 0; i < supportSlots.length; i++) {
        out.writeInt(supportSlots[i][0]);
      } 
      for (i = 0; i < unlocked.length; i++) {
        out.writeBoolean(unlocked[i]);
      } 
      out.close();
      byte[] data = buffer.toByteArray();
      RecordStore store = RecordStore.openRecordStore("fps2_sp" + saveSlot, false);
      if (store.getNumRecords() < 2) {
        store.addRecord(data, 0, data.length);
      } else {
        store.setRecord(2, data, 0, data.length);
      } 
      store.closeRecordStore();
    } catch (Exception ex) {
      return false;
    } 
    return true;
  }

  public static boolean saveCycles()
  {
    byte[] data = null;
    try
    {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);
      out.writeInt(cycles);
      data = buffer.toByteArray();
      
      RecordStore store = RecordStore.openRecordStore("fps2_sp" + saveSlot, false);
      store.setRecord(1, data, 0, data.length);
      store.closeRecordStore();
    }
    catch (RecordStoreNotFoundException notFoundException)
    {
      try
      {
        RecordStore store = RecordStore.openRecordStore("fps2_sp" + saveSlot, true);
        store.addRecord(data, 0, data.length);
        store.closeRecordStore();
      }
      catch (Exception e2)
      {
        return false;
      }
    }
    catch (Exception e)
    {
      return false;
    }
    return true;
  }
  
  /**
   * Writes the progress record (id 2) of the current save slot. The layout must stay in step with
   * loadAchievements.
   */
  public static boolean saveAchievements()
  {
    byte[] data = null;
    try
    {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);
      for (int i = 0; i < achieved.length; i++)
      {
        out.writeBoolean(achieved[i]);
      }
      for (int i = 0; i < gunsCollected.length; i++)
      {
        out.writeBoolean(gunsCollected[i]);
      }
      out.writeLong(bitFlags);
      for (int i = 0; i < counters.length; i++)
      {
        // slot 7 is stored from the bonus field instead of the counter table
        if (i == 7) {
          out.writeInt(bonus);
        } else {
          out.writeInt(counters[i]);
        }
      }
      for (int i = 0; i < supportSlots.length; i++)
      {
        // Only column 0 of each support slot is saved; column 1 keeps its initial value.
        out.writeInt(supportSlots[i][0]);
      }
      for (int i = 0; i < unlocked.length; i++)
      {
        out.writeBoolean(unlocked[i]);
      }
      data = buffer.toByteArray();
      
      RecordStore store = RecordStore.openRecordStore("fps2_sp" + saveSlot, false);
      // A store holding only record 1 (the cycles) gets record 2 added.
      if (store.getNumRecords() < 2) {
        store.addRecord(data, 0, data.length);
      } else {
        store.setRecord(2, data, 0, data.length);
      }
      store.closeRecordStore();
    }
    catch (RecordStoreNotFoundException notFoundException)
    {
      try
      {
        // saveCycles creates the store with the cycles as record 1, so this add yields id 2.
        saveCycles();
        RecordStore store = RecordStore.openRecordStore("fps2_sp" + saveSlot, true);
        store.addRecord(data, 0, data.length);
        store.closeRecordStore();
      }
      catch (Exception e2)
      {
        return false;
      }
    }
    catch (Exception e)
    {
      return false;
    }
    return true;
  }
  
  public static boolean loadAchievements()
  {
    try
    {
      RecordStore store = RecordStore.openRecordStore("fps2_sp" + saveSlot, false);
      
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
      cycles = in.readInt();
      in.close();
      // Record 2 is read in the same open as record 1, so a store holding only record 1 throws,
      // and the catch below reports the failure.
      in = new DataInputStream(new ByteArrayInputStream(store.getRecord(2)));
      // The read order must match saveAchievements field for field: 58 booleans, 32 booleans, one
      // long, 41 ints, 7 ints, 4 booleans. Adding a field on one side only shifts every later
      // value.
      for (int i = 0; i < achieved.length; i++)
      {
        achieved[i] = in.readBoolean();
      }
      for (int i = 0; i < gunsCollected.length; i++)
      {
        gunsCollected[i] = in.readBoolean();
      }
      bitFlags = in.readLong();
      for (int i = 0; i < counters.length; i++)
      {
        // slot 7 holds the bonus field, as saveAchievements writes it
        if (i == 7) {
          bonus = in.readInt();
        } else {
          counters[i] = in.readInt();
        }
      }
      for (int i = 0; i < supportSlots.length; i++)
      {
        supportSlots[i][0] = in.readInt();
      }
      for (int i = 0; i < unlocked.length; i++)
      {
        unlocked[i] = in.readBoolean();
      }
      in.close();
      store.closeRecordStore();
    }
    catch (RecordStoreNotFoundException notFoundException)
    {
      saveSpecial();
      saveUnlocks();
      return false;
    }
    catch (Exception e)
    {
      return false;
    }
    return true;
  }
  
  /**
   * Writes the stats record (id 5) of the "fps2_rms" store: score, a zero, then 30 when the bonus
   * is locked or a value from dataTables otherwise. The store must already exist.
   */
  private static boolean saveStats()
  {
    try
    {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);
      out.writeInt(dataTables[9][0][6]);
      scoreTable[saveSlot][2] = dataTables[9][0][6];
      out.writeInt(0);
      if (!bonusUnlocked) {
        out.writeInt(30);
      } else {
        out.writeInt(dataTables[9][0][0]);
      }
      out.close();
      byte[] data = buffer.toByteArray();
      
      RecordStore store = RecordStore.openRecordStore("fps2_rms" + saveSlot, false);
      if (store.getNumRecords() < 5) {
        store.addRecord(data, 0, data.length);
      } else {
        store.setRecord(5, data, 0, data.length);
      }
      store.closeRecordStore();
    }
    catch (Exception e)
    {
      return false;
    }
    return true;
  }
  
  public static boolean savePlayerStatus()
  {
    try
    {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);
      out.writeInt(player.score);
      scoreTable[saveSlot][2] = player.score;
      out.writeInt(player.healthBonus);
      out.writeInt((int)player.getStat((byte)0));
      out.close();
      byte[] data = buffer.toByteArray();
      
      RecordStore store = RecordStore.openRecordStore("fps2_rms" + saveSlot, false);
      store.setRecord(5, data, 0, data.length);
      store.closeRecordStore();
    }
    catch (Exception e)
    {
      return false;
    }
    return saveConfig();
  }
  
  private static boolean loadPlayerStatus()
  {
    try
    {
      RecordStore store = RecordStore.openRecordStore("fps2_rms" + saveSlot, false);
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(5)));
      // Fields are read in the order savePlayerStatus writes them: score, healthBonus, health.
      player.score = in.readInt();
      player.addScore(0);
      scoreTable[saveSlot][2] = player.score;
      player.healthBonus = in.readInt();
      player.stats[0] = in.readInt();
      if (player.stats[0] > player.getMaxHealth()) {
        player.stats[0] = player.getMaxHealth();
      }
      player.updateHealthHud(0);
      in.close();
      store.closeRecordStore();
    }
    catch (Exception e)
    {
      return false;
    }
    return true;
  }
  
  // Copies record 5 of the legacy slot into the current save slot.
  private static boolean migrateRecords()
  {
    try
    {
      RecordStore legacyStore = RecordStore.openRecordStore("fps2_rms" + legacySlot, false);
      DataInputStream in = new DataInputStream(
        new ByteArrayInputStream(legacyStore.getRecord(5)));
      int money = in.readInt();
      scoreTable[saveSlot][2] = money;
      int healthBonus = in.readInt();
      int health = in.readInt();
      in.close();
      legacyStore.closeRecordStore();
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);
      out.writeInt(money);
      out.writeInt(healthBonus);
      out.writeInt(health);
      out.close();
      byte[] data = buffer.toByteArray();
      
      RecordStore slotStore = RecordStore.openRecordStore("fps2_rms" + saveSlot, false);
      if (slotStore.getNumRecords() < 5) {
        slotStore.addRecord(data, 0, data.length);
      } else {
        slotStore.setRecord(5, data, 0, data.length);
      }
      slotStore.closeRecordStore();
    }
    catch (Exception e)
    {
      return false;
    }
    return true;
  }
  
  private static boolean resetState()
  {
    anySlotUsed = false;
    soundOn = true;
    // musicVolume defaults to 2, or to 0 while musicStopped is 1. Other musicStopped values keep
    // the current mode.
    if (musicStopped == 0) {
      musicVolume = 2;
    } else if (musicStopped == 1) {
      musicVolume = 0;
    }
    vibrationOn = true;
    bloodMode = 1;
    viewSpeed = 1.0F;
    for (int i = 0; i < slotUsed.length; i++) {
      slotUsed[i] = false;
    }
    for (int i = 0; i < scoreTable.length; i++) {
      for (int j = 0; j < scoreTable[i].length; j++) {
        scoreTable[i][j] = 0L;
      }
    }
    enabled = true;
    debugMode = false;
    return saveConfig();
  }
  
  public static boolean saveConfig()
  {
    byte[] data = null;
    try
    {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);
      // anySlotUsed is always recomputed from slotUsed before saving, so the stored value is true
      // only when some slot flag is set.
      anySlotUsed = false;
      for (int i = 0; i < slotUsed.length; i++)
      {
        if (slotUsed[i]) {
          anySlotUsed = true;
        }
        out.writeBoolean(slotUsed[i]);
      }
      out.writeBoolean(anySlotUsed);
      for (int i = 0; i < scoreTable.length; i++) {
        for (int j = 0; j < scoreTable[i].length; j++) {
          out.writeLong(scoreTable[i][j]);
        }
      }
      out.writeBoolean(soundOn);
      out.writeByte(bloodMode);
      out.writeByte(musicVolume);
      out.writeFloat(viewSpeed);
      out.writeBoolean(vibrationOn);
      out.writeBoolean(enabled);
      out.writeBoolean(debugMode);
      
      data = buffer.toByteArray();
      
      RecordStore store = RecordStore.openRecordStore("fps2_con", false);
      store.setRecord(1, data, 0, data.length);
      store.closeRecordStore();
    }
    catch (RecordStoreNotFoundException notFoundException)
    {
      try
      {
        RecordStore store = RecordStore.openRecordStore("fps2_con", true);
        store.addRecord(data, 0, data.length);
        store.closeRecordStore();
      }
      catch (Exception e2)
      {
        return false;
      }
    }
    catch (Exception e)
    {
      return false;
    }
    return true;
  }
  
  public static boolean loadConfig()
  {
    try
    {
      RecordStore store = RecordStore.openRecordStore("fps2_con", false);
      
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
      for (int i = 0; i < slotUsed.length; i++)
      {
        slotUsed[i] = in.readBoolean();
      }
      anySlotUsed = in.readBoolean();
      for (int i = 0; i < scoreTable.length; i++) {
        for (int j = 0; j < scoreTable[i].length; j++) {
          scoreTable[i][j] = in.readLong();
        }
      }
      soundOn = in.readBoolean();
      bloodMode = in.readByte();
      musicVolume = in.readByte();
      // This override is applied after reading, so the stored musicVolume is ignored while
      // musicStopped is 1.
      if (musicStopped == 1) {
        musicVolume = 0;
      }
      viewSpeed = in.readFloat();
      vibrationOn = in.readBoolean();
      enabled = in.readBoolean();
      debugMode = in.readBoolean();
      
      in.close();
      store.closeRecordStore();
    }
    catch (RecordStoreNotFoundException notFoundException)
    {
      resetState();
      return false;
    }
    catch (Exception e) {}
    return true;
  }
  
  public static void refreshArchive(int titleFrame)
  {
    uiTree.setVisible("rms", true);
    uiTree.getChild("rms").getChild("st0").getSubSprite(0).getChild("st1").setShape((byte)1);
    uiTree.getChild("rms").getChild("st0").getSubSprite(0).getChild("st2").setShape((byte)3);
    uiTree.getChild("rms").getChild("st0").getSubSprite(0).getChild("st3").setShape((byte)2);
    uiTree.getChild("rms").getChild("st8").getSubSprite(0).getChild("st1").setFrame(0, titleFrame);
    uiTree.getChild("rms").getChild("st2").getSubSprite(0).getChild("st1").setFrame(0, 96);
    uiTree.getChild("rms").getChild("st3").getSubSprite(0).getChild("st1").setFrame(0, 95);
    for (int i = 0; i < 3; i++) {
      if (slotUsed[i]) {
        uiTree.getChild("rms").getChild("st" + (4 + i)).getSubSprite(0).getChild("st2").setFrame(0, 57 - (int)(scoreTable[i][0] % 3L));
      } else {
        uiTree.getChild("rms").getChild("st" + (4 + i)).getSubSprite(0).getChild("st2").setFrame(0, 54);
      }
    }
    uiTree.getChild("rms").getChild("st4").getSubSprite(0).getChild("st1").setText("档案一");
    uiTree.getChild("rms").getChild("st5").getSubSprite(0).getChild("st1").setText("档案二");
    uiTree.getChild("rms").getChild("st6").getSubSprite(0).getChild("st1").setText("档案三");
  }
  
  public final void selectArchive(int slot)
  {
    for (int i = 0; i < 3; i++) {
      if (slot == i)
      {
        uiTree.getChild("rms").getChild("st" + (4 + i)).setPosX((short)50);
        uiTree.getChild("rms").getChild("st" + (4 + i)).getSubSprite(0).getChild("st3").setVisible(true);
        uiTree.getChild("rms").getChild("st" + (4 + i)).getSubSprite(0).getChild("st1").setColor(16777215);
      }
      else
      {
        uiTree.getChild("rms").getChild("st" + (4 + i)).setPosX((short)0);
        uiTree.getChild("rms").getChild("st" + (4 + i)).getSubSprite(0).getChild("st3").setVisible(false);
        if (!slotUsed[i]) {
          uiTree.getChild("rms").getChild("st" + (4 + i)).getSubSprite(0).getChild("st1").setColor(0);
        } else {
          uiTree.getChild("rms").getChild("st" + (4 + i)).getSubSprite(0).getChild("st1").setColor(10145791);
        }
      }
    }
    uiTree.getChild("rms").getChild("ta0").setColor(10066329);
    uiTree.getChild("rms").getChild("ta0").setText(
      !slotUsed[slot] ? "\\   无记录" : 
      new StringBuffer( 
      new StringBuffer( " ").append(planeNames[((int)scoreTable[slot][0])]).toString() + "  第" + (scoreTable[slot][1] + 1L) + "批").append(scoreTable[slot][4] > 0L ? "  第" + (scoreTable[slot][4] + 1L) + "循环" : "").append("\\  金钱：" + scoreTable[slot][2]).toString());
  }
  
  public void handleSystemInput()
  {
    if (consumePointerIn(90, 50, 385, 44))
    {
      if (systemRow == 0)
      {
        setSystem(false);
        inputMask = 131072;
        return;
      }
      systemRow = 0;
      refreshMenu();
    }
    else if (consumePointerIn(90, 97, 385, 44))
    {
      if (systemRow == 1)
      {
        setSystem(false);
        inputMask = 131072;
        return;
      }
      systemRow = 1;
      refreshMenu();
    }
    else if (consumePointerIn(90, 144, 385, 44))
    {
      if (systemRow == 2)
      {
        setSystem(false);
        inputMask = 131072;
        return;
      }
      systemRow = 2;
      refreshMenu();
    }
    else if (consumePointerIn(90, 191, 385, 44))
    {
      if (systemRow == 3)
      {
        setSystem(false);
        inputMask = 131072;
        return;
      }
      systemRow = 3;
      refreshMenu();
    }
    else if (consumePointerIn(90, 238, 385, 44))
    {
      if (systemRow == 4)
      {
        if (!bonusUnlocked)
        {
          openDialog((byte)1, getText(325));
          return;
        }
        setSystem(false);
        inputMask = 131072;
        return;
      }
      systemRow = 4;
      refreshMenu();
    }
    else if ((bonusUnlocked) && (consumePointerIn(90, 285, 385, 44)))
    {
      if (systemRow == 5)
      {
        openDialog((byte)1, getText(325));
        return;
      }
      systemRow = 5;
      refreshMenu();
    }
    // Key navigation wraps at both ends, so systemRow stays within 0 to itemTotal-1.
    if (wasPressed(4100))
    {
      if (systemRow <= 0) {
        systemRow = ((byte)(itemTotal - 1));
      } else {
        systemRow -= 1;
      }
      refreshMenu();
      return;
    }
    if (wasPressed(8448))
    {
      if (systemRow >= itemTotal - 1) {
        systemRow = 0;
      } else {
        systemRow += 1;
      }
      refreshMenu();
    }
  }
  
  public final void refreshMenu()
  {
    for (int i = 0; i < itemTotal; i++) {
      if (systemRow == i)
      {
        uiTree.getChild("system").getChild("st" + (4 + i)).setPosX((short)50);
        uiTree.getChild("system").getChild("st" + (4 + i)).getSubSprite(0).getChild("st2").setFrame(0, 121);
        uiTree.getChild("system").getChild("st" + (4 + i)).getSubSprite(0).getChild("st3").setVisible(true);
        uiTree.getChild("system").getChild("st" + (4 + i)).getSubSprite(0).getChild("st1").setColor(16777215);
      }
      else
      {
        uiTree.getChild("system").getChild("st" + (4 + i)).setPosX((short)0);
        uiTree.getChild("system").getChild("st" + (4 + i)).getSubSprite(0).getChild("st3").setVisible(false);
        uiTree.getChild("system").getChild("st" + (4 + i)).getSubSprite(0).getChild("st2").setFrame(0, 51);
        uiTree.getChild("system").getChild("st" + (4 + i)).getSubSprite(0).getChild("st1").setColor(10145791);
      }
    }
    if (itemTotal == 6)
    {
      uiTree.getChild("system").getChild("st5").getSubSprite(0).getChild("st1").setColor(16724787);
      uiTree.getChild("system").getChild("st6").getSubSprite(0).getChild("st1").setColor(16776192);
    }
    else
    {
      uiTree.getChild("system").getChild("st5").getSubSprite(0).getChild("st1").setColor(16776192);
    }
  }
  
  public void handleHelpInput()
  {
    // Taps on the right half or the lower-right area move to the next page, and taps on the left
    // half or the lower-left area move back. Both directions wrap, using pageCount as the page
    // count.
    if ((wasPressed(32832)) || (consumePointerIn(320, 0, 320, 260)) || 
      (consumePointerIn(320, 260, 180, 100)))
    {
      if (currentPage >= pageCount - 1) {
        currentPage = 0;
      } else {
        currentPage += 1;
      }
      refreshHelp();
      return;
    }
    if ((wasPressed(16400)) || (consumePointerIn(0, 0, 320, 260)) || 
      (consumePointerIn(140, 260, 180, 100)))
    {
      if (currentPage <= 0) {
        currentPage = (pageCount - 1);
      } else {
        currentPage -= 1;
      }
      refreshHelp();
    }
  }
  
  public final void refreshHelp()
  {
    if (currentPage == 0)
    {
      uiTree.getChild("help").getChild("st6").setImage(helpImage);
      uiTree.getChild("help").getChild("st6").setVisible(true);
      uiTree.getChild("help").getChild("ta0").setVisible(false);
    }
    else
    {
      uiTree.getChild("help").getChild("st6").setVisible(false);
      uiTree.getChild("help").getChild("ta0").setVisible(true);
      ((unnamed.Sprite)uiTree.getChild("help").getChild("ta0")).scrollTo((currentPage - 1) * ((unnamed.Sprite)uiTree.getChild("help").getChild("ta0")).getPageHeight());
    }
    uiTree.getChild("help").getChild("st9").setGlyphText(27, 
      String.valueOf(currentPage + 1) + "/" + String.valueOf(pageCount), 8, 13);
  }

	public void handleSettingsInput() {
		for (int i = 0; i < barPositions.length; i++) {
			if (consumePointerIn(90, barPositions[i], 385, 44)) {
				selected = (byte) i;

				if (lastSelected == selected) {// already selected, check arrows
					if (PointerState.lastPointerX >= 311 && PointerState.lastPointerX <= 388
							&& PointerState.lastPointerY >= barPositions[i]
							&& PointerState.lastPointerY <= barPositions[i] + 50) {
						pressedLeft = true;
					} else if (PointerState.lastPointerX >= 423 && PointerState.lastPointerX <= 500
							&& PointerState.lastPointerY >= barPositions[i]
							&& PointerState.lastPointerY <= barPositions[i] + 50) {
						pressedRight = true;
					}
				} else { // new selection
					lastSelected = selected;
				}

				refreshSettings();
			}
		}
		// key navigation between rows
		if (wasPressed(8448)) {
			if (selected >= 4) {
				selected = 0;
			} else {
				selected++;
			}
			refreshSettings();
		} else if (wasPressed(4100)) {
			if (selected <= 0) {
				selected = 4;
			} else {
				selected--;
			}
			refreshSettings();
		}
		
		if (wasPressed(32832) || pressedRight) {// right
			pressedRight = false;
			switch (selected) {
			case 0:
				if (soundOn)
					soundOn = false;
				else
					soundOn = true;
				break;
			case 1:
				// bloodMode wraps within 0..2.
				if (bloodMode >= 2)
					bloodMode = 0;
				else
					bloodMode++;
				break;
			case 2:
				if (!debugMode) {
					byte previous = musicVolume;
					if (musicVolume >= 3)
						musicVolume = 0;
					else
						musicVolume++;

					// musicStopped tracks musicVolume. It is 1 only when music is set to off, so
					// playMusic refuses to start while it is 1.
					if (musicVolume != 0) {
						musicStopped = 0;
					} else {
						musicStopped = 1;
						stopMusic();
					}
					if (previous == 0 && musicVolume != 0) {
						if (attackMode == 0)
							playMusic("open");
						else if (chapter > 2)
							playMusic("cj" + (chapter - 3));
						else
							playMusic("cj" + chapter);
					} else {
						setVolume(musicVolume);
					}
				}
				break;
			case 3:
				if (viewSpeed == 0.5f)
					viewSpeed = 1.0f;
				else if (viewSpeed == 2.0f)
					viewSpeed = 0.5f;
				else if (viewSpeed == 1.0f)
					viewSpeed = 2.0f;
				break;
			case 4:
				if (vibrationOn)
					vibrationOn = false;
				else
					vibrationOn = true;
				break;
			case 5:
				// Both branches force music off. Flipping debugMode in either direction leaves
				// musicVolume at 0 and the player stopped.
				if (debugMode) {
					debugMode = false;
					musicVolume = 0;
					musicStopped = 1;
					stopMusic();
				} else {
					debugMode = true;
					musicVolume = 0;
					musicStopped = 1;
					stopMusic();
				}
				break;
			}
			refreshSettings();
		} else if (wasPressed(16400) || pressedLeft) {// left
			pressedLeft = false;
			switch (selected) {
			case 0:
				if (soundOn)
					soundOn = false;
				else
					soundOn = true;
				break;
			case 1:
				if (bloodMode <= 0)
					bloodMode = 2;
				else
					bloodMode--;
				break;
			case 2:
				if (!debugMode) {
					byte previous = musicVolume;
					if (musicVolume <= 0)
						musicVolume = 3;
					else
						musicVolume--;

					if (musicVolume != 0) {
						musicStopped = 0;
					} else {
						musicStopped = 1;
						stopMusic();
					}
					if (previous == 0 && musicVolume != 0) {
						if (attackMode == 0)
							playMusic("open");
						else if (chapter > 2)
							playMusic("cj" + (chapter - 3));
						else
							playMusic("cj" + chapter);
					} else {
						setVolume(musicVolume);
					}
				}
				break;
			case 3:
				if (viewSpeed == 0.5f)
					viewSpeed = 2.0f;
				else if (viewSpeed == 2.0f)
					viewSpeed = 1.0f;
				else if (viewSpeed == 1.0f)
					viewSpeed = 0.5f;
				break;
			case 4:
				if (vibrationOn)
					vibrationOn = false;
				else
					vibrationOn = true;
				break;
			case 5:
				if (debugMode) {
					debugMode = false;
					musicVolume = 0;
					musicStopped = 1;
					stopMusic();
				} else {
					debugMode = true;
					musicVolume = 0;
					musicStopped = 1;
					stopMusic();
				}
				break;
			}
			refreshSettings();
		}
	}

	public final void buildSettingsScreen() {
		uiTree.setVisible("setting", true);
		// settings rows
		for (int i = 0; i < 5; i++) {
			if (i == 5)
				uiTree.getChild("setting").getChild("st9").getSubSprite(0).getChild("st1").setText(getText(382));
			else
				uiTree.getChild("setting").getChild("st" + (i + 4)).getSubSprite(0).getChild("st1")
						.setText(getText(327 + i));
		}
		uiTree.getChild("setting").getChild("st9").setVisible(false);
		uiTree.getChild("setting").getChild("st2").getSubSprite(0).getChild("st1").setFrame(0, 93);
		uiTree.getChild("setting").getChild("st3").getSubSprite(0).getChild("st1").setFrame(0, 96);

		refreshSettings();
	}

	// update settings display only
	private void refreshSettings() {
		// highlight selected row
		for (int i = 0; i < 5; i++) {
			if (selected == i) {
				uiTree.getChild("setting").getChild("st" + (i + 4)).setPosX((short) 50);
				uiTree.getChild("setting").getChild("st" + (i + 4)).getSubSprite(0).getChild("st1").setColor(0xffffff);
				uiTree.getChild("setting").getChild("st" + (i + 4)).getSubSprite(0).getChild("st2").setColor(0xffffff);
				uiTree.getChild("setting").getChild("st" + (i + 4)).getSubSprite(0).getChild("st3").setVisible(true);
				uiTree.getChild("setting").getChild("st" + (i + 4)).getSubSprite(0).getChild("st4").setVisible(true);
				uiTree.getChild("setting").getChild("st" + (i + 4)).getSubSprite(0).getChild("st5").setVisible(true);
			} else {
				uiTree.getChild("setting").getChild("st" + (i + 4)).setPosX((short) 0);
				uiTree.getChild("setting").getChild("st" + (i + 4)).getSubSprite(0).getChild("st1").setColor(0x9ACFFF);
				uiTree.getChild("setting").getChild("st" + (i + 4)).getSubSprite(0).getChild("st2").setColor(0x9ACFFF);
				uiTree.getChild("setting").getChild("st" + (i + 4)).getSubSprite(0).getChild("st3").setVisible(false);
				uiTree.getChild("setting").getChild("st" + (i + 4)).getSubSprite(0).getChild("st4").setVisible(false);
				uiTree.getChild("setting").getChild("st" + (i + 4)).getSubSprite(0).getChild("st5").setVisible(false);
			}
		}

		if (soundOn)
			uiTree.getChild("setting").getChild("st4").getSubSprite(0).getChild("st2").setText("<\u5f00>");
		else
			uiTree.getChild("setting").getChild("st4").getSubSprite(0).getChild("st2").setText("<\u5173>");
		if (bloodMode == 1)
			uiTree.getChild("setting").getChild("st5").getSubSprite(0).getChild("st2").setText("<\u7ea2>");
		else if (bloodMode == 2)
			uiTree.getChild("setting").getChild("st5").getSubSprite(0).getChild("st2").setText("<\u7eff>");
		else
			uiTree.getChild("setting").getChild("st5").getSubSprite(0).getChild("st2").setText("<\u5173>");
		if (debugMode) {
			uiTree.getChild("setting").getChild("st6").getSubSprite(0).getChild("st2").setText("<\u5173>");
			uiTree.getChild("setting").getChild("st6").getSubSprite(0).getChild("st1").setColor(0x476A99);
			uiTree.getChild("setting").getChild("st6").getSubSprite(0).getChild("st2").setColor(0x476A99);
		} else {
			if (musicVolume == 1)
				uiTree.getChild("setting").getChild("st6").getSubSprite(0).getChild("st2").setText("<\u5c0f>");
			else if (musicVolume == 2)
				uiTree.getChild("setting").getChild("st6").getSubSprite(0).getChild("st2").setText("<\u4e2d>");
			else if (musicVolume == 3)
				uiTree.getChild("setting").getChild("st6").getSubSprite(0).getChild("st2").setText("<\u5927>");
			else
				uiTree.getChild("setting").getChild("st6").getSubSprite(0).getChild("st2").setText("<\u5173>");
		}
		if (viewSpeed == 0.5f)
			uiTree.getChild("setting").getChild("st7").getSubSprite(0).getChild("st2").setText("<\u6162>");
		else if (viewSpeed == 1.0f)
			uiTree.getChild("setting").getChild("st7").getSubSprite(0).getChild("st2").setText("<\u4e2d>");
		else if (viewSpeed == 2.0f)
			uiTree.getChild("setting").getChild("st7").getSubSprite(0).getChild("st2").setText("<\u5feb>");
		if (vibrationOn)
			uiTree.getChild("setting").getChild("st8").getSubSprite(0).getChild("st2").setText("<\u5f00>");
		else
			uiTree.getChild("setting").getChild("st8").getSubSprite(0).getChild("st2").setText("<\u5173>");
		// description text
		if (selected == 5)
			uiTree.getChild("setting").getChild("ta0").setText(getText(383));
		else if (debugMode && selected == 2)
			uiTree.getChild("setting").getChild("ta0").setText(getText(384));
		else
			uiTree.getChild("setting").getChild("ta0").setText(getText(332 + selected));
		uiTree.getChild("setting").getChild("ta0").setColor(0x999999);
	}

	/**
	 * While attackMode is 0, only musicStopped gates playback. Elsewhere, musicVolume 0 also
	 * blocks it. Any running player is stopped before a new one is created.
	 */
	public final void playMusic(String name) {
		if (attackMode == 0) {
			if (musicStopped == 1)
				return;
		} else {
			if (musicStopped != 0 || musicVolume == 0)
				return;
		}
		if (audioPlayer != null) {
			stopMusic();
			audioPlayer.close();
			audioPlayer = null;
		}
		InputStream stream = null;
		// A missing resource is logged and leaves no player.
		if ((stream = MIDlet3D.getInstance().getClass().getResourceAsStream(modelDir[4] + name + ".mid")) != null) {
			try {
				audioPlayer = Manager.createPlayer(stream, "audio/midi");
				audioPlayer.prefetch();
				audioPlayer.realize();
				volumeControl = (VolumeControl) audioPlayer.getControl("VolumeControl");
				// set volume based on musicVolume
				setVolume(musicVolume);
				audioPlayer.prefetch();
				audioPlayer.setLoopCount(-1);
				stream.close();
				audioPlayer.start();
			} catch (MediaException e) {
				setError(e, "startMusic");
			} catch (Exception e) {
				setError(e, "startMusic");
			}
		} else
			setError(null, "ERROR! Cannot find music");
	}

	/**
	 * Level is mode * 30, so musicVolume 1, 2 and 3 give 30, 60 and 90, and 0 gives silence.
	 */
	private void setVolume(int mode) {
		if (volumeControl != null)
			volumeControl.setLevel(mode * 30);
	}

	public final void stopMusic() {
		if (audioPlayer == null)
			return;
		try {
			audioPlayer.stop();
		} catch (MediaException e) {
			setError(e, "stopMusic");
		}
	}

	public final void resumeMusic() {
		if (audioPlayer == null)
			return;
		try {
			audioPlayer.start();
		} catch (MediaException e) {
			setError(e, "openMusic");
		}
	}

	protected final void buildSuccessScreen() {
		uiTree.getChild("suc").getChild("st15").setVisible(false);

		uiTree.getChild("suc").getChild("st20").setVisible(false);
		uiTree.getChild("suc").getChild("st26").setVisible(false);
		uiTree.getChild("suc").getChild("st31").setVisible(false);
		uiTree.getChild("suc").getChild("st36").setVisible(false);

		// Shows four entries starting at firstIndex. Callers must keep firstIndex + 3 inside
		// achieved and dataTables[13].
		for (int i = 0; i < 4; i++) {
			if (!achieved[firstIndex + i]) {
				uiTree.getChild("suc").getChild("st" + (22 + i)).setText("? ? ?");
				uiTree.getChild("suc").getChild("st" + (32 + i)).setVisible(false);
			} else {
				uiTree.getChild("suc").getChild("st" + (22 + i)).setText(getText(dataTables[13][firstIndex + i][0]));
				uiTree.getChild("suc").getChild("st" + (32 + i)).setVisible(true);
			}
			uiTree.getChild("suc").getChild("st" + (27 + i)).setText("" + dataTables[13][firstIndex + i][1]);

			// The cursor sits at 104 + row * 50, so selectedEntry - firstIndex must be 0..3. For
			// example, row 2 gives y 204.
			if (selectedEntry - firstIndex == i) {
				uiTree.getChild("suc").getChild("st" + (32 + i)).setFrame(1, 81);
				uiTree.getChild("suc").getChild("ta0").setText(getText(dataTables[13][firstIndex + i][2]));
			} else {
				uiTree.getChild("suc").getChild("st" + (32 + i)).setFrame(1, -1);
				uiTree.getChild("suc").getChild("st" + (32 + i)).resetFrame(0);
			}
		}

		uiTree.getChild("suc").getChild("st21").setPosY((short) (104 + (selectedEntry - firstIndex) * 50));
		ScrollBar s = (ScrollBar) uiTree.getChild("suc").getChild("sb0");
		s.setItemCount(dataTables[13].length);
		s.setPosition(selectedEntry);
	}

	protected final void buildGunScreen() {
		uiTree.getChild("gun").getChild("st16").setVisible(false);

		for (int i = 0; i < 4; i++) {
			if (!gunsCollected[firstIndex + i]) {
				uiTree.getChild("gun").getChild("st" + (23 + i)).setText("? ? ?");
			} else {
				uiTree.getChild("gun").getChild("st" + (23 + i)).setText(getText(dataTables[2][firstIndex + i][0]));
			}
			if (selectedEntry - firstIndex == i) {
				if (gunsCollected[selectedEntry]) {
					if (selectedEntry != 0)
						uiTree.getChild("gun").getChild("st27").setImage(
								Gun.gunImages[dataTables[2][selectedEntry][12]]);
					else
						uiTree.getChild("gun").getChild("st27").setImage(null);
					uiTree.getChild("gun").getChild("ta0").setText(getText(dataTables[2][selectedEntry][13]));
				} else {
					uiTree.getChild("gun").getChild("st27").setFrame(0, -1);
					uiTree.getChild("gun").getChild("ta0").setText("？？？");
				}
				uiTree.getChild("gun").getChild("st" + (23 + i)).setColor(0xffffff);
			} else {
				uiTree.getChild("gun").getChild("st" + (23 + i)).setColor(0x99CDFF);
			}
		}

		uiTree.getChild("gun").getChild("st21").setPosY((short) (114 + (selectedEntry - firstIndex) * 40));
		uiTree.getChild("gun").getChild("st22").setPosY((short) (109 + (selectedEntry - firstIndex) * 40));
		ScrollBar s = (ScrollBar) uiTree.getChild("gun").getChild("sb0");
		// The last gunsCollected slot is left out of the scroll count.
		s.setItemCount(gunsCollected.length - 1);
		s.setPosition(selectedEntry);
	}

	protected final void buildStatScreen() {
		uiTree.getChild("stat").getChild("st16").setVisible(false);

		uiTree.getChild("stat").getChild("st21").setVisible(false);
		uiTree.getChild("stat").getChild("st22").setVisible(false);
		uiTree.getChild("stat").getChild("st23").setVisible(false);
		uiTree.getChild("stat").getChild("st30").setVisible(false);
		uiTree.getChild("stat").getChild("st31").setVisible(false);
		uiTree.getChild("stat").getChild("st37").setVisible(false);
		uiTree.getChild("stat").getChild("st38").setVisible(false);

		// Stat rows skip dataTables[14] entries. Rows 0..4 read index +1, and rows from 5 on read
		// index +2, so index 6 is never listed. Index 7 shows bonus instead of a counter.
		for (int i = 0; i < 5; i++) {
			if (firstIndex + i >= 5) {
				if (firstIndex + i + 2 <= 40) {
					uiTree.getChild("stat").getChild("st" + (25 + i)).setText(
							getText(dataTables[14][firstIndex + i + 2][0]));
				}
			} else {
				uiTree.getChild("stat").getChild("st" + (25 + i)).setText(
						getText(dataTables[14][firstIndex + i + 1][0]));
			}

			// Row 0 maps its counter through dataTables[10] to a text. Row 2 shows cycles instead
			// of a counter.
			if (firstIndex + i == 0) {
				uiTree.getChild("stat").getChild("st" + (32 + i)).setText(
						getText(dataTables[10][counters[firstIndex + i + 1]][0]));
			} else if (firstIndex + i == 2) {
				uiTree.getChild("stat").getChild("st" + (32 + i)).setText("" + cycles);
			} else if (firstIndex + i >= 5) {
				if (firstIndex + i + 2 <= 40) {
					if (firstIndex + i + 2 == 7) {
						uiTree.getChild("stat").getChild("st" + (32 + i)).setText("" + bonus);
					} else {
						uiTree.getChild("stat").getChild("st" + (32 + i)).setText(
								"" + counters[firstIndex + i + 2]);
					}
				}
			} else {
				uiTree.getChild("stat").getChild("st" + (32 + i)).setText("" + counters[firstIndex + i + 1]);
			}

			if (selectedEntry - firstIndex == i) {
				uiTree.getChild("stat").getChild("st" + (25 + i)).setColor(0xffffff);
				uiTree.getChild("stat").getChild("st" + (32 + i)).setColor(0xffffff);
			} else {
				uiTree.getChild("stat").getChild("st" + (25 + i)).setColor(0x99CDFF);
				uiTree.getChild("stat").getChild("st" + (32 + i)).setColor(0x99CDFF);
			}
		}

		uiTree.getChild("stat").getChild("st24").setPosY((short) (102 + (selectedEntry - firstIndex) * 45));
		ScrollBar s = (ScrollBar) uiTree.getChild("stat").getChild("sb0");
		s.setItemCount(dataTables[14].length - 2);
		s.setPosition(selectedEntry);
	}

	// record store

	public final boolean loadProgress3() {
		try {
			RecordStore recordStore = RecordStore.openRecordStore("fps2_sms", false);
			DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(recordStore
					.getRecord(1)));

			// three flags followed by the progress bytes
			bonusUnlocked = dataInputStream.readBoolean();
			hideStatus = dataInputStream.readBoolean();
			bonusUnlocked2 = dataInputStream.readBoolean();
			for (int i = 0; i < progressData.length; i++) {
				progressData[i] = dataInputStream.readByte();
			}

			dataInputStream.close();
			recordStore.closeRecordStore();
			return true;
		} catch (RecordStoreNotFoundException re) {
			// no save file yet
			bonusUnlocked = false;
			hideStatus = false;
			bonusUnlocked2 = false;
			for (int i = 0; i < progressData.length; i++) {
				progressData[i] = 0;
			}
			GameScreen.saveProgress3();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean saveProgress3() {
		byte[] buf = null;
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

			// three flags followed by the progress bytes
			dataOutputStream.writeBoolean(bonusUnlocked);
			dataOutputStream.writeBoolean(hideStatus);
			dataOutputStream.writeBoolean(bonusUnlocked2);
			for (int i = 0; i < progressData.length; i++) {
				dataOutputStream.writeByte(progressData[i]);
			}

			dataOutputStream.close();

			buf = byteArrayOutputStream.toByteArray();
			RecordStore recordStore = RecordStore.openRecordStore("fps2_sms", false);
			recordStore.setRecord(1, buf, 0, buf.length);
			recordStore.closeRecordStore();
			return true;
		} catch (RecordStoreNotFoundException rnf) {
			try {
				// first time — create save file
				RecordStore recordStore = RecordStore.openRecordStore("fps2_sms", true);
				recordStore.addRecord(buf, 0, buf.length);
				recordStore.closeRecordStore();
				return true;
			} catch (Exception e) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

    // The SMS purchase flow, the speech and world-message overlays, the world HUD and the RMS
    // save-screen animation.
    public final void onSent(String key, String content, boolean success)
    {
        if (mode2 == 4)
        {
            if (success)
            {
                sentCount++;

                int index = -1;

                if (key.equals(assetKeys[0]))
                {
                    index = Integer.parseInt(content.substring(16, 17));
                }
                else if (key.equals(assetKeys[1]))
                {
                    index = Integer.parseInt(content.substring(17, 18));
                }

                if (totalCount > 1 && sentCount < totalCount)
                {
                    progressData[index]++;
                }

                if (totalCount > 1 && sentCount < totalCount - 1)
                {
                    uiTree.getChild("smspoint").getChild("ta1").setColor(0xFEFEFE);
                    uiTree.getChild("smspoint").getChild("ta1").setText(formatFixedText(349,
                        new int[] { totalCount, progressData[index] % totalCount, totalCount - progressData[index] % totalCount }));
                }
                else
                {
                    uiTree.getChild("smspoint").getChild("ta1").setText("");
                }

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
     * A completed purchase: the pay type's goods are given and the purchase flags are saved in
     * "fps2_sms"; the full version, the revive and the maximum health also save the player's record
     * of the slot (money, health bonus, health), as their success texts say. The revive gives 5
     * health and, for 30 seconds (300 ticks), no harm from hits and bullets without end.
     */
    private boolean checkPurchase()
    {
        switch (payType)
        {
        case 0:
            bonusUnlocked = true;
            player.addScore(5000);
            break;
        case 1:
            player.updateHealthHud(5);
            player.reviveTimer = 300;
            break;
        case 2:
            player.addScore(20000);
            break;
        case 3:
            player.healthBonus += 5;
            player.updateHealthHud(0);
            break;
        case 4:
            bonusUnlocked2 = true;
            updateStatusVisibility();
            break;
        default:
            break;
        }
        if (payType == 2 || payType == 4)
        {
            return saveProgress3();
        }
        return saveProgress3() && savePlayerStatus();
    }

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
            return showDialog("01", 4, "\u6b63\u7248\u9a8c\u8bc1",
                    "\u6e38\u620f\u8bd5\u73a9\u7ed3\u675f\u3002\u5f00\u542f\u300a\u6218\u4e89\u5371\u673a-\u6cd5\u8001\u4e4b\u6012\u300b\u5b8c\u6574\u7248\uff0c\u5e76\u83b7\u5f975000\u91d1\u94b1\uff01");
        case 1:
            return showDialog("02", 2, "\u539f\u5730\u590d\u6d3b",
                    "\u662f\u5426\u8d2d\u4e70\u7279\u6b8a\u9053\u5177\u539f\u5730\u590d\u6d3b\uff0c\u53ef\u6062\u590d5\u70b9\u751f\u547d\u503c\u5e76\u572830\u79d2\u5185\u65e0\u654c\u548c\u65e0\u9650\u5b50\u5f39\u3002");
        case 2:
            return showDialog("03", 2, "\u8d2d\u4e70\u91d1\u94b1",
                    "\u91d1\u94b1\u4e0d\u8db3\uff1f\u53d1\u9001\u77ed\u4fe1\u7acb\u5373\u8170\u7f20\u4e07\u8d2f\uff01\u5c31\u53ef\u83b7\u5f9720000\u91d1\u94b1\u3002");
        case 3:
            return showDialog("04", 2, "\u8d2d\u4e70\u751f\u547d\u4e0a\u9650",
                    "\u8d2d\u4e70\u7279\u6b8a\u6280\u80fd\u589e\u52a0\u751f\u547d\u4e0a\u9650\uff0c\u5c31\u53ef\u589e\u52a0\u751f\u547d\u4e0a\u96505\u3002");
        case 4:
            return showDialog("05", 2, "\u4fee\u590d\u96f7\u8fbe",
                    "\u96f7\u8fbe\u4e0d\u5e78\u635f\u574f\uff0c\u6218\u6597\u96be\u5ea6\u5c06\u4f1a\u9661\u589e\uff0c\u6211\u4eec\u4e00\u5b9a\u4f1a\u5c06\u5176\u4fee\u590d\u3002");
        default:
            return true;
        }
    }

    public final boolean startPurchase(byte payType)
    {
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
            uiTree.getChild("smspoint").getChild("ta1").setColor(0xFEFEFE);
            uiTree.getChild("smspoint").getChild("ta1").setText(formatFixedText(349,
                new int[] { totalCount, progressData[payType] % totalCount, totalCount - progressData[payType] % totalCount }));
            return;
        }

        uiTree.getChild("smspoint").getChild("ta1").setText("");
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
            g.drawImage(uiTree.getImage(45), getScreenWidth() - uiTree.getImage(45).getWidth() >> 1, 80, 20);
            g.setColor(0xFFFFFF);

            switch (payType)
            {
            case 0:
                if (sentCount < totalCount)
                {
                    g.drawString(getText(22), getScreenWidth() - getFont().stringWidth(getText(22)) >> 1, 150, 20);
                    g.drawString("\u6e38\u620f\u5df2\u4fdd\u5b58\u3002", getScreenWidth() -
                            getFont().stringWidth("\u6e38\u620f\u5df2\u4fdd\u5b58\u3002") >> 1, 185, 20);
                    return;
                }

                g.drawString(getText(25), 150, 100, 20);
                g.drawString("\u6e38\u620f\u5df2\u4fdd\u5b58\u3002", 150 + getFont().stringWidth("\u6e38\u620f\u5df2\u4fdd\u5b58\u3002") + 20, 100, 20);
                g.drawString(getText(17), getScreenWidth() - getFont().stringWidth(getText(17)) >> 1, 150, 20);
                g.drawString(getText(26), getScreenWidth() - getFont().stringWidth(getText(26)) >> 1, 185, 20);
                return;

            case 1:
                g.drawString(getText(25), 150, 100, 20);
                g.drawString(getText(20), getScreenWidth() - getFont().stringWidth(getText(20)) >> 1, 150, 20);
                g.drawString("\u6e38\u620f\u5df2\u4fdd\u5b58\u3002", getScreenWidth() -
                        getFont().stringWidth("\u6e38\u620f\u5df2\u4fdd\u5b58\u3002") >> 1, 185, 20);
                return;

            case 2:
                g.drawString(getText(25), 150, 100, 20);
                g.drawString(getText(19), getScreenWidth() - getFont().stringWidth(getText(19)) >> 1, 180, 20);
                return;

            case 3:
                g.drawString(getText(25), 150, 100, 20);
                g.drawString("\u6e38\u620f\u5df2\u4fdd\u5b58", 170 + getFont().stringWidth(getText(25)), 100, 20);
                g.drawString(formatTextAt(21, GameScreen.player.healthBonus + 5), getScreenWidth() -
                        getFont().stringWidth(getText(21)) >> 1, 150, 20);
                g.drawString(getText(28), getScreenWidth() - getFont().stringWidth(getText(28)) >> 1, 185, 20);
                return;

            case 4:
                g.drawString(getText(25), 150, 100, 20);
                g.drawString(getText(18), getScreenWidth() - getFont().stringWidth(getText(18)) >> 1, 180, 20);
                return;

            default:
                return;
            }

        case 3:
            g.drawImage(uiTree.getImage(45), getScreenWidth() - uiTree.getImage(45).getWidth() >> 1, 80, 20);
            g.setColor(0xFFFFFF);
            g.drawString(getText(23), getScreenWidth() - getFont().stringWidth(getText(23)) >> 1, 180, 20);
            return;

        case 4:
            g.drawImage(uiTree.getImage(45), getScreenWidth() - uiTree.getImage(45).getWidth() >> 1, 80, 20);
            g.setColor(0xFFFFFF);
            g.drawString(getText(24), getScreenWidth() - getFont().stringWidth(getText(24)) >> 1, 180, 20);
            return;

        default:
            break;
        }
    }

    protected final void beginVerify()
    {
        // The boolean result is ignored and only the verified flag decides the next mode: 4 waits
        // for onSent, while 3 shows the failure text.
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
            if (!wasPressed(0x60000)
                    && !consumePointerIn(0, 260, 140, 100) && !consumePointerIn(500, 260, 140, 100))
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
        uiTree.getChild("world").getChild("st" + (index + 13)).setVisible(true);

        if (index == 0)
        {
            uiTree.getChild("world").getChild("gu4").setVisible(true);
        }
    }

    public final void updateWorld()
    {
        if ((blinkTimer > 0) && uiTree.getChild("world").getChild("st38").isVisible())
        {
            blinkTimer--;
        }
        else if (blinkTimer == 0)
        {
            uiTree.getChild("world").getChild("st37").setVisible(false);
            uiTree.getChild("world").getChild("st38").setVisible(false);
            uiTree.getChild("world").getChild("st38").setText("");
            blinkTimer = -1;
        }

        for (int i = 0; i < 4; i++)
        {
            if (GameScreen.unlocked[i] && (GameScreen.cooldowns[i] > 0))
            {
                GameScreen.cooldowns[i]--;

                if ((GameScreen.cooldowns[i] % 3) == 0)
                {
                    uiTree.getChild("world").getChild("st" + (i + 13)).setVisible(true);
                }
                else if ((GameScreen.cooldowns[i] % 3) == 2)
                {
                    uiTree.getChild("world").getChild("st" + (i + 13)).setVisible(false);
                }
            }
        }

        ((ProgressBar)uiTree.getChild("world").getChild("gu4")).setProgress(Gun.fullCharge -
            Gun.charge);
    }

    protected static void showSpeech(String text, byte speaker)
    {
        GameScreen.loopCount = speaker;

        if (speaker == 1)
        {
            GameScreen.speakFrames = 0;
            uiTree.getChild("speak").getChild("ta0").setVisible(true);
            uiTree.getChild("speak").getChild("st5").setVisible(true);
            uiTree.getChild("speak").getChild("st3").setPosX((short)500);
            uiTree.getChild("speak").getChild("st4").setPosX((short)0);
        }
        else
        {
            GameScreen.speakFrames = 5;
            uiTree.getChild("speak").getChild("ta0").setVisible(false);
            uiTree.getChild("speak").getChild("st5").setVisible(false);
            uiTree.getChild("speak").getChild("st3").setPosX((short)600);
            uiTree.getChild("speak").getChild("st4").setPosX((short)-100);
        }

        speakLeft = true;

        if (text.substring(0, 2).equals("\u82cd\u72fc")) // "Grey Wolf"
        {
            uiTree.getChild("speak").getChild("st3").setVisible(true);
            uiTree.getChild("speak").getChild("st4").setVisible(false);
            speakLeft = false;
        }
        else if (text.substring(0, 2).equals("\u871c\u96ea")) // "Honey Snow"
        {
            uiTree.getChild("speak").getChild("st3").setVisible(false);
            uiTree.getChild("speak").getChild("st4").setVisible(true);
            uiTree.getChild("speak").getChild("st4").setFrame(0, 114);

            int index;

            if ((index = text.indexOf("#\u519b\u8854#")) != -1)
            {
                // Replace the rank placeholder with the player's rank name.
                text = text.substring(0, index) + getText(dataTables[10][GameScreen.player
                            .rank][0]) + text.substring(index + 4);
            }
        }
        else if (!text.substring(0, 2).equals("\u53cc\u5c3e") &&
                !text.substring(0, 2).equals("\u4e5d\u5c3e"))
        {
            if (text.substring(0, 2).equals("\uff1f\uff1f")) // "??"
            {
                // Unknown speaker: no portrait is shown.
                uiTree.getChild("speak").getChild("st3").setVisible(false);
                uiTree.getChild("speak").getChild("st4").setVisible(false);

                int index;

                if ((index = text.indexOf("#\u519b\u8854#")) != -1)
                {
                    // Replace the rank placeholder with the player's rank name.
                    text = text.substring(0, index) + getText(dataTables[10][GameScreen.player
                                .rank][0]) + text.substring(index + 4);
                }
            }
            else
            {
                uiTree.getChild("speak").getChild("st3").setVisible(false);
                uiTree.getChild("speak").getChild("st4").setVisible(true);
                uiTree.getChild("speak").getChild("st4").setFrame(0, 50);
            }
        }
        else
        {
            uiTree.getChild("speak").getChild("st3").setVisible(false);
            uiTree.getChild("speak").getChild("st4").setVisible(true);
            uiTree.getChild("speak").getChild("st4").setFrame(0, 53);
        }

        uiTree.getChild("speak").getChild("ta0").setColor(0xFFFFFF);
        uiTree.getChild("speak").getChild("ta0").setText("");
        uiTree.getChild("speak").getChild("ta0").setText(text);

        //Ensure that the speech box is visible.
        uiTree.setVisible("speak", true);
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
            uiTree.getChild("speak").getChild("st4").setPosX((short)(-100 + ((5 - GameScreen.speakFrames) * 30)));
        }
        else
        {
            uiTree.getChild("speak").getChild("st3").setPosX((short)(600 - ((5 - GameScreen.speakFrames) * 30)));
        }

        if (--GameScreen.speakFrames <= 0)
        {
            uiTree.getChild("speak").getChild("st3").setPosX((short)500);
            uiTree.getChild("speak").getChild("st4").setPosX((short)0);
            uiTree.getChild("speak").getChild("ta0").setVisible(true);
            uiTree.getChild("speak").getChild("st5").setVisible(true);
        }

        return false;
    }

    protected static boolean isSpeechFinished()
    {
        if (((unnamed.Sprite)uiTree.getChild("speak").getChild("ta0")).getPosition() >
                (((unnamed.Sprite)uiTree.getChild("speak").getChild("ta0")).getLength() +
                    ((unnamed.Sprite)uiTree.getChild("speak").getChild("ta0")).getMargin()))
        {
            ((unnamed.Sprite)uiTree.getChild("speak").getChild("ta0")).setPosition(((unnamed.Sprite)uiTree.getChild("speak").getChild("ta0")).getLength() +
                ((unnamed.Sprite)uiTree.getChild("speak").getChild("ta0")).getMargin());
            return false;
        }

        return true;
    }

    protected static void showMessage(int frame, String text)
    {
        uiTree.getChild("screen").getChild("ta0").setColor(0xFEFEFE);
        uiTree.getChild("screen").getChild("ta0").setText("");
        uiTree.getChild("screen").getChild("ta0").setText(text);
        uiTree.getChild("screen").getChild("st3").setFrame(0, frame);

        //Ensure that the message box is visible.
        uiTree.setVisible("screen", true);
    }

    protected final void showWorldMessage(String text)
    {
        // Show the alert message.
        uiTree.getChild("world").getChild("st37").setVisible(true);
        uiTree.getChild("world").getChild("st38").setVisible(true);
        uiTree.getChild("world").getChild("st38").setColor(0xFFFFFF);
        uiTree.getChild("world").getChild("st38").setText(text);
        blinkTimer = 5;
    }

    protected static void hideWorldStars()
    {
        for (int i = 24; i <= 26; i++)
        {
            uiTree.getChild("world").getChild("st" + i).setVisible(false);
        }

        uiTree.getChild("world").getChild("gu3").setVisible(false);
        uiTree.getChild("world").getChild("st37").setVisible(false);
        uiTree.getChild("world").getChild("st38").setVisible(false);
    }

    protected final void showWorld()
    {
        uiTree.setVisible("world", true);

        for (int i = 0; i < 5; i++)
        {
            if (GameScreen.player.itemTimers[i] <= 0)
            {
                uiTree.getChild("world").getChild("st" + (i + 27)).setVisible(false);
            }
        }

        hideWorldStars();

        for (int i = 33; i <= 36; i++)
        {
            uiTree.getChild("world").getChild("st" + i).setVisible(false);
        }

        ShooterScreen.updateCountHud();
        ((ProgressBar)uiTree.getChild("world").getChild("gu4")).setMode((byte)2);
        ((ProgressBar)uiTree.getChild("world").getChild("gu4")).setMax(Gun.fullCharge);

        for (int i = 0; i < 4; i++)
        {
            uiTree.getChild("world").getChild("st" + (i + 13)).setVisible(GameScreen.unlocked[i]);

            if (i == 0)
            {
                uiTree.getChild("world").getChild("gu4").setVisible(GameScreen.unlocked[0]);
            }
        }

        GameScreen.player.updateWeaponHud();
        GameScreen.player.updateItemHud();
    }

    public final void setRmsMode(boolean enabled)
    {
        if (enabled)
        {
            // Move the panels off screen for the slide-in transition.
            uiTree.getChild("rms").getChild("st2").setPosX((short)(-uiTree.getChild("rms").getChild("st2").getWidth()));
            uiTree.getChild("rms").getChild("st3").setPosX(getScreenWidth());
            // st8 starts above the screen by the height of st2.
            uiTree.getChild("rms").getChild("st8").setPosY((short)(-uiTree.getChild("rms").getChild("st2").getHeight()));
            uiTree.getChild("rms").getChild("st4").setPosX((short)(-uiTree.getChild("rms").getChild("st4").getWidth()));
            uiTree.getChild("rms").getChild("st5").setPosX((short)(-uiTree.getChild("rms").getChild("st5").getWidth()));
            uiTree.getChild("rms").getChild("st6").setPosX((short)(-uiTree.getChild("rms").getChild("st6").getWidth()));
            uiTree.getChild("rms").getChild("st7").setVisible(false);
            uiTree.getChild("rms").getChild("st1").setVisible(false);
            uiTree.getChild("rms").getChild("ta0").setVisible(false);
            rmsIndex = 0;
        }
        else
        {
            rmsIndex = GameScreen.rmsTable.length;
        }

        rmsMode = enabled;
    }

    public final boolean advanceRms()
    {
        if (rmsMode)
        {
            if (rmsIndex > GameScreen.rmsTable.length) // Slide-in finished.
            {
                return true;
            }

            if (rmsIndex == GameScreen.rmsTable.length)
            {
                // Place the panels at their final positions and show their contents.
                uiTree.getChild("rms").getChild("st2").setPosX((short)0);
                uiTree.getChild("rms").getChild("st3").setPosX((short)(getScreenWidth() -
                        uiTree.getChild("rms").getChild("st3").getWidth()));
                uiTree.getChild("rms").getChild("st8").setPosY((short)0);
                uiTree.getChild("rms").getChild("st7").setVisible(true);
                uiTree.getChild("rms").getChild("st1").setVisible(true);
                uiTree.getChild("rms").getChild("ta0").setVisible(true);

                if (choosingLegacySlot)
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
                uiTree.getChild("rms").getChild("st2").setPosX(GameScreen.rmsTable[rmsIndex][0]);
                uiTree.getChild("rms").getChild("st3").setPosX(GameScreen.rmsTable[rmsIndex][1]);
                uiTree.getChild("rms").getChild("st8").setPosY(GameScreen.rmsTable[rmsIndex][2]);
                uiTree.getChild("rms").getChild("st4").setPosX(GameScreen.rmsTable[rmsIndex][3]);
                uiTree.getChild("rms").getChild("st5").setPosX(GameScreen.rmsTable[rmsIndex][4]);
                uiTree.getChild("rms").getChild("st6").setPosX(GameScreen.rmsTable[rmsIndex][5]);

                if (choosingLegacySlot)
                {
                    uiTree.getChild("rms").getChild("st" + (4 +
                            legacySlot)).setPosX((short)(GameScreen.rmsTable[rmsIndex][3 +
                            legacySlot] + 50));
                }
                else
                {
                    uiTree.getChild("rms").getChild("st" + (4 +
                            saveSlot)).setPosX((short)(GameScreen.rmsTable[rmsIndex][3 +
                            saveSlot] + 50));
                }
            }

            rmsIndex++;
        }
        else
        {
            if (rmsIndex < 0) // Slide-out finished.
            {
                uiTree.getChild("rms").getChild("st2").setPosX(GameScreen.rmsTable[5][0]);
                uiTree.getChild("rms").getChild("st3").setPosX(GameScreen.rmsTable[5][1]);
                uiTree.getChild("rms").getChild("st8").setPosY(GameScreen.rmsTable[5][2]);
                uiTree.getChild("rms").getChild("st4").setPosX(GameScreen.rmsTable[5][3]);
                uiTree.getChild("rms").getChild("st5").setPosX(GameScreen.rmsTable[5][4]);
                uiTree.getChild("rms").getChild("st6").setPosX(GameScreen.rmsTable[5][5]);

                uiTree.setVisible("rms", false);

                return true;
            }

            if (rmsIndex == GameScreen.rmsTable.length)
            {
                // Hide the panel contents before sliding out.
                uiTree.getChild("rms").getChild("st7").setVisible(false);
                uiTree.getChild("rms").getChild("st1").setVisible(false);
                uiTree.getChild("rms").getChild("ta0").setVisible(false);
            }
            else
            {
                uiTree.getChild("rms").getChild("st2").setPosX(GameScreen.rmsTable[rmsIndex][0]);
                uiTree.getChild("rms").getChild("st3").setPosX(GameScreen.rmsTable[rmsIndex][1]);
                uiTree.getChild("rms").getChild("st8").setPosY(GameScreen.rmsTable[rmsIndex][2]);
                uiTree.getChild("rms").getChild("st4").setPosX(GameScreen.rmsTable[rmsIndex][3]);
                uiTree.getChild("rms").getChild("st5").setPosX(GameScreen.rmsTable[rmsIndex][4]);
                uiTree.getChild("rms").getChild("st6").setPosX(GameScreen.rmsTable[rmsIndex][5]);

                if (choosingLegacySlot)
                {
                    uiTree.getChild("rms").getChild("st" + (4 +
                            legacySlot)).setPosX((short)(GameScreen.rmsTable[rmsIndex][3 +
                            legacySlot] + 50));
                }
                else
                {
                    uiTree.getChild("rms").getChild("st" + (4 +
                            saveSlot)).setPosX((short)(GameScreen.rmsTable[rmsIndex][3 +
                            saveSlot] + 50));
                }
            }

            rmsIndex--;
        }

        return false;
    }

    // Screen steps for the ready, system and setting panels, which move their UI elements in
    // and out, and the payment screen.
    public final void setReady(boolean on) {
        if (on) {
            // everything off-screen
            uiTree.getChild("ready").getChild("st9").setX(
                    (short) (-uiTree.getChild("ready").getChild("st9").getWidth()));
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
            readyStep = panelPaths.length - 1;
        }
        readyOn = on;
    }

    public final boolean stepReady() {
        if (readyOn) {
            if (readyStep > panelPaths.length - 1) {
                return true;
            }
            uiTree.getChild("ready").getChild("st9").setX(
                    panelPaths[readyStep][0]);
            uiTree.getChild("ready").getChild("st10").setX(
                    panelPaths[readyStep][1]);
            uiTree.getChild("ready").getChild("st1").setY(
                    panelPaths[readyStep][2]);
            uiTree.getChild("ready").getChild("st2").setX(
                    panelPaths[readyStep][3]);
            uiTree.getChild("ready").getChild("st3").setX(
                    panelPaths[readyStep][4]);
            uiTree.getChild("ready").getChild("st4").setX(
                    panelPaths[readyStep][5]);
            uiTree.getChild("ready").getChild("st5").setX(
                    panelPaths[readyStep][6]);
            uiTree.getChild("ready").getChild("st6").setX(
                    panelPaths[readyStep][7]);
            // The row element picked by readyRow is placed 50 pixels right of its path position,
            // so it stays offset from the others on every frame of the slide. Because it is set
            // after the plain row positions, it overrides the value that element just received.
            uiTree.getChild("ready").getChild(
                    "st" + (2 + readyRow))
                    .setX((short) (panelPaths[readyStep][3 + readyRow] + 50));
            if (readyStep == panelPaths.length - 1) {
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
            if (readyStep < 0) {
                // Row 7 is read by a fixed index, so panelPaths needs at least eight rows.
                uiTree.getChild("ready").getChild("st9").setX(
                        panelPaths[7][0]);
                uiTree.getChild("ready").getChild("st10").setX(
                        panelPaths[7][1]);
                uiTree.getChild("ready").getChild("st1").setY(
                        panelPaths[7][2]);
                uiTree.getChild("ready").getChild("st2").setX(
                        panelPaths[7][3]);
                uiTree.getChild("ready").getChild("st3").setX(
                        panelPaths[7][4]);
                uiTree.getChild("ready").getChild("st4").setX(
                        panelPaths[7][5]);
                uiTree.getChild("ready").getChild("st5").setX(
                        panelPaths[7][6]);
                uiTree.getChild("ready").getChild("st6").setX(
                        panelPaths[7][7]);
                uiTree.setVisible("ready", false);
                return true;
            }
            uiTree.getChild("ready").getChild("st9").setX(
                    panelPaths[readyStep][0]);
            uiTree.getChild("ready").getChild("st10").setX(
                    panelPaths[readyStep][1]);
            uiTree.getChild("ready").getChild("st1").setY(
                    panelPaths[readyStep][2]);
            uiTree.getChild("ready").getChild("st2").setX(
                    panelPaths[readyStep][3]);
            uiTree.getChild("ready").getChild("st3").setX(
                    panelPaths[readyStep][4]);
            uiTree.getChild("ready").getChild("st4").setX(
                    panelPaths[readyStep][5]);
            uiTree.getChild("ready").getChild("st5").setX(
                    panelPaths[readyStep][6]);
            uiTree.getChild("ready").getChild("st6").setX(
                    panelPaths[readyStep][7]);
            uiTree.getChild("ready").getChild(
                    "st" + (2 + readyRow))
                    .setX((short) (panelPaths[readyStep][3 + readyRow] + 50));
            if (readyStep == panelPaths.length - 1) {
                uiTree.getChild("ready").getChild("st7").setVisible(false);
                uiTree.getChild("ready").getChild("st8").setVisible(false);
                uiTree.getChild("ready").getChild("ta0").setVisible(false);
            }
            readyStep--;
        }
        return false;
    }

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
            systemStep = panelPaths.length - 1;
        }
        systemOn = on;
    }

    public final boolean stepSystem() {
        if (systemOn) {
            // With six items the opening runs one step further: step panelPaths.length is a
            // settle frame that pins the header pieces. Five items stop after the last path row,
            // so that frame is never shown.
            if ((itemTotal == 5 && systemStep > panelPaths.length - 1)
                    || (itemTotal == 6 && systemStep > panelPaths.length)) {
                return true;
            }
            // This extra step reads no path row, since panelPaths[panelPaths.length] would be
            // out of bounds. It only snaps st2, st3 and st1 to their final on-screen spots.
            if (systemStep == panelPaths.length) {
                uiTree.getChild("system").getChild("st2").setX((short) 0);
                uiTree.getChild("system").getChild("st3").setX(
                        (short) (getScreenWidth() - uiTree.getChild("system").getChild("st3").getWidth()));
                uiTree.getChild("system").getChild("st1").setY((short) 0);
            } else {
                uiTree.getChild("system").getChild("st2").setX(
                        panelPaths[systemStep][0]);
                uiTree.getChild("system").getChild("st3").setX(
                        panelPaths[systemStep][1]);
                uiTree.getChild("system").getChild("st1").setY(
                        panelPaths[systemStep][2]);
                uiTree.getChild("system").getChild("st4").setX(
                        panelPaths[systemStep][3]);
                uiTree.getChild("system").getChild("st5").setX(
                        panelPaths[systemStep][4]);
                uiTree.getChild("system").getChild("st6").setX(
                        panelPaths[systemStep][5]);
                uiTree.getChild("system").getChild("st7").setX(
                        panelPaths[systemStep][6]);
                uiTree.getChild("system").getChild("st8").setX(
                        panelPaths[systemStep][7]);
                if (itemTotal == 6) {
                    uiTree.getChild("system").getChild("st9").setX(
                            panelPaths[systemStep][8]);
                }
                // The element picked by systemRow is moved 50 pixels right of its path column.
                // Element names start at st4 while path columns for them start at 3, so the name
                // uses 4 + systemRow and the column 3 + systemRow.
                uiTree.getChild("system").getChild(
                        "st" + (4 + systemRow))
                        .setX((short) (panelPaths[systemStep][3 + systemRow] + 50));
            }
            systemStep++;
        } else {
            if (systemStep < 0) {
                uiTree.getChild("system").getChild("st2").setX(
                        panelPaths[7][0]);
                uiTree.getChild("system").getChild("st3").setX(
                        panelPaths[7][1]);
                uiTree.getChild("system").getChild("st1").setY(
                        panelPaths[7][2]);
                uiTree.getChild("system").getChild("st4").setX(
                        panelPaths[7][3]);
                uiTree.getChild("system").getChild("st5").setX(
                        panelPaths[7][4]);
                uiTree.getChild("system").getChild("st6").setX(
                        panelPaths[7][5]);
                uiTree.getChild("system").getChild("st7").setX(
                        panelPaths[7][6]);
                uiTree.getChild("system").getChild("st8").setX(
                        panelPaths[7][7]);
                if (itemTotal == 6) {
                    uiTree.getChild("system").getChild("st9").setX(
                            panelPaths[7][8]);
                }
                uiTree.setVisible("system", false);
                return true;
            }
            uiTree.getChild("system").getChild("st2").setX(panelPaths[systemStep][0]);
            uiTree.getChild("system").getChild("st3").setX(panelPaths[systemStep][1]);
            uiTree.getChild("system").getChild("st1").setY(panelPaths[systemStep][2]);
            uiTree.getChild("system").getChild("st4").setX(panelPaths[systemStep][3]);
            uiTree.getChild("system").getChild("st5").setX(panelPaths[systemStep][4]);
            uiTree.getChild("system").getChild("st6").setX(panelPaths[systemStep][5]);
            uiTree.getChild("system").getChild("st7").setX(panelPaths[systemStep][6]);
            uiTree.getChild("system").getChild("st8").setX(panelPaths[systemStep][7]);
            if (itemTotal == 6) {
                uiTree.getChild("system").getChild("st9").setX(
                        panelPaths[systemStep][8]);
            }
            uiTree.getChild("system").getChild(
                    "st" + (4 + systemRow)).setX(
                    (short) (panelPaths[systemStep][3 + systemRow] + 50));
            systemStep--;
        }
        return false;
    }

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
            settingStep = panelPaths.length - 1;
        }
        settingOn = on;
    }

    public final boolean stepSetting() {
        if (settingOn) {
            if (settingStep > panelPaths.length) {
                return true;
            }
            if (settingStep == panelPaths.length) {
                uiTree.getChild("setting").getChild("st3").setX(
                        (short) (getScreenWidth() - uiTree.getChild("setting").getChild(
                                "st3").getWidth()));
                uiTree.getChild("setting").getChild("st2").setY((short) 0);
                uiTree.getChild("setting").getChild("st10").setVisible(true);
                uiTree.getChild("setting").getChild("ta0").setVisible(true);
                uiTree.getChild("setting").getChild("st1").setVisible(true);
            } else {
                uiTree.getChild("setting").getChild("st3").setX(
                        panelPaths[settingStep][1]);
                uiTree.getChild("setting").getChild("st2").setY(
                        panelPaths[settingStep][2]);
                uiTree.getChild("setting").getChild("st4").setX(
                        panelPaths[settingStep][3]);
                uiTree.getChild("setting").getChild("st5").setX(
                        panelPaths[settingStep][4]);
                uiTree.getChild("setting").getChild("st6").setX(
                        panelPaths[settingStep][5]);
                uiTree.getChild("setting").getChild("st7").setX(
                        panelPaths[settingStep][6]);
                uiTree.getChild("setting").getChild("st8").setX(
                        panelPaths[settingStep][7]);
                // The element picked by selected gets its path position plus 50, set after the
                // plain row so the offset wins on every step. It uses the same name and column
                // arithmetic as the system panel, with selected in place of systemRow.
                uiTree.getChild("setting").getChild(
                        "st"
                                + (4 + selected))
                        .setX(
                                (short) (panelPaths[settingStep][2 + selected] + 50));
            }
            settingStep++;
        } else {
            if (settingStep < 0) {
                uiTree.getChild("setting").getChild("st3").setX(
                        panelPaths[7][1]);
                uiTree.getChild("setting").getChild("st2").setY(
                        panelPaths[7][2]);
                uiTree.getChild("setting").getChild("st4").setX(
                        panelPaths[7][3]);
                uiTree.getChild("setting").getChild("st5").setX(
                        panelPaths[7][4]);
                uiTree.getChild("setting").getChild("st6").setX(
                        panelPaths[7][5]);
                uiTree.getChild("setting").getChild("st7").setX(
                        panelPaths[7][6]);
                uiTree.getChild("setting").getChild("st8").setX(
                        panelPaths[7][7]);
                uiTree.setVisible("setting", false);
                return true;
            }
            uiTree.getChild("setting").getChild("st3").setX(panelPaths[settingStep][1]);
            uiTree.getChild("setting").getChild("st2").setY(panelPaths[settingStep][2]);
            uiTree.getChild("setting").getChild("st4").setX(panelPaths[settingStep][3]);
            uiTree.getChild("setting").getChild("st5").setX(panelPaths[settingStep][4]);
            uiTree.getChild("setting").getChild("st6").setX(panelPaths[settingStep][5]);
            uiTree.getChild("setting").getChild("st7").setX(panelPaths[settingStep][6]);
            uiTree.getChild("setting").getChild("st8").setX(panelPaths[settingStep][7]);
            uiTree.getChild("setting").getChild(
                    "st" + (4 + selected))
                    .setX((short) (panelPaths[settingStep][2 + selected] + 50));
            settingStep--;
        }
        return false;
    }

    private boolean showDialog(String title, int flags, String message, String buttons) {
        PaymentScreen dialog;
        dialog = new PaymentScreen(AppHost.peekInstance().getMidlet(), AppHost.peekInstance(),
                        "406", "098", title, null, flags,
                        message, buttons, "010-00000000");
        dialog.setCallback(new SmsCallback(this));
        Display.getDisplay(AppHost.peekInstance().getMidlet()).setCurrent(dialog);
        return false;
    }

}

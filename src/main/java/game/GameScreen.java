package game;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.World;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import unnamed.Assets;
import unnamed.Callback;
import unnamed.ImageCache;
import unnamed.PerspectiveView;
import unnamed.ResourceLoader;
import unnamed.Vector3;
import unnamed.MessageBox;
import unnamed.ModelRenderer;

public abstract class GameScreen extends Assets implements Callback {

    private static String dialogText = "";
    private static Graphics3D graphics3D = null;
    public static World scene = null;
    private static Timer timer;
    private static TimerTask timerTask;
    public static int count = 0;
    public static int counter = 0;
    public static int helpStage = 0;
    private static boolean active;
    protected static Image tutorialPanel;
    private static int[][] tutorialHotspots = {{289, 121}, {357, 179}, {213, 150}};
    public static boolean anyStageCleared = false;
    public static boolean soundOn = true;
    public static boolean visible = true;
    public static boolean debugMode = false;
    public static byte difficulty = 1;
    public static byte controlMode = 2;
    public static byte musicStopped = 0;
    public static float cameraZoom = 1.0F;
    public static byte saveSlot = 0;
    public static byte legacySlot = 0;
    public static boolean[] flags = { false, false, false };
    public static long[][] scoreTable = {
        {0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0}
    };
    public static boolean enabled = true;
    public boolean dirty;
    public static Image background;
    private static Image backgroundImage;
    public static int offsetX;
    public static int offsetY;
    public static int backgroundWidth;
    public static int backgroundHeight;
    private int skyColor;
    private int groundColor;
    private ModelRenderer menuLayer;
    private static short[][] oilPositions;
    private ModelRenderer overlay;
    protected ModelRenderer chqModel;
    public static Target[] enemies;
    protected static ShooterScreen player;
    public static EnemyUnit[] enemies2;
    public static EnemyUnit[] oilTanks;
    public static EnemyUnit boss;
    public static EnemyUnit lockTarget;
    private static Vector activeUnits;
    private static Vector3 aimPoint;
    private static Vector3 lightPoint;
    private static PerspectiveView activeCamera;
    public static short pickRange;
    private static int slotLimit = 3;
    public static int enemyCount = 8;
    public static int spawnedCount = 0;
    public static int eventCounter = 0;
    private short[] spawnCounts;
    protected static byte attackMode;
    protected static byte playerMode;
    protected static int chapter;
    protected static int cellIndex;
    protected static int bonus;
    protected static int phase;
    protected static int baseDamage;
    protected static int ammo;
    protected static long playTime;
    protected static long bitFlags;
    protected static boolean customLoaded;
    public static short totalWeight;
    public static short remainingUnits;
    public static short prevScore;
    public static short nextScore;
    public static short totalUnits;
    protected byte weaponIndex;
    protected byte formation;
    protected byte targetIndex;
    public static boolean missionFailed;
    public static int score;
    public static int cameraAngle;
    protected int offsetX2;
    protected int delay;
    protected int stageIndex;
    protected byte targetKind;
    protected byte shieldState;
    protected boolean flag;
    protected Gun gun;
    protected byte flightMode;
    protected static int killCount = 0;
    protected byte gunType;
    protected int offsetX3;
    protected int offsetY2;
    protected int gunIndex;
    protected int gunTimer;
    protected int originX;
    protected int originY;
    protected static final String[] questNames = {"q_1_a", "q_7_a", "q_13_a", "q_17_a", "q_25_a", "q_27_a", "q_29_a", "q_30_a", "q_31_a"};
    public static Vector effects = new Vector();
    public static Vector pendingArgs = new Vector();
    public static short[][][] meshData;
    public static int level;
    public static short[][] stageData;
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
    protected static ImageCache uiTree;
    private static int baseId = 178;
    private static String[] uiLayerNames = {"rms", "msg", "speak", "world", "ready", "choicegun", "shortcut", "changegun", "blood", "system", "choiceup", "gunup", "gunevl", "expup", "infomation", "suc", "gun", "stat", "msgsuc", "star", "setting", "help", "about", "lose", "smspoint", "screen", "smsshop", "win", "menu", "drawgun", "map", "msgready"};
    private static int cycles = 0;
    private static int[] counters = new int[41];
    private static Vector eventQueue = new Vector();
    protected static boolean[] achieved = new boolean[58];
    protected static Vector cachedImages = new Vector();
    protected static boolean[] achieved2 = new boolean[32];
    private static boolean[] unlocked = {false, false, true, true};
    private static int[] cooldowns = new int[4];
    public static boolean finished;
    private boolean dirty3;
    public boolean dirty2;
    public byte lastSelected2 = -1;
    private static int[][] gridPositions = {{0, 179}, {0, 180}, {0, 181}, {0, 182}, {0, 183}, {0, 184}, {0, 185}};
    boolean animating = true;
    private int fadeCounter = 0;
    private int fadeSteps = 20;
    private int fadeColor = 0x88000000;
    private int[] bufferA = null;
    private int[] bufferB = null;
    private int[] gradient = null;
    public static byte chunkIndex;
    private String message;
    protected boolean yesSelected = false;
    private byte lives = 5;
    protected byte fileIndex = -1;
    public boolean pendingAdjust;
    private String[] planeNames = {"\u98de\u8239", "\u5e9f\u589f", "\u5854\u5185", "\u98de\u8239\u62a2\u6ee9", "\u5e9f\u589f\u62a2\u6ee9", "\u5854\u5185\u62a2\u6ee9"};
    protected byte offset;
    protected byte itemTotal = 5;
    protected int glowLevel;
    protected int currentPage;
    public byte selected;
    private int[] barPositions = {52, 102, 152, 202, 252, 302};
    private boolean pressedRight = false;
    private boolean pressedLeft = false;
    private int lastSelected = 0;
    private Player audioPlayer;
    private VolumeControl volumeControl;
    protected int firstIndex = 0;
    protected int selectedIndex2 = 0;
    public static boolean bonusUnlocked = false;
    public static boolean bonusUnlocked2 = false;
    public static boolean hideStatus = false;
    public static byte mode2;
    private static byte[] progressData = {0, 0, 0, 0, 0};
    private MessageBox messageBox = null;
    private byte payType;
    private byte sentCount;
    private byte totalCount;
    private static String[] assetKeys = {"10661098", "10668001"};
    public int objectCount = 0;
    public int[][] weaponGroups = {{3}, {4}, {7}, {8}, {11, 12, 13}, {9, 10}};
    private int baseY = 18;
    private static int speakFrames = 0;
    private static byte loopCount = 0;
    private static boolean speakLeft = false;
    private int blinkTimer = 0;
    public int inputMask;
    private int rmsIndex;
    public boolean rmsMode;
    private int readyStep;
    public boolean readyOn;
    private int systemStep;
    public boolean systemOn;
    private int settingStep;
    public boolean settingOn;
    private static final short[][] cameraPaths = {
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
    private static final short[][] rmsTable = {
        {-60, 640, -33, -334, -444, -444},
        {-60, 640, -16, -110, -334, -444},
        {-60, 640, 10, 0, -110, -334},
        {-30, 610, 0, 4, -20, -110},
        {0, 580, 0, 0, 4, -20},
        {0, 580, 0, 0, 0, 4}
    };
    boolean verified;

    static {
        byte[] order = { 0, 5, 3, 6, 2, 7, 1, 4 };
        chunkIndex = -1;
        String[] codes = {"APP_ID_PLACEHOLDER_1", "APP_ID_PLACEHOLDER_2"};
    }

    public abstract boolean isReady();

    public abstract void paintScene(Graphics g);

    public abstract void handleKey(int i);

    /**
     * All screens share one static World. The first instance creates it with a background that
     * does not clear colour.
     */
    public GameScreen() {
        if (scene == null) {
            scene = new World();
            Background background;
            (background = new Background()).setColorClearEnable(false);
            scene.setBackground(background);
        }
    }

    /**
     * Loads the UI layer tree once. Later calls do nothing while uiTree is non-null.
     */
    public static void loadUi() {
        if (uiTree == null) {
            (uiTree = ImageCache.getInstance()).init("ui", baseId);
            // The count/counter values are progress markers set around the load. count moves from
            // 266 to 400 after the layers are loaded.
            count = 266;
            counter = 400;
            uiTree.load("ui", uiLayerNames);
            count = 400;
        }
    }

    /**
     * Both the key in object[2][0] and the payload check must pass.
     */
    public static boolean loadAssets(Object[][] object) {
        if (!validateKey((String) object[2][0])) {
            return false;
        }
        if (!verifyPayload()) {
            return false;
        }
        return true;
    }

    /**
     * Stage data is loaded only once per run. A non-null stageData makes this return true at once.
     * It returns false only when the label table ("cwa") fails to load, even if the "2d" shorts
     * did load.
     */
    public final boolean loadSceneData() {
        if (stageData != null) {
            return true;
        }
        ResourceLoader resources;
        if ((resources = ResourceLoader.getInstance()).load(new StringBuffer().append(prefixes[3]).append("st").toString(), "2d")) {
            stageData = resources.readShorts();
            resources.close();
        }
        if (resources.load(new StringBuffer().append(prefixes[3]).append("st").toString(), "cwa")) {
            Object[][] rows = resources.readRows();
            resources.close();
            labels = new String[rows.length];
            // Each label is taken from column 1 of its row, so every row must have at least two
            // columns.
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
     * background and colours. levelData[0][cellIndex] must hold at least 11 entries.
     */
    protected final boolean initLevel() {
        if (attackMode == 1) {
            if (flags[saveSlot] && !customLoaded) {
                loadProgress();
            } else {
                chapter = levelData[0][cellIndex][8];
            }
        } else if (attackMode == 0) {
            // Attack mode 0 always uses chapter 3.
            chapter = 3;
        }
        phase = levelData[0][cellIndex][1];
        playerMode = (byte) levelData[0][cellIndex][10];
        System.out.println(new StringBuffer().append("customClass:").append(playerMode).toString());
        menuLayer = new ModelRenderer();
        menuLayer.showModel(new StringBuffer().append("CJ").append(chapter).toString(), 68);
        menuLayer.position.set(0.0F, 0.0F, 0.0F);
        menuLayer.rebuild();
        attachToScene(menuLayer);
        ResourceLoader resources;
        if ((resources = ResourceLoader.getInstance()).load(new StringBuffer().append(prefixes[3]).append("CJ").append(chapter).toString(), "3d")) {
            meshData = resources.readMeshes();
            resources.close();
        }
        // For chapters below 3, the first levelData[..][9]-1 mesh entries whose id column is not
        // -1 are hidden and made unpickable. scene.find must return a Mesh for those ids.
        if (chapter < 3) {
            for (int i = 0; i < levelData[0][cellIndex][9] - 1; i++) {
                if (meshData[1][i][4] != -1) {
                    Mesh mesh;
                    (mesh = (Mesh) (Object) scene.find(meshData[1][i][4])).setRenderingEnable(false);
                    mesh.setPickingEnable(false);
                }
            }
        }
        if (playerMode == 1) {
            menuLayer.setState(6, (byte) 3);
            menuLayer.applyStates();
        }
        // Chapters 3 and up reuse the backgrounds of chapters 0 to 2. For example, chapter 4 loads
        // "bg_1_0".
        if (chapter > 2) {
            background = Assets.loadImage((byte) 6, new StringBuffer().append("bg_").append(chapter - 3).append("_0").toString());
            backgroundImage = Assets.loadImage((byte) 6, new StringBuffer().append("bg_").append(chapter - 3).append("_0").toString());
        } else {
            background = Assets.loadImage((byte) 6, new StringBuffer().append("bg_").append(chapter).append("_0").toString());
            backgroundImage = Assets.loadImage((byte) 6, new StringBuffer().append("bg_").append(chapter).append("_0").toString());
        }
        backgroundHeight = 22;
        offsetY = 22;
        offsetX = 0;
        backgroundWidth = background.getWidth();
        // Chapters c and c+3 share the same sky and ground colours.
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
        // resetStage runs after the model and background are set up, and it returns without doing
        // anything unless attackMode is 1.
        resetStage();
        selectedIndex = -1;
        return true;
    }

    /**
     * In player mode 1, a single lockTarget unit is used instead of oil tanks. Otherwise, oil
     * positions are loaded per chapter, with chapters 3 and up sharing file 3.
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
            if (resources.load(new StringBuffer().append(prefixes[3]).append("oil_").append(type).toString(), "2d")) {
                oilPositions = resources.readShorts();
                resources.close();
            }
            // If the oil file fails to load, oilPositions keeps its previous value, which is null
            // on the first call.
            oilTanks = new EnemyUnit[oilPositions.length];
            for (int i = 0; i < oilPositions.length; i++) {
                oilTanks[i] = new EnemyUnit();
                oilTanks[i].spawnOil(oilPositions[i][0], oilPositions[i][1], (byte) 5, player);
                // A third column of 0 ends the tank's turn at once; any other value resets it to
                // active.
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
     * Restores the per-stage spawn budget, score and player state, and hides the stage-result HUD
     * items. It only applies in attack mode 1.
     */
    protected final boolean resetStage() {
        if (attackMode != 1) {
            return false;
        }
        // This copies the row so spawnUnit can decrement counts without changing
        // levelData[17][bonus], which is reused when the stage resets.
        spawnCounts = new short[levelData[17][bonus].length];
        System.arraycopy(levelData[17][bonus], 0, spawnCounts, 0, spawnCounts.length);
        totalWeight = 0;
        // Only the odd (count) entries are summed. For example, {2,3, 5,4} gives totalWeight 7. An
        // odd trailing element is ignored by the / 2.
        for (int i = 0; i < spawnCounts.length / 2; i++) {
            totalWeight += spawnCounts[(i << 1) + 1];
        }
        // remainingUnits counts down once per spawn and totalUnits keeps the starting total for
        // the HUD. Both are shorts, so the summed weight must fit in a short.
        totalUnits = remainingUnits = totalWeight;
        score = 1;
        Gun.imageVariant = -1;
        prevScore = 0;
        nextScore = 0;
        if (player != null) {
            player.updateHealthHud(0);
            player.weaponId = 0;
            player.shotTimer = 0;
            player.recoilTimer = 0;
            player.camera.setFov(60.0F);
            player.camera.updateProjection();
            player.body.visible = true;
            player.currentWeapon.visible = false;
            // This undoes any accumulated pitch before rotationOffset is zeroed. Reversing these
            // two lines would leave the camera tilted.
            player.camera.getCamera().postRotate(-player.rotationOffset, 1.0F, 0.0F, 0.0F);
            player.rotationOffset = 0.0F;
            player.setState((byte) 0, (byte) 1, (byte) 3, true);
            ShooterScreen.updateCountHud();
        }
        if (enemies != null) {
            for (int i = 0; i < enemies.length; i++) {
                if (enemies[i] != null) {
                    enemies[i].active = false;
                }
            }
        }
        eventCounter = 0;
        spawnedCount = 0;
        uiTree.get("world").get("st6").setScrollText(27, new StringBuffer().append("").append(bonus + 1).toString(), 8, 13);
        uiTree.get("world").get("st7").setScrollText(27, new StringBuffer().append("").append(totalUnits).toString(), 8, 13);
        uiTree.get("world").get("st39").setVisible(false);
        uiTree.get("world").get("st40").setVisible(false);
        uiTree.get("world").get("st41").setVisible(false);
        uiTree.get("world").get("st42").setVisible(false);
        uiTree.get("world").get("gu6").setVisible(false);
        uiTree.get("world").get("st43").setVisible(false);
        if (playerMode == 2) {
            uiTree.get("world").get("st32").setVisible(true);
            uiTree.get("world").get("st32").setScrollText(17, "00/00", 10, 12);
        } else {
            uiTree.get("world").get("st32").setVisible(false);
        }
        return true;
    }

    /**
     * The CHQ model exists only in chapters 0 to 2. Its placement is fixed per chapter.
     */
    protected final boolean initChq() {
        if (chapter > 2) {
            return true;
        }
        chqModel = new ModelRenderer();
        chqModel.showModel("CHQ", 68);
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

    protected final boolean initQsq() {
        if (chapter > 2) {
            return true;
        }
        ResourceLoader resources = ResourceLoader.getInstance();
        Object[][] rows = null;
        if (resources.load(new StringBuffer().append(prefixes[3]).append("QSQ").append(chapter).toString(), "cwa")) {
            rows = resources.readRows();
            resources.close();
        }
        // If the QSQ file fails to load, rows stays null and this line throws.
        String[] names = new String[rows[0].length];
        for (int i = 0; i < names.length; i++) {
            names[i] = (String) rows[0][i];
        }
        overlay = new ModelRenderer();
        overlay.showModel(new StringBuffer().append("QSQ").append(chapter).toString(), 64);
        overlay.position.set(0.0F, 0.0F, 0.0F);
        overlay.rebuild();
        return true;
    }

    protected final boolean initTargets() {
        enemies = new Target[meshData[2].length];
        for (int i = 0; i < enemies.length; i++) {
            enemies[i] = new Target();
            enemies[i].load(meshData[2][i]);
        }
        // Saved items are restored only when continuing a saved attack-mode stage that has a bonus
        // index above 0.
        if (attackMode == 1 && flags[saveSlot] && !customLoaded && bonus != 0) {
            loadItems();
        }
        if (playerMode == 1) {
            enemies[0].setTimer(-100);
        }
        return true;
    }

    /**
     * Camera setup depends on the start mode: a custom load uses two points from the level row, a
     * saved slot restores the route and player, attack mode 0 uses a fixed start with four
     * weapons, and any other mode reads six floats from level row entries 2 to 7.
     */
    protected final boolean initCamera() {
        if (player == null) {
            player = new ShooterScreen();
        }
        if (customLoaded) {
            Vector3 pointA = new Vector3(levelData[0][cellIndex][2], levelData[0][cellIndex][3], levelData[0][cellIndex][4]);
            Vector3 pointB = new Vector3(levelData[0][cellIndex][5], levelData[0][cellIndex][6], levelData[0][cellIndex][7]);
            player.resetCamera(pointA, pointB);
        } else if (attackMode == 1 && flags[saveSlot]) {
            prepareRoute();
            loadPlayer();
            loadPlayer2();
        } else if (attackMode == 0) {
            float[] values = {-5.0F, 15.0F, -28.0F, 1.0F, 0.0F, 0.0F};
            player.loadLevel(values, levelData[9][0]);
            new Gun(0);
            player.addWeapon(1);
            player.addWeapon(7);
            player.addWeapon(13);
            player.addWeapon(28);
            player.selectWeapon(0);
        } else {
            float[] values = new float[6];
            for (int i = 0; i < 6; i++) {
                values[i] = levelData[0][cellIndex][i + 2];
            }
            player.loadLevel(values, levelData[9][0]);
            player.addWeapon(1);
            new Gun(0);
            player.addWeapon(13);
            player.selectWeapon(0);
        }
        player.camera.setFov(60.0F);
        player.camera.updateProjection();
        player.body.visible = true;
        // A leftover tilt of -3 or 2 is changed to 1 or -2 before it is applied as a pitch. The
        // tilt is then cleared so it is not applied twice.
        if (player.tiltState != 0) {
            if (player.tiltState == -3) {
                player.tiltState = 1;
            } else if (player.tiltState == 2) {
                player.tiltState = -2;
            }
            player.camera.getCamera().postRotate(player.tiltState, 1.0F, 0.0F, 0.0F);
            player.tiltState = 0;
        }
        player.camera.getCamera().postRotate(-player.rotationOffset, 1.0F, 0.0F, 0.0F);
        player.rotationOffset = 0.0F;
        player.setState((byte) 0, (byte) 1, (byte) 3, true);
        if (playerMode == 1 && attackMode != 0) {
            player.setState((byte) 6, (byte) 1, (byte) 0, true);
        }
        // The camera must be in the scene before it becomes the active camera.
        attachToScene(player.camera);
        activeCamera = player.camera;
        scene.setActiveCamera(activeCamera.getCamera());
        missionFailed = false;
        player.weaponId = 0;
        player.shotTimer = 0;
        player.recoilTimer = 0;
        return true;
    }

    /**
     * The enemy pool of enemyCount units is created only once, while the active list is cleared
     * each time. The boss exists only in attack modes other than 0 when player mode is 2.
     */
    protected final boolean initSpawns() {
        if (enemies2 == null) {
            enemies2 = new EnemyUnit[enemyCount];
            for (int i = 0; i < enemyCount; i++) {
                enemies2[i] = new EnemyUnit();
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
            // The boss patrols four ground-plane waypoints from meshData[6], with y fixed at 0,
            // and starts at the first one.
            Vector3 pointA = new Vector3(meshData[6][0][0], 0.0F, meshData[6][0][1]);
            Vector3 pointB = new Vector3(meshData[6][1][0], 0.0F, meshData[6][1][1]);
            Vector3 pointC = new Vector3(meshData[6][2][0], 0.0F, meshData[6][2][1]);
            Vector3 pointD = new Vector3(meshData[6][3][0], 0.0F, meshData[6][3][1]);
            boss.setWaypoints(pointA, pointB, pointC, pointD);
            boss.setPosition(meshData[6][0][0], 0.0F, meshData[6][0][1]);
            boss.targetSlot = -1;
            // The level value is scaled by 10 and stored as a short.
            pickRange = (short) (levelData[0][cellIndex][15] * 10);
            return true;
        }
        return true;
    }

    protected final boolean spawnUnit(int slot) {
        // No spawn happens once the stage's unit budget is used up.
        if (remainingUnits <= 0) {
            return false;
        }
        dirty3 = false;
        // Once spawnedCount reaches slotLimit (3), only unit types whose levelData[1][type][1] is
        // 1 are spawned. If none of those have units left, dirty3 stays false and the method
        // returns false with no spawn.
        if (spawnedCount >= slotLimit) {
            for (int j = 0; j < spawnCounts.length / 2; j++) {
                // spawnCounts is laid out as (type, count) pairs: even indexes hold a unit type id
                // and odd indexes hold how many of that type remain.
                if (levelData[1][spawnCounts[j << 1]][1] == 1 && spawnCounts[(j << 1) + 1] > 0) {
                    enemies2[slot].spawn(spawnCounts[j << 1], player);
                    spawnCounts[(j << 1) + 1]--;
                    dirty3 = true;
                    break;
                }
            }
        } else {
            // Pick a random pair index below spawnCounts.length / 2; if that type has no units
            // left, the loop below walks forward with wraparound to the next type that still has a
            // count.
            int index = pickRandom(spawnCounts.length / 2);
            if (spawnCounts[(index << 1) + 1] > 0) {
                enemies2[slot].spawn(spawnCounts[index << 1], player);
                spawnCounts[(index << 1) + 1]--;
                dirty3 = true;
            } else {
                // This loop ends only because remainingUnits > 0 was checked on entry and
                // totalWeight equals the sum of all pair counts, so some pair still has a positive
                // count. If remainingUnits and spawnCounts get out of step, this spins forever.
                while (spawnCounts[(index << 1) + 1] <= 0) {
                    if (++index >= spawnCounts.length / 2) {
                        index = 0;
                    }
                }
                enemies2[slot].spawn(spawnCounts[index << 1], player);
                spawnCounts[(index << 1) + 1]--;
                dirty3 = true;
            }
        }
        if (!dirty3) {
            return false;
        }
        // Units of category 2 and above start at the origin with no target slot. Lower categories
        // take a spawn point chosen from a range in the level row.
        if (enemies2[slot].category >= 2) {
            enemies2[slot].targetSlot = -1;
            enemies2[slot].setPosition(0.0F, 0.0F, 0.0F);
        } else {
            // The spawn point index is base levelData[..][14] plus a random offset below
            // levelData[..][13]. For example, a base of 4 and a span of 3 picks points 4, 5 or 6
            // in meshData[3]. meshData[4] is indexed the same way.
            int spawnIndex = levelData[0][cellIndex][14] + pickRandom(levelData[0][cellIndex][13]);
            enemies2[slot].setPosition(meshData[3][spawnIndex][0], 0.0F, meshData[3][spawnIndex][1]);
            if (playerMode != 1) {
                enemies2[slot].targetSlot = meshData[4][spawnIndex][0];
            } else {
                enemies2[slot].targetSlot = -1;
            }
        }
        enemies2[slot].reset();
        remainingUnits--;
        // The score is levelData[..][11] plus a random value below levelData[..][12] when that
        // span is nonzero. For example, 100 plus a span of 50 gives 100 to 149.
        if (levelData[0][cellIndex][12] == 0) {
            score = levelData[0][cellIndex][11];
        } else {
            score = pickRandom(levelData[0][cellIndex][12]) + levelData[0][cellIndex][11];
        }
        eventCounter++;
        // Only categories 0, 2, 3 and 4 count toward slotLimit, so category 1 and categories above
        // 4 never trigger the restricted-spawn branch.
        if (enemies2[slot].category == 0 || enemies2[slot].category == 2 || enemies2[slot].category == 3 || enemies2[slot].category == 4) {
            spawnedCount++;
        }
        return true;
    }

}

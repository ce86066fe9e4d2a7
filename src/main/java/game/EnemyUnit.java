package game;

import java.util.Vector;

import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.RayIntersection;
import javax.microedition.m3g.Texture2D;

import unnamed.Assets;
import unnamed.ImageCache;
import unnamed.ModelRenderer;
import unnamed.ProgressBar;
import unnamed.Vector3;

/**
 * Represents a single enemy unit including movement AI, combat interactions,
 * rendering and lifecycle management. The class mostly serves as a data
 * container and controller for the battle scenes.
 */
public final class EnemyUnit extends Character {
    /**
     * Shared by every unit and fetched by the first constructor call; endTurn and takeDamage use
     * it to reach the "world" HUD children st6, st7 and gu6.
     */
    private static ImageCache imageCache;
    /**
     * Upper end of the distance band tested by behaviour condition 2; the test is strict, so a
     * unit at exactly this distance fails it.
     */
    private static short attackRange = 160; // radius 160
    /**
     * Lower end of that band, and also the closeness limit for the subtype 1 patrol trigger, case
     * 19, state 5 and the flashing branch of state 6.
     */
    private static short minRange = 60; // radius 60

    /**
     * takeDamage copies this into hitCooldown, and updateAi lowers hitCooldown once per update, so
     * behaviour condition 1 (recently hit) holds for roughly ten updates after each hit.
     */
    private static short cooldownFrames = 10; // hit cooldown frames

    /**
     * Filled by GameScreen.scene.pick in updateWallSegments; spawn creates it only for category 2
     * and above.
     */
    private RayIntersection rayHit; // cached ray intersection answer
    private static int instanceCount = 0; // number of created units
    private int serial; // unique id
    protected int unitType; // index into Assets.dataTables
    protected boolean alive; // true if active in world
    /**
     * takeDamage places hit effects at the owner's groundPosition moved by -(hitDistance - 5)
     * along camera.direction, and skips the primary effect position when this is negative.
     */
    protected float hitDistance; // distance along the aim to the unit, -1 when missed
    /**
     * One-shot latch so the damaged model parts are switched only the first time health falls
     * under 40 percent.
     */
    private boolean damageApplied; // whether the damaged look was applied
    /**
     * Runs from 0 to 16 during sidesteps in moveToward and is reset to -1 and then incremented
     * back to 0.
     */
    private int sidestepCount = 0; // step counter for strafing
    /**
     * Row of GameScreen.meshData[1] that moveToward is walking toward when the unit and player are
     * in different cells.
     */
    private int targetIndex; // index of the current path node
    protected byte category; // enemy class id
    protected byte subtype; // enemy subtype
    protected byte phase; // multi stage phase
    private boolean ranged; // ranged capable
    private boolean armed; // has melee weapon
    private int actionTimer; // countdown before removal after death
    /**
     * Index into GameScreen.targets, or -1 when the unit holds no slot; endTurn and the slot
     * branches release it.
     */
    protected int targetSlot; // slot in GameScreen.targets
    /**
     * Refreshed at the start of each unstaggered updateAi and again after patrol moves in case 20;
     * every range test in the behaviour and attack code reads this cached value.
     */
    private float distanceToPlayer; // cached distance
    /**
     * Counts the extra passes of sequence 26; state 12 clears it, and case 26 rewinds to frame 64
     * while it is under 2, giving three wall casts.
     */
    private int attackCounter; // projectile count for special
    /**
     * Cleared by spawn and spawnOil; only the summon code in case 25 sets it.
     */
    private boolean uncounted; // excluded from the kill count
    /**
     * A fresh draw is taken at the first behaviour row and whenever column 1 changes from the
     * previous row; failed rows of the current state subtract their weight from it.
     */
    private int roll; // random roll for AI
    private boolean moving; // runs behaviour decisions
    /**
     * Rows read as {from state, condition kind, next state, weight}; spawn picks the table by
     * unitType and takeDamage swaps it when a boss changes phase.
     */
    private short[][] behaviorTable; // parsed AI table
    /**
     * Counts updates while moving; a decision is only tried once it reaches idleLimit, unless
     * pendingTransition forces one.
     */
    private short idleTicks; // inactivity timer
    /**
     * reset sets this to 10 for categories below 5.
     */
    private short idleLimit; // threshold for next action
    /**
     * Set when a sequence or transformation finishes; it skips both the idleLimit wait and the
     * busy-animState checks for one decision.
     */
    private boolean pendingTransition; // flag to choose new state
    /**
     * Behaviour state matched against column 0 of behaviorTable; kept apart from animState, which
     * is the playing sequence.
     */
    private byte state; // current ai state
    /**
     * Lets a chosen state be undone when its start condition fails, as states 1, 2, 4, 5 and 6 do.
     */
    private byte previousState; // previous state for undo
    /**
     * Shield points for subtype 5: while animState is 6, non-forced damage drains this instead of
     * the health values, and state 5 needs it above zero.
     */
    private int extraHealth; // extra hit points for subtype 5
    protected int lastTarget;
    /**
     * Counts down from 15 while blocked by another unit; at 0 a new sidestep side is rolled.
     */
    private int waitTimer; // waiting frames before move
    /**
     * 0 tries sidestep kind 3 before kind 2, 1 tries kind 2 before kind 3.
     */
    private int sidestepSide; // alternate move dir
    private boolean secondaryKill; // killed through the secondary health value
    /**
     * While set, updateAi runs only the phase branch, and takeDamage ignores non-forced hits
     * unless the unit is stunned.
     */
    private boolean transforming; // phase transformation active
    private int animCounter; // general animation counter
    /**
     * True while staggerTimer is above 1; a stunned unit gets no hit reaction or push-back in
     * takeDamage.
     */
    private boolean stunned; // delayed hit stun
    protected boolean dead; // death flag
    /**
     * Extra loops of sequence 8 before sequence 14 starts; takeDamage and strike roll it with
     * randomInt(30).
     */
    private int pauseTimer; // pause duration
    /**
     * Selects which stat updateAi credits at death: 0 a weapon-type stat, 1 stat 40.
     */
    private byte hitKind; // type of last hit
    private byte hitCooldown; // frames between hits
    /**
     * Keeps the subtype 4 part-break effect in takeDamage to a single play per spawn.
     */
    private boolean hitEffectPlayed = false; // one-time effect
    /**
     * Set from a weapon effect in takeDamage; while positive, updateAi returns early, so the frame
     * does not advance either.
     */
    protected int staggerTimer; // knockback duration
    /**
     * Null when hitDistance is negative or the owner has no groundPosition; effects spawned with
     * it then get a null position.
     */
    private Vector3 effectPos; // impact location
    /**
     * Gates behaviour state 9; only unitType 23 gets a nonzero reload of 100.
     */
    private int skillCooldown; // boss skill cooldown
    private int reward; // reward value
    /**
     * reset sets it to 100 and takeDamage to 0; stepState adds 2 per step while dying, so a full
     * climb from 0 takes 50 steps before reset runs.
     */
    protected int deathTimer; // respawn progress, reset at 100
    protected boolean dying; // respawn countdown running
    protected ModelRenderer oilSprite; // oil slick overlay
    /**
     * stepState case 11 sets this to -300, giving 300 steps of wait before the overlay starts its
     * 0 to 3 bob cycle.
     */
    protected int deathPhase; // bobbing phase of the oil overlay
    /**
     * Patrol loop A to B to C to D and back to A, advanced by chooseNextWaypoint.
     */
    private Vector3 waypointA, waypointB, waypointC, waypointD;
    private Vector3 targetPoint; // path target
    /**
     * Copy of the player's ground position taken when a boss skill starts; addWallSegment uses it
     * as the far end of each wall.
     */
    private Vector3 destination; // scratch position
    private ShooterScreen owner;
    /**
     * Pool for the minions summoned in case 25; spawn also gives these types texture variant 0
     * unless type 15 appears with bonus 6.
     */
    private static final short[] meleeTypes = new short[] {
        15, 16, 19, 20
    }; // melee enemy ids
    /**
     * Shared index into flashColors and flashAlphas, stepped once per update and wrapped from 9
     * back to 0.
     */
    private int flashIndex;
    /**
     * Ten tint colours paired by index with flashAlphas; both arrays must stay the same length
     * because updateAi bounds the index by flashAlphas only.
     */
    private static final int[] flashColors = new int[] {
        0xFD5EDA, 0xFF41D9, 0xCC41FF, 0x9641FF, 0x6E41FF,
        0x5C41FF, 0x6E41FF, 0x9641FF, 0xCC41FF, 0xFF41D9
    };
    private static final float[] flashAlphas = new float[] {
        0.8F, 0.7F, 0.6F, 0.5F, 0.4F,
        0.3F, 0.4F, 0.5F, 0.6F, 0.7F
    };
    /**
     * Turned on when sequence 25 ends; it stays on while any alive category 1 unit exists, blocks
     * attacks and skills, and makes takeDamage only spawn a deflect effect.
     */
    protected boolean flashing;
    /**
     * Each element is a float[4] {startX, startZ, endX, endZ}; the start moves toward the end
     * every update.
     */
    private Vector wallSegments;

    /**
     * Returns the behaviour state, not animState.
     */
    public final byte getState() { return state; }

    public EnemyUnit() {
        // serial is the creation order; isPathClear relies on it matching the unit's index in
        // enemyUnits.
        serial = instanceCount++;
        // Every unit owns its own renderer; spawn only swaps the model shown in it.
        animator = new ModelRenderer();
        if (imageCache == null)
            imageCache = ImageCache.getInstance();
    }

    /**
     * Drops the oil overlay that spawnOil creates for categories other than 6 before the shared
     * release in Character.
     */
    public final void release() {
        if (oilSprite != null) {
            oilSprite.onRelease();
            oilSprite = null;
        }
        super.release();
    }

    // Reset enemy state when respawned
    /**
     * Resets this enemy to a freshly spawned state.
     *
     * The method initializes most status flags and positions. The routine is
     * typically called before reusing a pooled object.
     */
    public final void reset() {
        // Death countdown: in case 11 or 18 the drop roll runs at the first sequence end (value
        // 10) and endTurn at the eleventh (value 0).
        actionTimer = 10;
        animator.visible = true;
        alive = true;
        // Category 6 begins in animState 1, the homing flight driven by stepState.
        if (category == 6) {
            animState = 1;
        } else if (category == 5) {
            // Category 5 starts a full respawn climb and hides its overlay; it needs the oilSprite
            // created by spawnOil.
            deathTimer = 100;
            dying = false;
            dead = false;
            animState = 0;
            oilSprite.visible = false;
            deathPhase = 0;
        } else if (category < 5) {
            // cellIndex still holds the cell from the last setPosition, so a unit placed outside
            // the lanes starts by walking in.
            if (cellIndex < 0)
                retreat();
            else
                setSequence((byte) 0, (byte) 1, (byte) 3, true);
            // Per-spawn AI timers and flags are cleared only for categories below 5.
            idleLimit = 10;
            staggerTimer = 0;
            hitEffectPlayed = false;
            transforming = false;
            stunned = false;
            // cellIndex is refreshed after the opening sequence is chosen; only a unit inside a
            // lane starts taking behaviour decisions.
            cellIndex = findCellIndex();
            if (cellIndex >= 0) {
                moving = true;
            } else {
                moving = false;
            }
        }

        // Cleared for every category, including 5 and 6.
        dead = false;
    }

    // Disable enemy when the turn ends
    /**
     * Deactivates the enemy at the end of a turn or when it dies.
     */
    public final void endTurn() {
        // Undoes the 1.35 phase 2 scale and the transformation flicker, so a reused unit starts at
        // normal size.
        animator.scale.set(1.0F, 1.0F, 1.0F);
        animator.updateTransform();
        animator.visible = false;
        alive = false;
        if (category < 5) {
            moving = false;
            // The spawn and score bookkeeping below is skipped entirely while GameFlow is in state
            // 8.
            if (GameFlow.getInstance().getState() != 8) {
                // An empty spawn delay is refilled from the current cell's row: column 11, plus an
                // optional random part.
                if (GameScreen.spawnDelay <= 0) {
                    // Only refilled when it has run out, so a pending delay is never lengthened by
                    // a death.
                    if (Assets.dataTables[0][GameScreen.cellIndex][12] == 0) {
                        GameScreen.spawnDelay =
                        Assets.dataTables[0][GameScreen.cellIndex]
                        [11];
                    } else {
                        GameScreen.spawnDelay =
                        Assets.randomInt(Assets.dataTables[0]
                        [GameScreen.cellIndex][12]) +
                        Assets.dataTables[0][GameScreen.cellIndex]
                        [11];
                    }
                }
                // Slot release is guarded against a missing array, -1 or an out-of-range index.
                if (GameScreen.targets != null && targetSlot >= 0 &&
                        targetSlot < GameScreen.targets.length &&
                        GameScreen.targets[targetSlot] != null) {
                    GameScreen.targets[targetSlot].occupied = false;
                    targetSlot = -1;
                }
                // Undoes the increment made per summoned minion, never going below zero.
                if (GameScreen.eventCounter > 0)
                    GameScreen.eventCounter--;

                // Category 1 units are not counted in spawnedCount, so they are not subtracted
                // here.
                if (category == 0 || category == 2 || category == 3 ||
                        category == 4) {
                    if (GameScreen.spawnedCount > 0) {
                        GameScreen.spawnedCount--;
                    }
                }

                // When a boss-category unit ends in GameFlow state 10 (and bonus is not 5), every
                // other live unit gets a forced 99999 hit of strength 5, remaining units are moved
                // into prevScore, and the counters and st7 text go to zero.
                if (category >= 2) {
                    if (GameScreen.bonus != 5 &&
                            GameFlow.getInstance().getState() == 10) {
                        // 99999 is the forced-kill value that takeDamage lets past its dead,
                        // transforming and animState 8 guards.
                        for (int i = 0; i < GameScreen.enemyCount; i++) {
                            if (GameScreen.enemyUnits[i].alive &&
                                    !GameScreen.enemyUnits[i].dead)
                                GameScreen.enemyUnits[i]
                                    .takeDamage(99999, false, (byte)5, (byte)2);
                        }
                        GameScreen.prevScore += GameScreen.remainingUnits;
                        GameScreen.totalUnits = 0;
                        GameScreen.remainingUnits = 0;
                        imageCache.getChild("world")
                            .getChild("st7")
                            .setGlyphText(27, "0", 8, 13);
                    }
                }
            }
            // Drops any walls still flying so they stop hurting the player after the unit is gone.
            if (wallSegments != null) {
                wallSegments.removeAllElements();
                wallSegments = null;
            }
        }
    }

    /**
     * Lets outside code pause or resume the behaviour decisions of updateAi.
     */
    public final void setMoving(boolean moving) { this.moving = moving; }

    /**
     * Fills stats, model, textures and behaviour table from row unitType of dataTables[1]; it must
     * run before reset. Example for stat 0: column 5 of 20, column 6 of 70, bonus 2 and ammo 1
     * give 20 * (2 + 1 + 2) + 70 = 170.
     */
    public final boolean spawn(int unitType, ShooterScreen owner) {
        this.unitType = unitType;
        category = (byte) Assets.dataTables[1][this.unitType][1];
        subtype = (byte) Assets.dataTables[1][this.unitType][2];
        baseStats[0] = Assets.dataTables[1][this.unitType][5] *
                             (GameScreen.bonus + 1 + (GameScreen.ammo << 1)) +
                             Assets.dataTables[1][this.unitType][6];
        // Secondary maximum is column 7 percent of the primary one. The float division keeps the
        // fraction, so 170 at 30 percent gives 51.
        baseStats[1] =
            baseStats[0] * (Assets.dataTables[1][this.unitType][7] /
                                 100.0F);

        // The secondary value never starts below 10, so tiny percentages still need more than one
        // hit.
        if (baseStats[1] < 10.0F) baseStats[1] = 10.0F;

        // The extra 100 for subtype 4 is what takeDamage watches: once stats[1] falls 100 below
        // this maximum, the breakable part is removed.
        if (subtype == 4) baseStats[1] += 100.0F;

        baseStats[2] = Assets.dataTables[1][this.unitType][9];
        baseStats[3] = Assets.dataTables[1][this.unitType][10];
        // Stats 4 and 5 (the walk and sidestep steps used by moveToward) both come from column 8
        // in tenths, so 15 gives 1.5 per update.
        baseStats[4] = Assets.dataTables[1][this.unitType][8] / 10.0F;
        baseStats[5] = Assets.dataTables[1][this.unitType][8] / 10.0F;
        baseStats[6] = 0.0F;
        baseStats[7] = 0.0F;
        // Stat 8 is taken whole from column 14, and stat 9 in tenths from column 15; stat 9 is the
        // reach used in case 7 and the wall start offset.
        baseStats[8] = Assets.dataTables[1][this.unitType][14];
        baseStats[9] = Assets.dataTables[1][this.unitType][15] / 10.0F;
        baseStats[10] = 0.0F;
        baseStats[11] = Assets.dataTables[1][this.unitType][4];

        // ranged and armed pick the attack sequence in attack() and the damaged parts in
        // takeDamage, so they are rebuilt on every spawn.
        ranged = false;
        armed = false;

        // Only subtype 5 carries the 200-point shield.
        if (subtype == 5) {
            extraHealth = 200;
        } else {
            extraHealth = 0;
        }

        // All twelve base stats are filled before this call.
        resetStats();

        // Category 0 uses the mummy model with parts 4 to 6: column 3 value 0 keeps part 6 at
        // state 0, value 1 sets part 6 to state 1 and marks the unit ranged.
        if (category == 0) {
            animator.showModel("mummy", CompositingMode.REPLACE);
            if (Assets.dataTables[1][this.unitType][3] == 0) {
                animator.setState(4, (byte) 0);
                animator.setState(5, (byte) 0);
                animator.setState(6, (byte) 0);
            } else if (Assets.dataTables[1][this.unitType][3] == 1) {
                animator.setState(4, (byte) 0);
                animator.setState(5, (byte) 0);
                animator.setState(6, (byte) 1);
                ranged = true;
            }
            // The subtype 5 shield shows as part 4 state 1; takeDamage turns it back to 0 when
            // extraHealth runs out.
            if (subtype == 5) {
                animator.setState(4, (byte) 1);
                armed = true;
            }
            // Part 5 state 1 is the subtype 4 piece that takeDamage removes after the extra 100
            // secondary points are gone.
            if (subtype == 4) animator.setState(5, (byte) 1);

            // unitType 6 is drawn at 1.2 times size, and texture variant 2 is forced for it below.
            if (this.unitType == 6) animator.scale.set(1.2F, 1.2F, 1.2F);
        } else if (category == 1) {
            // Category 1 always counts as both armed and ranged, and subtypes 6 and 7 are drawn at
            // 1.5 times size.
            animator.showModel("bug", CompositingMode.REPLACE);
            armed = true;
            ranged = true;
            if (subtype == 6 || subtype == 7)
                animator.scale.set(1.5F, 1.5F, 1.5F);

        } else {
            // Every category from 2 up uses the boss model with alpha compositing, which the
            // flashing alpha in updateAi relies on.
            animator.showModel("boss", CompositingMode.ALPHA);
            armed = true;
        }

        // The variant is the texture suffix: categories above 3 use 1, categories 2 and 3 use 0,
        // and lower categories choose by unitType, falling back to randomInt(2).
        int variant;
        if (category > 3) {
            variant = 1;
        } else if (category >= 2) {
            variant = 0;
        } else {
            if (this.unitType == 17 || this.unitType == 18 ||
                    (this.unitType == 15 && GameScreen.bonus == 6)) {
                variant = 2;
            } else if (this.unitType == 15 || this.unitType == 16 ||
                           this.unitType == 19 || this.unitType == 20) {
                variant = 0;
            } else if (this.unitType == 21 || this.unitType == 22) {
                variant = 1;
            } else if (this.unitType == 6) {
                variant = 2;
            } else {
                variant = Assets.randomInt(2);
            }
        }

        // Mummies retexture four parts and bugs one; boss part 1 starts with REPLACE blending,
        // which flashing later swaps for BLEND.
        if (category == 0) {
            animator.setTexture(0, 0, "m_" + variant + "_r");
            animator.setTexture(1, 0, "m_" + variant + "_r");
            animator.setTexture(2, 0, "m_" + variant + "_r");
            animator.setTexture(3, 0, "m_" + variant + "_r");
        } else if (category == 1) {
            animator.setTexture(0, 0, "b_" + variant + "_r");
        } else {
            animator.setTexture(1, 0, "Bo_" + variant + "_r");
            animator.setTextureBlending(1, Texture2D.FUNC_REPLACE);
        }
        // Applied after all setState and setTexture calls so the changes above show together.
        animator.applyStates();

        // Frame tables are shared per model family: index 0 mummy, 1 bug, 2 boss.
        if (category == 0) {
            frameRanges = ModelRenderer.frameRanges[0];
        } else if (category == 1) {
            frameRanges = ModelRenderer.frameRanges[1];
        } else {
            frameRanges = ModelRenderer.frameRanges[2];
        }

        // Identity mapping: sequence n plays frame range n for all 27 sequences.
        sequences = new short[27][1];
        for (int i = 0; i < 27; i++) sequences[i][0] = (short) i;

        // Boss types 24 and 25 share table 23, and 26 uses table 24; they start in phase 0, and
        // takeDamage swaps tables on phase changes.
        if (this.unitType == 24) {
            behaviorTable = Assets.aiTable[23];
            phase = 0;
        } else if (this.unitType == 25) {
            behaviorTable = Assets.aiTable[23];
            phase = 0;
        } else if (this.unitType == 26) {
            behaviorTable = Assets.aiTable[24];
            phase = 0;
        } else {
            behaviorTable = Assets.aiTable[this.unitType];
        }

        // Lets the damaged-look switch in takeDamage happen again for this spawn.
        damageApplied = false;
        this.owner = owner;
        // Starting facing is -90 degrees about the y axis until the first setTarget turns the
        // unit.
        animator.node.setOrientation(-90.0F, 0.0F, 1.0F, 0.0F);
        lastTarget = -1;
        dead = false;
        uncounted = false;
        flashing = false;
        // No sequence is playing until reset or the AI picks one.
        animState = -1;
        if (this.unitType == 23)
            skillCooldown = 100;
        else
            skillCooldown = 0;

        // updateWallSegments passes this object to scene.pick.
        if (category >= 2)
            rayHit = new RayIntersection();

        return true;
    }

    /**
     * Makes a category 5 or 6 pickup object at (x, 0, z) with fixed stats; category 6 gets the
     * scroll model and no overlay, and others get the oil model plus a separate "repair" overlay
     * at the same spot.
     */
    public final boolean spawnOil(float x, float z, byte category,
                                  ShooterScreen owner) {
        if (category == 6)
            animator.showModel("oilscroll", CompositingMode.REPLACE);
        else {
            animator.showModel("oil", CompositingMode.REPLACE);
            oilSprite = new ModelRenderer();
            oilSprite.showModel("repair", CompositingMode.REPLACE);
            oilSprite.setPosition(x, 0.0F, z);
            oilSprite.updateTransform();
        }
        this.category = category;
        animator.setPosition(x, 0.0F, z);
        animator.updateTransform();
        // One point of primary and secondary value, so any non-guarded hit is enough; takeDamage
        // sends category 5 and up straight to animState 11 anyway.
        baseStats[0] = 1.0F;
        baseStats[1] = 1.0F;
        baseStats[2] = 30.0F;
        baseStats[3] = 0.0F;
        baseStats[4] = 1.0F;
        baseStats[5] = 1.0F;
        baseStats[6] = 0.0F;
        baseStats[7] = 0.0F;
        baseStats[8] = 25.0F;
        baseStats[9] = 4.0F;
        baseStats[10] = 12.0F;
        baseStats[11] = 0.0F;
        ranged = false;
        armed = false;
        extraHealth = 0;
        resetStats();
        lastTarget = -1;
        dead = false;
        uncounted = false;
        flashing = false;
        this.owner = owner;
        // Category 5 and 6 start at animState 0, which stepState leaves untouched until reset or a
        // hit changes it.
        animState = 0;
        // Category 6 is laid flat by rotating -90 degrees about the x axis.
        if (this.category == 6)
            animator.node.setOrientation(-90.0F, 1.0F, 0.0F, 0.0F);
        // Stays inactive until reset runs.
        alive = false;
        return true;
    }

    /**
     * Places the unit and recomputes cellIndex from the new position, which reset then reads to
     * decide between walking in and idling.
     */
    public final void setPosition(float x, float y, float z) {
        animator.setPosition(x, y, z);
        // Points Character's actor at this renderer so inherited movement code works on it.
        actor = animator;
        cellIndex = findCellIndex();
        animator.updateTransform();
    }

    /**
     * Stores the four patrol points by reference and starts heading for the second; callers must
     * set all four before any patrol runs.
     */
    public final void setWaypoints(Vector3 L1, Vector3 L2, Vector3 L3,
                                   Vector3 L4) {
        waypointA = L1;
        waypointB = L2;
        waypointC = L3;
        waypointD = L4;
        targetPoint = waypointB.copy();
    }

    /**
     * Updates artificial intelligence, movement and state transitions.
     *
     * This method advances the behaviour table state machine, performs
     * movement and applies combat logic before the animator frame is
     * stepped.
     */
    public final void updateAi() {
        // A dead unit keeps asking for its death sequence (18 after a lunge, 11 otherwise) and
        // then falls through, so the case 11/18 countdown below still runs.
        if (dead) {
            staggerTimer = 0;
            stunned = false;
            if (animState == 17)
                setSequence((byte) 18, (byte) 1, (byte) 2, true);
            else
                setSequence((byte) 11, (byte) 1, (byte) 2, true);

            moving = false;
        } else if (staggerTimer > 0) {
            if (staggerTimer <= 1)
                stunned = false;
            else
                stunned = true;
            staggerTimer--;
            return;
        }
        // Counted down before the behaviour decision so a skill can be chosen again as soon as it
        // reaches 0.
        if (skillCooldown > 0)
            skillCooldown--;

        // Cell and distance are refreshed before any case reads them.
        cellIndex = findCellIndex();
        updateDistance();

        // During a phase change only this block runs: phase 1 waits for sequence 22 to end, while
        // phase 2 also flickers scale, 1.0 on every fourth count and 1.2 on other even counts,
        // leaving odd counts unchanged.
        if (transforming) {
            switch (phase) {
                // The phase is done once animState is no longer 22; state 0 and a forced decision
                // follow.
                case 1:
                    if (animState != 22) {
                        transforming = false;
                        state = 0;
                        pendingTransition = true;
                    }
                    break;
                // After phase 2 the unit stays 1.35 times larger, and actor is reattached to the
                // renderer.
                case 2:
                    if (animState != 22) {
                        transforming = false;
                        animator.scale.set(1.35F, 1.35F, 1.35F);
                        // Stat 9 grows by the same factor to match the larger model.
                        stats[9] *= 1.35F;
                        state = 0;
                        actor = animator;
                        pendingTransition = true;
                    } else {
                        animCounter++;
                        if (animCounter % 4 == 0)
                            animator.scale.set(1.0F, 1.0F, 1.0F);
                        else if (animCounter % 2 == 0)
                            animator.scale.set(1.2F, 1.2F, 1.2F);
                    }
                    animator.updateTransform();
                    break;
            }
        } else {
        switch (animState) {
            // Idle: a unit outside the lanes that holds a slot walks back in, player mode 1
            // chases, and subtype 1 starts patrolling once the player is within minRange.
            case 0:
                state = 0;
                if (cellIndex < 0 && targetSlot >= 0) {
                    retreat();
                    break;
                }
                if (GameScreen.playerMode == 1) {
                    moveToward((byte) 1, getStat((byte) 4));
                } else {
                    if (subtype == 1 && distanceToPlayer <= minRange) {
                        chooseNextWaypoint();
                        state = 7;
                        setSequence((byte) 20, (byte) 1, (byte) 3, true);
                    }
                }
                break;

            // Plain chase at stat 4 per update.
            case 1:
                moveToward((byte) 1, getStat((byte) 4));
                break;

            // Attack sequences land one hit, on the fourth frame of the range: for a range
            // starting at frame 200 the hit comes when getFrame() returns 203.
            case 2:
            case 3:
            case 4:
                if (animator.getFrame() + 1 ==
                    frameRanges[sequences[animState][frameIndex]][0] + 4) {
                    // moveState doubles as the attack cooldown. It is taken from stat 3 and
                    // counted down once per update below.
                    moveState = (int) getStat((byte) 3);
                    fireAtTarget();
                }
                break;

            // Sequence 5 runs at double step and sequence 6 (the shield walk) at half step.
            case 5:
                moveToward((byte) 1, getStat((byte) 4) * 2.0F);
                break;

            case 6:
                moveToward((byte) 1, getStat((byte) 4) / 2.0F);
                break;

            // Walking the slot path: moveForward has no collision test, and the sequence loops
            // while the unit is still outside the lanes.
            case 7:
                animator.moveForward(getStat((byte) 4));
                cellIndex = findCellIndex();
                // A unit leaving through its slot hands the slot back once it is more than twice
                // base stat 9 from startPos.
                if (cellIndex >= 0 && !dead && targetSlot >= 0) {
                    float distance =
                        animator.position.subtract(GameScreen.targets[targetSlot]
                                                  .startPos)
                            .length();
                    if (distance > getBaseStat((byte) 9) * 2.0F) {
                        moving = true;
                        retreat();
                        GameScreen.targets[targetSlot].occupied = false;
                        targetSlot = -1;
                    }
                }
                // Keeps sequence 7 looping until the unit has entered a lane.
                if (isFrameEnd() && cellIndex < 0) {
                    frameIndex = 0;
                    animator.setFrame(
                        frameRanges[sequences[animState][frameIndex]][0]);
                }
                break;

            // Hit-stun loop: at each end of sequence 8 pauseTimer drops by one, and at 0 sequence
            // 14 takes over.
            case 8:
                if (isFrameEnd()) {
                    if (pauseTimer > 0)
                        pauseTimer--;
                    else
                        setSequence((byte) 14, (byte) 1, (byte) 0, true);
                }
                break;

            // Light and heavy hit reactions hand back to the chase state and walk.
            case 9:
            case 10:
                if (isFrameEnd()) {
                    state = 1;
                    setSequence((byte) 1, (byte) 1, (byte) 3, true);
                }
                break;

            // Death sequences: the drop roll runs at the first sequence end, and endTurn plus
            // scoring at the eleventh, once actionTimer has counted from 10 to 0.
            case 11:
            case 18:
                if (moving)
                    moving = false;

                if (isFrameEnd()) {
                    // The break skips the decrement, so actionTimer stays at 0 after endTurn.
                    if (actionTimer == 0) {
                        endTurn();

                        if (secondaryKill) {
                            // Secondary-value kills count toward nextScore and primary ones toward
                            // prevScore. Summoned minions have uncounted set and score nothing.
                            if (!uncounted)
                                GameScreen.nextScore++;
                            if (GameScreen.attackMode == 1) {
                                owner.secondaryKills++;
                                GameScreen.incrementStat((byte) 5);
                            }
                        } else {
                            if (!uncounted)
                                GameScreen.prevScore++;
                            if (owner.secondaryKills > 0) {
                                GameScreen.recordDistance(owner.secondaryKills);
                                owner.secondaryKills = 0;
                            }
                        }
                        if (GameScreen.attackMode == 1) {
                            if (hitKind == 0)
                                GameScreen.incrementStat(
                                    (byte) (8 + owner.currentWeapon.typeId));
                            else if (hitKind == 1)
                                GameScreen.incrementStat((byte) 40);
                            GameScreen.incrementStat((byte) 4);
                        }
                        break;
                    }
                    // Drops happen only with attackMode not 0, inside a lane and with units
                    // remaining. With column 12 of 10 and column 13 of 5, a roll of 7 uses item
                    // slots 0 to 4, 13 uses slots 5 to 9, and 40 drops nothing.
                    if (actionTimer >= 10) {
                        if (GameScreen.attackMode != 0 && cellIndex >= 0 &&
                                GameScreen.remainingUnits != 0) {
                            byte slot = -1;

                            int dropRoll = Assets.randomInt(100);
                            if (dropRoll <=
                                Assets.dataTables[1][unitType][12]) {
                                // Row unitType of dataTables[15] holds five thresholds; the first
                                // one the second roll does not exceed picks the item, and when
                                // none match no item drops.
                                int dropCheck = Assets.randomInt(100);
                                for (byte k = 0; k < 5; k++) {
                                    if (dropCheck <=
                                        Assets.dataTables[15][unitType][k]) {
                                        slot = k;
                                        break;
                                    }
                                }
                            } else if (dropRoll <=
                                       Assets.dataTables[1][unitType][13] +
                                           Assets.dataTables[1][unitType][12]) {
                                int dropCheck = Assets.randomInt(100);
                                for (byte k = 0; k < 5; k++) {
                                    if (dropCheck <=
                                        Assets.dataTables[15][unitType][k]) {
                                        slot = (byte) (k + 5);
                                        break;
                                    }
                                }
                            }

                            if (slot != -1) {
                                // The item model and its argument triple are added at the same
                                // time so GameScreen.effects and pendingArgs grow together.
                                int[] drop = new int[] {slot, 200, 1};

                                ModelRenderer dropModel = new ModelRenderer();
                                dropModel.showModel("item", CompositingMode.ALPHA);
                                dropModel.setTexture(0, 0, "item" + slot);
                                dropModel.applyStates();
                                dropModel.setPosition(animator.position.x, 0.0F,
                                                      animator.position.z);
                                GameScreen.effects.addElement(dropModel);
                                GameScreen.pendingArgs.addElement(drop);
                            }
                        }
                    }
                    actionTimer--;
                }
                break;

            // Shield raise: when it ends, the unit goes into state 5 and the half-speed shield
            // walk of sequence 6.
            case 12:
                if (isFrameEnd()) {
                    state = 5;
                    setSequence((byte) 6, (byte) 1, (byte) 3, true);
                }
                break;

            // Sequences 13, 14 and 15 all finish back at idle.
            case 13:
                if (isFrameEnd()) {
                    setSequence((byte) 0, (byte) 1, (byte) 0, true);
                }
                break;

            case 14:
                if (isFrameEnd()) {
                    setSequence((byte) 0, (byte) 1, (byte) 0, true);
                }
                break;

            case 15:
                if (isFrameEnd()) {
                    setSequence((byte) 0, (byte) 1, (byte) 0, true);
                }
                break;
            // Sequence 16 ends in the chase state and walk.
            case 16:
                if (isFrameEnd()) {
                    state = 1;
                    setSequence((byte) 1, (byte) 1, (byte) 3, true);
                }
                break;

            // Lunge: category 1 slides 1.2 toward the player on every frame; others move by a
            // distance set for each frame from 302 to 310, re-aim only on 302, and strike on 306
            // and 307. A forced decision follows the end.
            case 17:
                if (!isFrameEnd()) {
                    if (category == 1) {
                        animator.setTarget(owner.groundPosition);
                        if (tryMove((byte) 1, 1.2F)) {
                            if (isPathClear())
                                animator.moveBy(moveDistance, moveDirection);
                        }
                    } else if (animator.getFrame() == 302) {
                        animator.setTarget(owner.groundPosition);
                        if (tryMove((byte) 1, 7.8F)) {
                            if (isPathClear()) {
                                animator.moveBy(moveDistance, moveDirection);
                            }
                        }
                    } else if (animator.getFrame() == 303) {
                        if (tryMove((byte) 1, 8.8F)) {
                            if (isPathClear())
                                animator.moveBy(moveDistance, moveDirection);
                        }
                    } else if (animator.getFrame() == 304) {
                        if (tryMove((byte) 1, 7.0F)) {
                            if (isPathClear()) {
                                animator.moveBy(moveDistance, moveDirection);
                            }
                        }
                    } else if (animator.getFrame() == 305) {
                        if (tryMove((byte) 1, 4.0F)) {
                            if (isPathClear()) {
                                animator.moveBy(moveDistance, moveDirection);
                            }
                        }
                    } else if (animator.getFrame() == 306) {
                        if (tryMove((byte) 1, 6.0F)) {
                            if (isPathClear()) {
                                animator.moveBy(moveDistance, moveDirection);
                            }
                        }
                        // Two hit checks on consecutive frames; fireAtTarget applies its own range
                        // test each time.
                        fireAtTarget();
                    } else if (animator.getFrame() == 307) {
                        if (tryMove((byte) 1, 1.6F)) {
                            if (isPathClear()) {
                                animator.moveBy(moveDistance, moveDirection);
                            }
                        }
                        fireAtTarget();
                    } else if (animator.getFrame() == 308) {
                        if (tryMove((byte) 1, 0.3F)) {
                            if (isPathClear()) {
                                animator.moveBy(moveDistance, moveDirection);
                            }
                        }
                    } else if (animator.getFrame() == 309) {
                        if (tryMove((byte) 1, 0.3F)) {
                            if (isPathClear()) {
                                animator.moveBy(moveDistance, moveDirection);
                            }
                        }
                    } else if (animator.getFrame() == 310) {
                        if (tryMove((byte) 1, 0.3F)) {
                            if (isPathClear()) {
                                animator.moveBy(moveDistance, moveDirection);
                            }
                        }
                    }
                } else {
                    pendingTransition = true;
                }
                break;

            // Chase walk: units below category 2 that get within minRange switch back to the plain
            // walk and state 1.
            case 19:
                moveToward((byte) 1, getStat((byte) 4));
                if (category < 2 && distanceToPlayer <= minRange) {
                    retreat();
                }
                break;

            // Patrol: within one double step the unit snaps onto targetPoint, otherwise it steps
            // toward it; arriving at the end of the sequence returns it to idle.
            case 20:
                if (animator.position.subtract(targetPoint).length() <=
                        getStat((byte) 4) * 2.0F) {
                    animator.position = targetPoint.copy();
                    animator.updateTransform();
                } else {
                    animator.setTarget(targetPoint);
                    animator.moveForward(getStat((byte) 4) * 2.0F);
                }
                if (animator.position.isNear(targetPoint) && isFrameEnd()) {
                    setSequence((byte) 0, (byte) 1, (byte) 0, true);
                }
                // The distance is refreshed after the move because the decision later in this
                // update reads it.
                updateDistance();
                break;

            // Move kind 0 instead of 1, and moveToward treats animState 21 as allowed to press in
            // closer than stat 8.
            case 21:
                moveToward((byte) 0, getStat((byte) 4));
                break;

            // Dash: large steps on frames 111 to 114 with a hit check on each, then a forced
            // decision; takeDamage ignores hits before frame 111.
            case 23:
                if (animator.getFrame() == 111) {
                    if (tryMove((byte) 1, 20.0F)) {
                        if (isPathClear())
                            animator.moveBy(moveDistance, moveDirection);
                    }
                    fireAtTarget();
                } else if (animator.getFrame() == 112) {
                    if (tryMove((byte) 1, 30.0F)) {
                        if (isPathClear())
                            animator.moveBy(moveDistance, moveDirection);
                    }
                    fireAtTarget();
                } else if (animator.getFrame() == 113) {
                    if (tryMove((byte) 1, 30.0F)) {
                        if (isPathClear())
                            animator.moveBy(moveDistance, moveDirection);
                    }
                    fireAtTarget();
                } else if (animator.getFrame() == 114) {
                    if (tryMove((byte) 1, 5.0F)) {
                        if (isPathClear())
                            animator.moveBy(moveDistance, moveDirection);
                    }
                    fireAtTarget();
                } else if (isFrameEnd()) {
                    pendingTransition = true;
                }
                break;

            // Wall cast: effect 6 on frame 66, and on frame 80 a wall starts stat 9 ahead of the
            // unit and heads for destination.
            case 24:
                if (animator.getFrame() == 66) {
                    EffectManager.spawnEffect((byte) 6, animator.position,
                                              animator.direction);
                } else if (animator.getFrame() == 80) {
                    addWallSegment(animator.position.add(
                        animator.direction.scale(getBaseStat((byte) 9))), destination);
                } else {
                    if (isFrameEnd()) {
                        pendingTransition = true;
                    }
                }
                break;

            case 25:
                // Summon on frame 140; when the sequence ends, the unit starts flashing with alpha
                // 0.8 and BLEND texturing.
                if (animator.getFrame() == 140) {
                    // Summons 3 plus randomInt(3) melee minions into dead slots of enemyUnits; fewer
                    // appear when fewer slots are free.
                    int count = 3 + Assets.randomInt(3);

                    // Dead slots are reused in array order, each summoned minion bumping
                    // eventCounter, which endTurn later lowers.
                    for (int i = 0; i < GameScreen.enemyCount; i++) {
                        if (!GameScreen.enemyUnits[i].alive) {
                            GameScreen.enemyUnits[i].spawn(meleeTypes[
                                Assets.randomInt(meleeTypes.length)], owner);
                            // spawn clears uncounted, so it is set afterwards; these minions
                            // never add to the kill counts.
                            GameScreen.enemyUnits[i].uncounted = true;
                            GameScreen.enemyUnits[i].targetSlot = -1;
                            GameScreen.enemyUnits[i].setPosition(
                                animator.position.x + Assets.randomThirty(30), 0.0F,
                                animator.position.z + Assets.randomThirty(30));
                            GameScreen.enemyUnits[i].reset();
                            GameScreen.eventCounter++;
                            if (--count <= 0)
                                break;
                        }
                    }
                } else {
                    if (isFrameEnd()) {
                        flashing = true;
                        animator.node.setAlphaFactor(0.8F);
                        animator.setTextureBlending(1, Texture2D.FUNC_BLEND);
                    }
                }
                break;

            // Wall cast repeated: frame 90 rewinds to 64 and re-aims at the player while
            // attackCounter is under 2, so walls leave on frame 80 three times.
            case 26:
                if (animator.getFrame() == 80) {
                    addWallSegment(animator.position.add(
                        animator.direction.scale(getBaseStat((byte) 9))), destination);
                } else if (animator.getFrame() == 90 && attackCounter < 2) {
                    animator.setFrame(64);
                    destination = owner.groundPosition.copy();
                    attackCounter++;
                } else {
                    if (isFrameEnd()) {
                        pendingTransition = true;
                    }
                }
                // Checked apart from the chain above, so the cast effect also plays on each
                // rewound pass.
                if (animator.getFrame() == 66) {
                    EffectManager.spawnEffect((byte) 6, animator.position,
                                              animator.direction);
                }
                break;
        }
        // moveState is the attack cooldown set in cases 2 to 4; moveToward attacks only once it is
        // 0 or less.
        if (moveState > 0)
            moveState--;

        // Once the current sequence ends on a dead unit, the death sequence takes over and
        // decisions stop.
        if (isFrameEnd() && dead) {
            if (animState == 17)
                setSequence((byte) 18, (byte) 1, (byte) 2, true);
            else
                setSequence((byte) 11, (byte) 1, (byte) 2, true);
            moving = false;
        }

        // Decisions wait for idleLimit updates and are blocked while animState is 2 to 4, 7 to 18
        // or 22 to 26, unless pendingTransition forces one.
        if (moving) {
            idleTicks++;
            boolean canTransition;
            if (!pendingTransition) {
                if (idleTicks < idleLimit) {
                    canTransition = false;
                } else if (animState >= 2 && animState <= 4) {
                    canTransition = false;
                } else if (animState >= 7 && animState <= 18) {
                    canTransition = false;
                } else if (animState >= 22 && animState < 27) {
                    canTransition = false;
                } else {
                    canTransition = true;
                }
            } else {
                canTransition = true;
            }

            if (canTransition) {
                idleTicks = 0;
                pendingTransition = false;

                // Choose next state based on behaviour table
                for (int i = 0; i < behaviorTable.length; i++) {
                    if (behaviorTable[i][0] == state) {
                        if (i == 0 ||
                            behaviorTable[i][1] != behaviorTable[i - 1][1]) {
                            roll = Assets.randomInt(100);
                        }
                        boolean condition;
                        // Condition kinds: 0 chance only, 1 chance and recently hit, 2 chance and
                        // inside the open band between minRange and attackRange, 3 chance and
                        // within the owner's stat 8; any other kind never passes.
                        switch (behaviorTable[i][1]) {
                            case 0:
                                condition =
                                    isBelowLimit(behaviorTable[i][3]);
                                break;
                            case 1:
                                condition =
                                    isBelowLimit(behaviorTable[i][3]) &&
                                    hitCooldown > 0;
                                break;
                            case 2:
                                condition =
                                    isBelowLimit(behaviorTable[i][3]) &&
                                    distanceToPlayer > minRange &&
                                    distanceToPlayer < attackRange;
                                break;
                            case 3:
                                condition =
                                    isBelowLimit(behaviorTable[i][3]) &&
                                    distanceToPlayer <=
                                        owner.getStat((byte) 8);
                                break;
                            default:
                                condition = false;
                                break;
                        }
                        // On success the old state is kept so the start checks below can return to
                        // it.
                        if (condition) {
                            previousState = state;
                            state = (byte) behaviorTable[i][2];
                            switch (state) {
                                case 0:
                                    setSequence((byte) 0, (byte) 1,
                                                (byte) 3, true);
                                    break;

                                // Chase only starts while the player is beyond the owner's stat 8;
                                // subtype 2 uses the double-speed sequence 5.
                                case 1:
                                    if (distanceToPlayer >
                                        owner.getStat((byte) 8)) {
                                        if (subtype == 2) {
                                            setSequence((byte) 5,
                                                        (byte) 1,
                                                        (byte) 3, true);
                                        } else {
                                            setSequence((byte) 1,
                                                        (byte) 1,
                                                        (byte) 3, true);
                                        }
                                    } else {
                                        state = previousState;
                                    }
                                    break;

                                // A lunge needs the unit and the player in the same cell.
                                case 2:
                                    if (cellIndex == owner.cellIndex) {
                                        setSequence((byte) 17, (byte) 1,
                                                    (byte) 0, true);
                                    } else {
                                        state = previousState;
                                    }
                                    break;

                                case 3:
                                    if (!flashing)
                                        attack();
                                    break;

                                case 4:
                                    if (distanceToPlayer >
                                        owner.getStat((byte) 8)) {
                                        setSequence((byte) 5, (byte) 1,
                                                    (byte) 3, true);
                                    } else {
                                        state = previousState;
                                    }
                                    break;

                                // Shield raise needs shield left, no shield walk already running
                                // and the player beyond minRange.
                                case 5:
                                    if (animState == 6 || extraHealth <= 0 ||
                                            distanceToPlayer <= minRange) {
                                        state = previousState;
                                    } else {
                                        setSequence((byte) 12, (byte) 1,
                                                    (byte) 0, true);
                                    }
                                    break;

                                // Chase walk: normally only beyond the owner's stat 8; while
                                // flashing, the limit is minRange, and a closer player sends the
                                // unit into state 8 and sequence 21.
                                case 6:
                                    if (!flashing) {
                                        if (distanceToPlayer >
                                            owner.getStat((byte) 8)) {
                                            setSequence((byte) 19,
                                                        (byte) 1,
                                                        (byte) 3, true);
                                        } else {
                                            state = previousState;
                                        }
                                    } else {
                                        if (distanceToPlayer > minRange) {
                                            setSequence((byte) 19,
                                                        (byte) 1,
                                                        (byte) 3, true);
                                        } else {
                                            state = 8;
                                            setSequence((byte) 21,
                                                        (byte) 1,
                                                        (byte) 3, true);
                                        }
                                    }
                                    break;

                                // Patrol picks the next waypoint only if the unit is near one of
                                // the four; otherwise it keeps the old target.
                                case 7:
                                    chooseNextWaypoint();
                                    setSequence((byte) 20, (byte) 1,
                                                (byte) 3, true);
                                    break;

                                case 8:
                                    setSequence((byte) 21, (byte) 1,
                                                (byte) 3, true);
                                    break;
                                // Dash toward a snapshot of the player's position; while flashing
                                // or reloading, the state still changes but no sequence starts.
                                case 9:
                                    if (!flashing && skillCooldown <= 0) {
                                        destination =
                                            owner.groundPosition.copy();
                                        animator.setTarget(destination);
                                        setSequence((byte) 23, (byte) 1,
                                                    (byte) 0, true);
                                        EffectManager.spawnEffect(
                                            (byte) 9, animator.position,
                                            animator.direction);
                                        if (unitType == 23)
                                            skillCooldown = 100;
                                        else
                                            skillCooldown = 0;
                                    }
                                    break;
                                case 10:
                                    if (!flashing) {
                                        destination =
                                            owner.groundPosition.copy();
                                        animator.setTarget(destination);
                                        setSequence((byte) 24, (byte) 1,
                                                    (byte) 0, true);
                                    }
                                    break;
                                case 11:
                                    if (!flashing) {
                                        destination =
                                            owner.groundPosition.copy();
                                        animator.setTarget(destination);
                                        setSequence((byte) 25, (byte) 1,
                                                    (byte) 0, true);
                                        EffectManager.spawnEffect(
                                            (byte) 5, animator.position,
                                            animator.direction);
                                    }
                                    break;
                                case 12:
                                    if (!flashing) {
                                        destination =
                                            owner.groundPosition.copy();
                                        animator.setTarget(destination);
                                        // Resets the repeat count used by case 26.
                                        attackCounter = 0;
                                        setSequence((byte) 26, (byte) 1,
                                                    (byte) 0, true);
                                    }
                                    break;
                            }
                            // Stops the scan so only one row acts per decision.
                            idleTicks = 0;
                            break;
                        }
                        // Only rows of the current state whose condition failed use up their
                        // weight.
                        roll -= behaviorTable[i][3];
                    }
                }
            }
        }
        }

        // Runs on every update that is not cut short by stagger, whatever the unit is doing.
        updateWallSegments();
        // Flashing ends for this unit when no alive category 1 unit is left; until then it steps
        // through the ten colours and alphas, going from index 9 back to 0.
        if (flashing) {
            flashing = false;
            for (int i = 0; i < GameScreen.enemyCount; i++) {
                if (GameScreen.enemyUnits[i].alive &&
                        GameScreen.enemyUnits[i].category == 1) {
                    flashing = true;
                    break;
                }
            }
            if (!flashing) {
                animator.node.setAlphaFactor(1.0F);
                animator.setTextureBlending(1, Texture2D.FUNC_REPLACE);
            } else {
                if (flashIndex < flashAlphas.length - 1) {
                    flashIndex++;
                } else {
                    flashIndex = 0;
                }
                animator.setBlendColor(1, flashColors[flashIndex]);
                animator.node.setAlphaFactor(flashAlphas[flashIndex]);
            }
        }
        // The frame advances after all logic, so the checks above see the frame shown in the last
        // update.
        advanceFrame();
        // Decremented after the decision, so a hit in this update still counts as recent for
        // condition 1.
        if (hitCooldown > 0)
            hitCooldown--;
    }

    // Cycle patrol waypoint
    /**
     * Chooses the next waypoint in the patrol route of this unit.
     */
    private void chooseNextWaypoint() {
        // Each near waypoint points to the next; if the unit is near none, targetPoint is kept.
        if (animator.position.isNear(waypointA)) {
            targetPoint = waypointB.copy();
            return;
        }
        if (animator.position.isNear(waypointB)) {
            targetPoint = waypointC.copy();
            return;
        }
        if (animator.position.isNear(waypointC)) {
            targetPoint = waypointD.copy();
            return;
        }
        if (animator.position.isNear(waypointD)) {
            targetPoint = waypointA.copy();
            return;
        }
    }

    // Respond to damage taken
    /**
     * Applies damage to this enemy and handles death and reward logic.
     *
     * @param damage base damage amount
     * @param hitSecondary true if the damage also lowers the secondary health value
     * @param hitType strength of the hit, selects the reaction sequence
     * @param kind hit kind; 1 spawns an extra impact effect
     */
    public final void takeDamage(int damage, boolean hitSecondary, byte hitType,
                                 byte kind) {
        // Categories 5 and 6 die on any hit; stepState case 11 then runs their explosion.
        if (category >= 5) {
            animState = 11;
            dead = true;
            deathTimer = 0;
            Assets.randomInt(2);
            animator.setTarget(owner.groundPosition);
            return;
        }

        // Only the forced-kill value 99999 gets past these guards.
        if (damage < 99999) {
            if (!stunned && transforming) return;
            if (dead) return;
            if (animState == 8) return;
        }

        // Nothing below can run without an owner to read positions, items and weapons from.
        if (owner == null) return;

        // Before any slot is used, a roll under 80 makes the hit also reduce the secondary
        // value, except with bonus 2 or 3.
        if (!GameScreen.anySlotUsed &&
                GameScreen.randomInt(100) < 80 && GameScreen.bonus != 2 &&
                    GameScreen.bonus != 3)
            hitSecondary = true;

        // Category 1 never loses secondary value, so it can only die through the primary one.
        if (this.category == 1) hitSecondary = false;

        this.hitKind = kind;
        // Negative damage becomes 1, so every hit takes at least one point.
        if (damage < 0) damage = 1;
        // Damage is doubled while the owner's itemTimers[1] is positive; forced kills are left
        // as they are.
        if (damage < 99999 && (owner.itemTimers)[1] > 0) damage <<= 1;

        effectPos = null;
        // The effect height is 15 plus the unit's ground distance times tan(rotationOffset).
        if (hitDistance >= 0.0F) {
            if (owner.groundPosition != null) {
                effectPos =
                    owner.groundPosition.add(owner.camera.direction.scale(
                        -(hitDistance - 5.0F)));
                effectPos.y = 15.0F +
                    (animator.position.subtract(owner.groundPosition).length() *
                     Assets.tanDegrees(owner.rotationOffset));
            }
        }

        // Invulnerable moments: flashing, transformation, the dash before frame 111, the summon,
        // and the wall casts before frame 80; the hit only shows effect 1.
        if (flashing || animState == 22 ||
            (animState == 23 && animator.getFrame() < 111) ||
            animState == 25 ||
            ((animState == 24 || animState == 26) &&
                animator.getFrame() < 80)) {
            EffectManager.spawnEffect((byte) 1, effectPos, owner.camera.direction);
            return;
        }
        // With 200 shield points, hits of 120 and 120 leave 80 and then -40; the second hit drops
        // the shield part, plays sequence 13 and clears armed.
        if (subtype == 5 && animState == 6 && damage < 99999) {

            EffectManager.spawnEffect((byte) 1, effectPos, owner.camera.direction);
            extraHealth -= damage;
            if (extraHealth <= 0) {
                animator.setState(4, (byte) 0);
                setSequence((byte) 13, (byte) 1, (byte) 0, true);
                armed = false;
                Vector3 p = animator.position.copy();
                p.y = 10.0F;
                EffectManager.spawnEffect((byte) 15, p, animator.direction);
            }
            return;
        } else if (hitSecondary) {
            // With hitSecondary, both the secondary value (stats[1]) and the primary value
            // drop. The unit dies through whichever reaches zero first, and only the secondary
            // route sets secondaryKill.
            stats[1] -= damage;
            stats[0] -= damage;
            if (effectPos != null)
                EffectManager.spawnEffect((byte) 0, effectPos,
                                          owner.camera.direction);
        } else {
            stats[0] -= damage;
            if (effectPos != null)
                EffectManager.spawnEffect((byte) 0, effectPos,
                                          owner.camera.direction);
        }

        // Category 1 and 0 units other than type 6 can be affected by a weapon whose effectId is
        // positive.
        if (this.category < 2 && unitType != 6 &&
            owner.currentWeapon.effectId > 0) {
            owner.effectRoll = Assets.randomInt(100);
            // With a weapon whose effectId is set, a roll of 15 or less either staggers the unit for
            // ten times the table value or, at effectId 2, empties both values so the kill checks
            // below fire on this hit.
            if (owner.effectRoll <= 15) {
                if (owner.currentWeapon.effectId == 1) {
                    // A stagger lasts ten times column 3 of dataTables[8] row 9; category 1 and
                    // others show different effects.
                    staggerTimer = Assets.dataTables[8][9][3] * 10;
                    if (category == 1)
                        EffectManager.spawnEffect(
                            (byte) 17, animator.position, animator.direction);
                    else
                        EffectManager.spawnEffect(
                            (byte) 16, animator.position, animator.direction);
                } else if (owner.currentWeapon.effectId == 2) {
                    stats[1] = 0.0F;
                    stats[0] = 0.0F;
                }
            }
        }

        // Boss phases. With a maximum of 1000, a unit above category 2 dropping to 650 enters
        // phase 1 and is set to 900; above category 3, a later drop to 280 enters phase 2 and is
        // set to 500. Category 2 never changes phase.
        if (this.category >= 2) {
            // Only one phase step can happen per hit, since each branch checks the phase the other
            // sets.
            if (category > 2 &&
                getStat((byte) 0) / getBaseStat((byte) 0) <= 0.7F && phase == 0) {
                phase = 1;
                if (unitType == 24)
                    behaviorTable = Assets.aiTable[24];
                else if (unitType == 25)
                    behaviorTable = Assets.aiTable[24];
                else if (unitType == 26)
                    behaviorTable = Assets.aiTable[25];

                stats[0] = getBaseStat((byte) 0) * 0.9F;
                ((ProgressBar) imageCache.getChild("world").getChild("gu6"))
                    .setProgress((long) stats[0]);
                transforming = true;
                setSequence((byte) 22, (byte) 1, (byte) 0, true);
            } else if (category > 3 &&
                       getStat((byte) 0) / getBaseStat((byte) 0) <= 0.3F &&
                           phase == 1) {
                phase = 2;
                animCounter = 0;
                behaviorTable = Assets.aiTable[unitType];
                stats[0] = getBaseStat((byte) 0) / 2.0F;
                ((ProgressBar) imageCache.getChild("world").getChild("gu6"))
                    .setProgress((long) stats[0]);
                transforming = true;
                setSequence((byte) 22, (byte) 1, (byte) 0, true);
            }
            // The gu6 bar shows the primary value and never goes below 0.
            if (getStat((byte) 0) < 0.0F)
                ((ProgressBar) imageCache.getChild("world").getChild("gu6"))
                    .setProgress(0L);
            else
                ((ProgressBar) imageCache.getChild("world").getChild("gu6"))
                    .setProgress((long) stats[0]);
        } else if (unitType == 6) {
            // unitType 6 also drives the gu6 bar.
            if (getStat((byte) 0) < 0.0F)
                ((ProgressBar) imageCache.getChild("world").getChild("gu6"))
                    .setProgress(0L);
            else
                ((ProgressBar) imageCache.getChild("world").getChild("gu6"))
                    .setProgress((long) stats[0]);
        }

        // The secondary check runs first, so a hit emptying both values counts as a secondary
        // kill.
        if (stats[1] <= 0.0F && category != 1) {
            secondaryKill = true;
            Vector3 p1;
            // Kill bookkeeping runs once; later hits on a dead unit (only possible with forced
            // damage) skip it.
            if (!dead) {
                p1 = animator.position.copy();
                p1 = owner.groundPosition.add(owner.camera.direction.scale(
                    -(hitDistance - 5.0F)));
                // Phase 2 bosses are drawn 1.35 times larger, so their effect sits higher.
                if (category >= 2 && phase >= 2)
                    p1.y = 19.0F;
                else
                    p1.y = 14.0F;
                EffectManager.spawnEffect((byte) 3, p1, owner.camera.direction);
                // Model part 1 goes to state 0 on a secondary kill.
                animator.setState(1, (byte) 0);

                imageCache.getChild("world").getChild("st6").setVisible(true);
                // The streak counter is capped at 10; queueEvent gets 10 outright while
                // itemTimers[0] is positive.
                if (owner.killStreak < 10) owner.killStreak++;
                if ((owner.itemTimers)[0] > 0)
                    ShooterScreen.queueEvent(
                        Assets.dataTables[1][unitType][11], 10);
                else {
                    ShooterScreen.queueEvent(
                        Assets.dataTables[1][unitType][11], owner.killStreak);
                }
                // In player mode 2 every kill except unitType 6 queues a time event of 5.
                if (GameScreen.playerMode == 2 && unitType != 6)
                    GameScreen.queueTimeEvent(5);

                dead = true;
                moving = false;
                staggerTimer = 0;
                // sprinting is set on secondary kills and cleared on primary ones.
                owner.sprinting = true;
                // computeReward reads secondaryKill, so the flag is set before this call.
                owner.addExperience(computeReward());
            }
            // With hit strength 6, the unit is pushed back up to 12 units and its death sequence
            // starts at once. An entrance slot held while outside the lanes is handed back.
            if (!stunned && owner.currentWeapon.hitType == 6) {
                if (aimAndCheck(12))
                    animator.moveBy(moveDistance, moveDirection);
                if (targetSlot != -1 && animState == 7) {
                    GameScreen.targets[targetSlot].occupied = false;
                } else if (targetSlot != -1 && cellIndex > 0) {
                    GameScreen.targets[targetSlot].occupied = false;
                    targetSlot = -1;
                }
                if (animState == 17 && animState != 18)
                    setSequence((byte) 18, (byte) 1, (byte) 2, true);
                else if (animState != 11)
                    setSequence((byte) 11, (byte) 1, (byte) 2, true);
            }
        } else if (stats[0] <= 0.0F) {
            // Primary-value kill, reached only while the secondary value is still above zero or
            // the unit is category 1.
            secondaryKill = false;
            if (!dead) {
                // A primary-value kill breaks the streak kept in killStreak.
                if (owner.killStreak > 0) owner.killStreak = 0;

                // queueEvent gets 10 while itemTimers[0] is positive and 0 otherwise.
                if ((owner.itemTimers)[0] > 0)
                    ShooterScreen.queueEvent(
                        Assets.dataTables[1][unitType][11], 10);
                else {
                    ShooterScreen.queueEvent(
                        Assets.dataTables[1][unitType][11], 0);
                }
                if (GameScreen.playerMode == 2 && unitType != 6)
                    GameScreen.queueTimeEvent(5);

                dead = true;
                moving = false;
                staggerTimer = 0;
                owner.sprinting = false;
                owner.addExperience(computeReward());
            }
            if (!stunned && owner.currentWeapon.hitType == 6) {
                if (aimAndCheck(12))
                    animator.moveBy(moveDistance, moveDirection);
                // In animState 7 only the slot's occupied flag is cleared and targetSlot is kept;
                // with cellIndex above 0 both are released.
                if (targetSlot != -1 && animState == 7) {
                    GameScreen.targets[targetSlot].occupied = false;
                } else if (targetSlot != -1 && cellIndex > 0) {
                    GameScreen.targets[targetSlot].occupied = false;
                    targetSlot = -1;
                }
                if (animState == 17 && animState != 18)
                    setSequence((byte) 18, (byte) 1, (byte) 2, true);
                else if (animState != 11)
                    setSequence((byte) 11, (byte) 1, (byte) 2, true);
            }
        } else {
            // One-time damaged look below 40 percent for category 0 with no shield left:
            // ranged-only units switch part 3, armed-only part 2, unarmed ones part 2 or 3 at
            // random, and ranged armed units keep their look.
            if (!damageApplied && getStat((byte) 0) < getBaseStat((byte) 0) * 0.4F &&
                    category == 0 && extraHealth <= 0) {
                damageApplied = true;
                if (ranged && !armed)
                    animator.setState(3, (byte) 0);
                else if (!ranged && armed)
                    animator.setState(2, (byte) 0);
                else if (!ranged && !armed)
                    animator.setState(2 + Assets.randomInt(2), (byte) 0);
            }
            // A hit causes a reaction only if its strength reaches stat 11 (column 4 from
            // spawn) and the unit is inside a lane, not in sequence 7 and not stunned.
            if (hitType >= getStat((byte) 11) && animState != 7 &&
                    cellIndex >= 0 && !stunned) {
                // From idle, walk or attack sequences, strength 2 gives sequence 9; 3 gives
                // sequence 9 with a push of 4; 4 gives sequence 10 with a push of 8; 5 gives the
                // sequence 8 stun; and 6 gives the stun with a push of 12.
                if (animState == 9 || animState == 1 || animState == 10 ||
                        animState == 0 || animState == 2 || animState == 3 ||
                        animState == 4) {
                    // The push for strengths 3 and 4 is applied only on the first frame of the
                    // newly set sequence.
                    if (hitType == 2)
                        setSequence((byte) 9, (byte) 1, (byte) 0, true);
                    else if (hitType == 3) {
                        setSequence((byte) 9, (byte) 1, (byte) 0, true);
                        if (aimAndCheck(4) &&
                            animator.getFrame() ==
                                frameRanges[sequences[animState][frameIndex]]
                                           [0])
                            animator.moveBy(moveDistance, moveDirection);
                    } else if (hitType == 4) {
                        setSequence((byte) 10, (byte) 1, (byte) 0, true);
                        if (aimAndCheck(8) &&
                            animator.getFrame() ==
                                frameRanges[sequences[animState][frameIndex]]
                                           [0])
                            animator.moveBy(moveDistance, moveDirection);
                    } else if (hitType == 5) {
                        // Strengths 5 and 6 give a random number of extra stun loops before
                        // sequence 14.
                        pauseTimer = Assets.randomInt(30);
                        setSequence((byte) 8, (byte) 1, (byte) 2, true);
                    } else if (hitType == 6) {
                        pauseTimer = Assets.randomInt(30);
                        setSequence((byte) 8, (byte) 1, (byte) 2, true);
                        if (aimAndCheck(12))
                            animator.moveBy(moveDistance, moveDirection);
                    }
                } else if (animState < 22) {
                    // In other sequences below 22, only strengths 4 and 5 cause a reaction.
                    if (hitType == 4) {
                        setSequence((byte) 10, (byte) 1, (byte) 0, true);

                        if (!stunned && aimAndCheck(8) &&
                            animator.getFrame() ==
                                frameRanges[sequences[animState][frameIndex]]
                                           [0])
                            animator.moveBy(moveDistance, moveDirection);
                    } else if (hitType == 5) {
                        pauseTimer = Assets.randomInt(30);
                        setSequence((byte) 8, (byte) 1, (byte) 2, true);

                        // The strength 5 push-back here applies only with weapon typeId 1 or 13.
                        if ((owner.currentWeapon.typeId == 1 ||
                                owner.currentWeapon.typeId == 13) &&
                                !stunned && aimAndCheck(12) &&
                                animator.getFrame() ==
                                    frameRanges[sequences[animState]
                                                         [frameIndex]][0])
                            animator.moveBy(moveDistance, moveDirection);
                    }
                }
            }
        }

        // Hit kind 1 adds the kill-style effect at the same height rules as a secondary kill, even
        // if the unit survives.
        if (kind == 1) {
            Vector3 p1 = animator.position.copy();
            p1 = owner.groundPosition.add(
                owner.camera.direction.scale(-(hitDistance - 5.0F)));
            if (category >= 2 && phase >= 2)
                p1.y = 19.0F;
            else
                p1.y = 14.0F;
            EffectManager.spawnEffect((byte) 3, p1, owner.camera.direction);
        }
        // Fires once the subtype 4 unit has lost the 100 extra secondary points added at spawn.
        if (subtype == 4 &&
            stats[1] <= baseStats[1] - 100.0F && !hitEffectPlayed) {
            animator.setState(5, (byte) 0);
            EffectManager.spawnEffect((byte) 14, effectPos, animator.direction);
            hitEffectPlayed = true;
        }
        // Set on every hit that gets this far, feeding behaviour condition 1.
        hitCooldown = (byte) cooldownFrames;
    }

    // Fire projectile toward the player
    /**
     * Hits the player when within range; an enemy outside the lanes acts on
     * its target slot instead.
     */
    private void fireAtTarget() {
        // In player mode 1 the reach is 1.5 times the owner's range 8; the amount passed is
        // stat 2.
        if (GameScreen.playerMode == 1 &&
                distanceToPlayer <= owner.getStat((byte) 8) * 1.5F) {
            owner.takeHit((int) getStat((byte) 2), animator.position);
        } else if (cellIndex < 0 && targetSlot >= 0) {
            // A unit outside the lanes with a slot calls adjust(-25) on that slot and clears its
            // advancing flag instead of hitting the player.
            GameScreen.targets[targetSlot].adjust(-25);
            GameScreen.targets[targetSlot].advancing = false;
        } else {
            // Outside player mode 1, the reach is exactly the owner's stat 8.
            if (distanceToPlayer <= owner.getStat((byte) 8)) {
                owner.takeHit((int) getStat((byte) 2), animator.position);
            }
        }
    }

    /**
     * Stores the wall as ground-plane endpoints only; the y values of both points are dropped.
     */
    private void addWallSegment(Vector3 from, Vector3 to) {
        // Element order here must match the index order of EffectManager.overlayNodes, since
        // updateWallSegments removes and moves both by the same index.
        float[] seg = new float[] {from.x, from.z, to.x, to.z};
        if (wallSegments == null)
            wallSegments = new Vector();
        wallSegments.addElement(seg);
        EffectManager.spawnEffect((byte) 7, from, animator.direction);
    }

    /**
     * Moves each wall's start 20 units toward its end per update. A wall is removed when the
     * player is within 20 of its start (dealing stat 2 damage), when its start is within 20 of its
     * end, or when scene geometry lies closer than 20 along its path. A 100-unit wall moves five
     * times and is removed on the sixth update.
     */
    private void updateWallSegments() {
        if (wallSegments != null && wallSegments.size() > 0) {
            // Size is reread on every pass because elements are removed inside the loop.
            for (int idx = 0; idx < wallSegments.size(); idx++) {
                float[] seg = (float[]) wallSegments.elementAt(idx);
                Vector3 start = new Vector3(seg[0], 0.0F, seg[1]);
                Vector3 end = new Vector3(seg[2], 0.0F, seg[3]);
                Vector3 delta = end.subtract(start);
                // The player distance is measured from the current start, the moving head of the
                // wall.
                Vector3 toPlayer = owner.groundPosition.subtract(start);

                if (toPlayer.length() <= 20.0F) {
                    owner.takeHit((int) getStat((byte) 2), animator.position);
                    wallSegments.removeElementAt(idx);
                    if (EffectManager.overlayNodes.size() > 0)
                        EffectManager.overlayNodes.removeElementAt(idx);
                    EffectManager.spawnEffect((byte) 8, start, animator.direction);
                    // Steps back so the element that slid into this index is visited next.
                    idx--;
                    continue;
                }

                // A wall closer than one step to its end is finished, since moving it on would
                // overshoot.
                if (delta.length() < 20.0F) {
                    wallSegments.removeElementAt(idx);
                    if (EffectManager.overlayNodes.size() > 0)
                        EffectManager.overlayNodes.removeElementAt(idx);
                    EffectManager.spawnEffect((byte) 8, start, animator.direction);
                    idx--;
                    continue;
                }

                // delta is normalised before the pick and the step, so each move is exactly 20
                // units.
                delta.normalize();
                if (GameScreen.scene
                         .pick(1, start.x, 15.0F, start.z, delta.x, 15.0F,
                               delta.z, rayHit) &&
                        rayHit.getDistance() < 20.0F) {
                    wallSegments.removeElementAt(idx);
                    if (EffectManager.overlayNodes.size() > 0)
                        EffectManager.overlayNodes.removeElementAt(idx);
                    EffectManager.spawnEffect((byte) 8, start, animator.direction);
                    idx--;
                } else {
                    ModelRenderer segModel = null;
                    if (EffectManager.overlayNodes.size() > 0)
                        segModel =
                            (ModelRenderer) EffectManager.overlayNodes
                                .elementAt(idx);

                    // Only the start coordinates are moved; the end stays fixed.
                    Vector3 newEnd = start.add(delta.scale(20.0F));
                    seg[0] = newEnd.x;
                    seg[1] = newEnd.z;
                    if (segModel != null) {
                        segModel.position.x = seg[0];
                        segModel.position.z = seg[1];
                        segModel.updateTransform();
                    }
                }
            }
        }
    }

    /**
     * Returns false when another live unit that is not dying lies ahead of this one (non-negative
     * dot with the facing direction) and closer than 12.
     */
    private boolean isPathClear() {
        for (int i = 0; i < GameScreen.enemyUnits.length; i++) {
            // The unit skips itself by comparing against serial, which works only while a unit's
            // serial equals its index in enemyUnits.
            if (i != serial) {
                // Inactive, dead and dying units in sequence 11 or 18 never block.
                if (!GameScreen.enemyUnits[i].alive ||
                        GameScreen.enemyUnits[i].dead ||
                    GameScreen.enemyUnits[i].animState == 11 ||
                    GameScreen.enemyUnits[i].animState == 18)
                    continue;
                Vector3 other = GameScreen.enemyUnits[i].animator.position;
                Vector3 rel = other.subtract(animator.position);
                boolean blocked = rel.dot(animator.direction) >= 0.0F &&
                    position.subtract(other).length() < 12.0F;
                if (blocked)
                    return false;
            }
        }
        return true;
    }

    // Move toward player or path target
    /**
     * Moves this enemy toward its target (usually the player).
     *
     * @param moveType movement mode passed to tryMove.
     * @param distance Distance to move this frame.
     */
    private void moveToward(byte moveType, float distance) {
        // moved records whether a collision-checked step should be taken at the end; branches that
        // snap, attack or only turn leave it false.
        boolean moved;

        // In player mode 1 the unit walks straight at the player with no collision checks until
        // within 1.3 times the owner's stat 8, then attacks once moveState has run out.
        if (GameScreen.playerMode == 1) {
            // Close in on the player, attack once in range
            if (distanceToPlayer > owner.getStat((byte) 8) * 1.3) {
                animator.setTarget(owner.groundPosition);
                animator.moveForward(distance);
            } else if (moveState <= 0) {
                attack();
            }
            moved = false;
        } else {
            // Outside the lanes with a slot: walk to the slot's endPos; once there, attack while
            // the slot's value is positive (not for category 1), claim a free slot by jumping to
            // startPos and starting sequence 7, or face startPos and wait while it is taken.
            if (cellIndex < 0 && targetSlot != -1) {
                // Reaching endPos is detected within one step, and the unit then snaps onto it
                // exactly.
                if (animator.position.subtract(GameScreen.targets[targetSlot]
                                              .endPos)
                        .length() > distance) {
                    animator.setTarget(GameScreen.targets[targetSlot].endPos);
                    moved = true;
                } else {
                    if (GameScreen.targets[targetSlot].value > 0 &&
                        category != 1) {
                        animator.position = GameScreen.targets[targetSlot].endPos.copy();
                        animator.setTarget(GameScreen.targets[targetSlot].startPos);
                        animator.updateTransform();
                        if (moveState <= 0)
                            attack();
                        moved = false;
                    } else if (!GameScreen.targets[targetSlot].occupied) {
                        // Jumping to startPos and facing the anchor sets up the case 7 walk-in.
                        animator.position = GameScreen.targets[targetSlot]
                                                  .startPos.copy();
                        animator.setTarget(GameScreen.targets[targetSlot]
                                               .anchor);
                        animator.updateTransform();
                        setSequence((byte) 7, (byte) 1, (byte) 3, true);
                        GameScreen.targets[targetSlot].occupied = true;
                        moved = false;
                    } else {
                        animator.setTarget(GameScreen.targets[targetSlot]
                                               .startPos);
                        moved = false;
                    }
                }
            } else if (cellIndex != owner.cellIndex && animState != 21) {
                // From chapter 3 on, units head straight at the player; earlier chapters route
                // through the lane nodes in meshData[1].
                if (GameScreen.chapter > 2) {
                    animator.setTarget(owner.groundPosition);
                    moved = true;
                } else {
                    // Walking toward a lower cell uses columns 0 and 1 of the next row down: a
                    // unit in cell 3 chasing a player in cell 1 heads for row 2. It snaps onto the
                    // node when within one step and then faces the player.
                    if (owner.cellIndex < cellIndex) {
                        targetIndex = cellIndex - 1;
                        Vector3 goal =
                            new Vector3(GameScreen.meshData[1][targetIndex][0],
                                         0.0F,
                                         GameScreen.meshData[1][targetIndex][1]);
                        if (animator.position.subtract(goal).length() <= distance) {
                            animator.position = goal.copy();
                            animator.setTarget(owner.groundPosition);
                            animator.updateTransform();
                            moved = false;
                        } else {
                            animator.setTarget(goal);
                            moved = true;
                        }
                    } else {
                        // Walking toward a higher cell uses columns 2 and 3 of the unit's own row;
                        // a negative cell is clamped to row 0.
                        targetIndex = cellIndex;
                        if (targetIndex < 0)
                            targetIndex = 0;
                        Vector3 goal =
                            new Vector3(GameScreen.meshData[1][targetIndex][2],
                                         0.0F,
                                         GameScreen.meshData[1][targetIndex][3]);
                        if (animator.position.subtract(goal).length() <= distance) {
                            animator.position = goal.copy();
                            animator.setTarget(owner.groundPosition);
                            animator.updateTransform();
                            moved = false;
                        } else {
                            animator.setTarget(goal);
                            moved = true;
                        }
                    }
                }
            } else {
                animator.setTarget(owner.groundPosition);
                moved = true;
            }
        }
        // Outside the lanes the step ignores collision; inside, both tryMove and isPathClear must
        // pass.
        if (moved) {
            if (cellIndex < 0) {
                animator.moveForward(distance);
            } else {
                // Both checks are evaluated first because the blocked branch below needs the path
                // result alone.
                boolean moveResult = tryMove(moveType, distance);
                boolean path = isPathClear();
                if (moveResult && path) {
                    // The shield walk stops, with sequence 13, once within 1.5 times the owner's
                    // stat 8.
                    if (animState == 6) {
                        if (animator.position
                                .subtract(owner.groundPosition)
                                .length() > owner.getStat((byte) 8) * 1.5F) {
                            animator.moveBy(distance, moveDirection);
                        } else {
                            setSequence((byte) 13, (byte) 1, (byte) 0, true);
                        }
                    } else if (animator.position.subtract(owner.groundPosition)
                                   .length() > owner.getStat((byte) 8) ||
                               animState == 21) {
                        // Other sequences stop at the owner's stat 8, except sequence 21, which
                        // keeps pressing in.
                        animator.moveBy(distance, moveDirection);

                        if (animState == 19 || animState == 21) {
                            // Sidestep over sidestepCount: kind 3 for counts 0 to 3, kind 2 for 4 to
                            // 11, kind 3 for 12 to 15, then restart. A failed sidestep falls
                            // through to the next pattern.
                            if (sidestepCount < 4 &&
                                    tryMove((byte) 3, getStat((byte) 5))) {
                                animator.moveBy(moveDistance, moveDirection);
                            } else if (sidestepCount < 12 &&
                                           tryMove((byte) 2,
                                                   getStat((byte) 5))) {
                                animator.moveBy(moveDistance, moveDirection);
                            } else if (sidestepCount < 16 &&
                                           tryMove((byte) 3,
                                                   getStat((byte) 5))) {
                                animator.moveBy(moveDistance, moveDirection);
                            } else if (sidestepCount >= 16) {
                                sidestepCount = -1;
                            }
                            sidestepCount++;
                        }
                    }
                } else if (!path) {
                    // A blocked unit keeps one sidestep side for 15 updates before rolling a new
                    // one.
                    if (waitTimer == 0) {
                        sidestepSide = Assets.randomInt(2);
                        waitTimer = 15;
                    } else
                        waitTimer--;
                    // If neither side is free, waitTimer is cleared so a new side is rolled on the
                    // next update.
                    if (!tryMove((byte) 3, getStat((byte) 5)) &&
                            !tryMove((byte) 2, getStat((byte) 5))) {
                        waitTimer = 0;
                    } else if (sidestepSide == 0 &&
                                   tryMove((byte) 3, getStat((byte) 5))) {
                        animator.moveBy(moveDistance, moveDirection);
                    } else if (sidestepSide == 0 &&
                                   tryMove((byte) 2, getStat((byte) 5))) {
                        animator.moveBy(moveDistance, moveDirection);
                    } else if (sidestepSide == 1 &&
                                   tryMove((byte) 2, getStat((byte) 5))) {
                        animator.moveBy(moveDistance, moveDirection);
                    } else if (sidestepSide == 1 &&
                                   tryMove((byte) 3, getStat((byte) 5))) {
                        animator.moveBy(moveDistance, moveDirection);
                    }
                }
            }
        }
    }

    // Start chasing again
    /**
     * Switches to the walking sequence and the chase state.
     */
    private void retreat() {
        // Subtype 2 uses sequence 5, which updateAi moves at double speed.
        if (subtype == 2)
            setSequence((byte) 5, (byte) 1, (byte) 3, true);
        else
            setSequence((byte) 1, (byte) 1, (byte) 3, true);

        // State 4 is kept as is so a unit already in it stays there.
        if (state != 4)
            state = 1;
    }

    // Play appropriate attack animation
    /**
     * Plays an attack sequence that fits the unit's weapons.
     */
    private void attack() {
        // Order matters: a shielded subtype 5 always uses sequence 4, then ranged-and-armed 4,
        // armed-only 3, ranged-only 4, and unarmed units 2 plus randomInt(3).
        if (subtype == 5 && extraHealth > 0)
            setSequence((byte) 4, (byte) 1, (byte) 0, true);
        else if (ranged && armed)
            setSequence((byte) 4, (byte) 1, (byte) 0, true);
        else if (armed)
            setSequence((byte) 3, (byte) 1, (byte) 0, true);
        else if (ranged)
            setSequence((byte) 4, (byte) 1, (byte) 0, true);
        else {
            setSequence((byte) (2 + Assets.randomInt(3)), (byte) 1, (byte) 0,
                        true);
        }
    }

    // Refresh cached distance to player
    /**
     * Recalculates the distance between this enemy and the player.
     */
    private void updateDistance() {
        // Full three-dimensional length between the unit and the player's ground position.
        distanceToPlayer =
            owner.groundPosition.subtract(animator.position).length();
    }

    // Try moving on given distance after facing the player
    /**
     * Faces the player and checks a move of the given range.
     *
     * @param range move distance in world units
     * @return whether the move is possible
     */
    private boolean aimAndCheck(int range) {
        // Move kind 0 toward the player; callers then apply moveDistance and moveDirection as left
        // by tryMove.
        animator.setTarget(owner.groundPosition);
        return tryMove((byte) 0, range);
    }

    // Move by the largest possible step and play the hit sequence
    /**
     * Tries the largest free move after facing the player and plays the hit
     * sequence.
     */
    public final void strike() {
        // Tries push-backs of 12, 8, 4 and 2 in turn and takes the first that fits; if none fits,
        // the unit stays put.
        if (aimAndCheck(12))
            animator.moveBy(moveDistance, moveDirection);
        else if (aimAndCheck(8))
            animator.moveBy(moveDistance, moveDirection);
        else if (aimAndCheck(4))
            animator.moveBy(moveDistance, moveDirection);
        else if (aimAndCheck(2))
            animator.moveBy(moveDistance, moveDirection);

        // The stun sequence always starts, whether or not the unit moved.
        pauseTimer = Assets.randomInt(30);
        setSequence((byte) 8, (byte) 1, (byte) 2, true);
    }

    /**
     * Determines if the last random roll was below the given limit.
     *
     */
    private boolean isBelowLimit(short limit) {
        // Strict comparison: a roll equal to the limit fails.
        if (roll < limit)
            return true;
        else
            return false;
    }

    // Calculate reward when defeated
    /**
     * Computes the reward granted when this enemy is destroyed.
     *
     * @return reward amount, at least 1
     */
    private int computeReward() {
        // Integer division: with bonus 2 and rank 4, a boss gives 30 / 5 = 6, a secondary kill
        // 15 / 5 = 3, and any other kill 9 / 5 = 1.
        if (category > 1) {
            reward = 10 * (GameScreen.bonus + 1) / (owner.rank + 1);
        } else if (secondaryKill) {
            reward = 5 * (GameScreen.bonus + 1) / (owner.rank + 1);
        } else {
            reward = 3 * (GameScreen.bonus + 1) / (owner.rank + 1);
        }

        // Never less than 1, even when rank outgrows the bonus.
        if (reward <= 0) reward = 1;
        return reward;
    }

    // Advance the enemy's action state each frame
    /**
     * Advances the internal animation state machine by one step.
     */
    public final void stepState() {
        // animState values here mean idle (0), homing flight (1), bobbing overlay (8) and
        // explosion (11); any other value does nothing.
        switch (animState) {
            case 0: {
                return;
            }
            case 1: {
                // Spins 30 degrees per step while flying at height 4.5 toward the player at stat
                // 4.
                animator.node.postRotate(-30.0F, 0.0F, 1.0F, 0.0F);
                animator.setTarget(owner.groundPosition);
                animator.position.y = 4.5F;
                animator.moveForward(getStat((byte) 4));
                // Within 30 of the player the object explodes: it retires itself, gives every live
                // unit a forced-strength hit of 30 times (bonus + 1) within radius 25, and deals 1
                // to the player.
                if (animator.position.subtract(owner.groundPosition).length() < 30.0F) {
                    endTurn();
                    for (int idx = 0; idx < GameScreen.enemyCount; idx++) {
                        if (GameScreen.enemyUnits[idx].alive &&
                            !GameScreen.enemyUnits[idx].dead) {
                            // With bonus 2 the blast sends 90 to each unit in reach.
                            GameScreen.tryHit(30 * (GameScreen.bonus + 1),
                                              (byte) 5, animator.position, 25.0F,
                                              GameScreen.enemyUnits[idx]);
                        }
                    }
                    owner.takeHit(1, animator.position);
                    EffectManager.spawnEffect((byte) 11, animator.position,
                                              owner.camera.direction);
                }
            } break;
            case 8: {
                // The 300-step wait set by case 11 runs out before the overlay appears.
                if (deathPhase < 0) {
                    deathPhase++;
                    return;
                }
                // While dying, each step adds 2 to deathTimer, and reset runs once it reaches 100.
                if (dying) {
                    deathTimer += 2;
                    if (deathTimer >= 100) {
                        reset();
                    }
                }
                // The overlay aims at the camera from ground level and is then lifted to its bob
                // height.
                oilSprite.position.y = 0.0F;
                oilSprite.setTarget(owner.camera.position);
                // Phases 0 to 3 give heights 10, 9, 8 and 9, then the cycle restarts at 0, so it
                // repeats every four steps.
                if (deathPhase == 0) {
                    oilSprite.visible = true;
                    oilSprite.position.y = 10.0F;
                    deathPhase++;
                } else if (deathPhase == 1) {
                    oilSprite.position.y = 9.0F;
                    deathPhase++;
                } else if (deathPhase == 2) {
                    oilSprite.position.y = 8.0F;
                    deathPhase++;
                } else if (deathPhase == 3) {
                    oilSprite.position.y = 9.0F;
                    deathPhase = 0;
                } else if (deathPhase == 4) {
                    oilSprite.position.y = 10.0F;
                    deathPhase++;
                } else if (deathPhase == 5) {
                    oilSprite.position.y = 11.0F;
                    deathPhase++;
                } else if (deathPhase == 6) {
                    oilSprite.position.y = 12.0F;
                    deathPhase = 0;
                } else if (deathPhase == 7) {
                    oilSprite.position.y = 11.0F;
                    deathPhase = 0;
                }
                oilSprite.updateTransform();
            } break;
            // Explosion after a hit: the same blast as the flight, without the player damage.
            case 11: {
                endTurn();
                for (int idx = 0; idx < GameScreen.enemyCount; idx++) {
                    if (GameScreen.enemyUnits[idx].alive &&
                        !GameScreen.enemyUnits[idx].dead) {
                        GameScreen.tryHit(30 * (GameScreen.bonus + 1),
                                          (byte) 5, animator.position, 25.0F,
                                          GameScreen.enemyUnits[idx]);
                    }
                }
                EffectManager.spawnEffect((byte) 11, animator.position,
                                          owner.camera.direction);
                // Category 5 leaves its overlay bobbing after a 300-step wait; other categories
                // stop after the blast.
                if (category == 5) {
                    animState = 8;
                    deathPhase = -300;
                    return;
                }
            } break;
            default:
                return;
        }
    }
}

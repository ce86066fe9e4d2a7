package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.Animation;
import unnamed.DisplayItem;
import unnamed.PointerState;
import unnamed.ProgressBar;

/**
 * The in-level screen, built by GameFlow in state 9 once the chapter map of drawMenuOverlay is
 * open, and driven in state 10. isReady loads the stage of the current slot: cellIndex is the stage
 * (a row of table 0), bonus the batch of enemies (a row of table 17, "第N批" in the archive list)
 * and ammo the cycle ("第N循环"). handleKey runs one tick of the ready panel, the fight, the win or
 * the loss; paintScene draws the scene and the HUD. The rules themselves are GameScreen's,
 * EnemyUnit's, Target's, Gun's and EffectManager's; this class calls them in order and reads the
 * keys.
 * <p>
 * screenState holds the screen state, as in GameCanvas: 0 ready panel, 1 fight, 2 won, 3 lost,
 * 4 system panel; before a stage 10 the gun slots ("choicegun" with "shortcut") and 11 the guns
 * for a slot ("changegun"); after a win 12 the experience ("expup"), 13 the guns to upgrade
 * ("choiceup"), 14 one gun's upgrades ("gunup") and 15 its change to the next model ("gunevl").
 * An SMS purchase (GameScreen.mode2, from startPurchase until it ends) and the "smsshop" layer hold
 * the screen over any state until they end.
 */
public final class ArchiveScreen extends GameScreen {
    // Turn (at the middle view speed) and pitch per tick while the key is down, in degrees.
    private static final float TURN_STEP = 5.0F;
    private static final float PITCH_STEP = 1.0F;
    private static final float PITCH_LIMIT = 30.0F;
    // A gun with this much ammo or more never runs out (Gun.getStatText shows "+,").
    private static final int UNLIMITED = 9999;

    private static final byte GUNS = 10;
    private static final byte CHANGE = 11;
    private static final byte EXPERIENCE = 12;
    private static final byte UPGRADES = 13;
    private static final byte UPGRADE = 14;
    private static final byte EVOLVE = 15;
    /**
     * Rows of the ready panel with a job (st2 and on): 0 starts the fight, 1 opens the gun slots.
     */
    private static final int READY_ROWS = 2;
    /**
     * Rows the gun lists of "changegun" and "choiceup" show at once.
     */
    private static final int LIST_ROWS = 4;

    /**
     * Ticks before the gun in hand may fire again: its rate, Gun.fireRate, after each shot.
     */
    private int fireWait;

    /**
     * The gun slot being chosen (0 or 1), the row of "gunup" (0 damage, 1 range and ammo, 2 rate)
     * and the gun being upgraded.
     */
    private int slot;
    private int row;
    private Gun upgradeGun;
    /**
     * Experience, money and rank as the stage was loaded, for the experience screen.
     */
    private long startExperience;
    private int startMoney;
    private int startRank;

    /**
     * Whether the offered purchase has been confirmed, so that mode2 has left the offer (1) for
     * beginVerify's payment.
     */
    private boolean confirmed;

    /**
     * The row chosen in the "smsshop" layer while it is open, else -1: row 0 money, 1 maximum
     * health, 2 the radar, pay types 2 to 4.
     */
    private byte shopRow = -1;

    /**
     * Runs on the loop thread while drawMenuOverlay shows the loading bar, which follows the
     * count/counter markers set between the steps.
     */
    public final boolean isReady() {
        // counter is set before each step, and afterwards count is raised to it but never lowered.
        // The loading bar thus reaches each marker and never moves back.
        counter = 80;
        loadSceneData();
        if (count < counter) {
            count = counter;
        }
        counter = 160;
        initLevel();
        if (count < counter) {
            count = counter;
        }
        counter = 240;
        initTargets();
        if (count < counter) {
            count = counter;
        }
        counter = 320;
        // The player is built by initCamera; the oil tanks and the lock target take it as their
        // owner, so they come after it.
        initCamera();
        initOil();
        initChq();
        initQsq();
        if (count < counter) {
            count = counter;
        }
        counter = 400;
        initSpawns();
        if (playerMode == 1) {
            placeLockTarget();
        }
        // 33 is above 31, so no burst runs at the start.
        Gun.burstTick = 33;
        player.reloadTimer = 0;
        fireWait = 0;
        playStageMusic();
        loadProgress3();
        // The starting values are taken after loadProgress3 and before any fight, so the
        // experience screen shows this stage's gain only.
        startExperience = player.experience;
        startMoney = player.score;
        startRank = player.rank;
        count = 400;
        // The ready panel is set up before the offer, so the offer shows over it.
        setState((byte) 0);
        // Past the trial's batches the game goes on only with the full version, which is offered
        // (pay type 0) before the ready panel.
        if (!bonusUnlocked && !withinTrial()) {
            offerPurchase((byte) 0);
        }
        return true;
    }

    /**
     * The chapter track, as the settings screen restarts it: chapters above 2 reuse the tracks of
     * chapters 0 to 2.
     */
    private void playStageMusic() {
        // Example: chapter 4 plays "cj1".
        if (chapter > 2) {
            playMusic("cj" + (chapter - 3));
        } else {
            playMusic("cj" + chapter);
        }
    }

    public final void paintScene(Graphics graphics) {
        // As in GameCanvas: with the flash on, the frame is cleared to white first.
        if (EffectManager.flashActive) {
            // 16777215 is 0xFFFFFF, white.
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, getScreenWidth(), getScreenHeight());
        }
        drawScrollingClouds(graphics);
        renderScene(graphics);
        drawBackdrop(graphics);
        drawFrame(graphics);
        if (screenState == 1) {
            // drawFrame already draws the banner while itemTimers[2] runs.
            if (player.itemTimers[2] <= 0) {
                drawStageBanner(graphics);
            }
            if (playerMode == 1 && lockTarget != null) {
                drawLockIndicator(graphics);
            }
            player.currentWeapon.draw(graphics);
        }
        if (!animating) {
            drawBlurTransition(graphics);
        }
        uiTree.draw(graphics);
        // The blips go over the radar's panel ("st18" of the world layer).
        if (screenState == 1) {
            drawRadarBlips(graphics);
        }
        paintState(graphics);
    }

    private void setState(byte state) {
        previousState = this.screenState;
        switch (state) {
            case 0:
                uiTree.setVisible("world", false);
                uiTree.setVisible("ready", true);
                setReady(true);
                break;
            case 1:
                // Back from the system panel the fight simply goes on; from the ready panel the
                // world HUD is set up and the radial fade opens the view.
                if (this.screenState == 0) {
                    showWorld();
                    updateStatusVisibility();
                    player.updateHealthHud(0);
                    updateAmmoBar();
                    startBoss();
                    beginTransition(0);
                }
                break;
            case 2:
                uiTree.setVisible("world", false);
                uiTree.setVisible("win", true);
                break;
            case 3:
                uiTree.setVisible("world", false);
                uiTree.setVisible("lose", true);
                break;
            case 4:
                // Opened from the fight the cursor starts on the first row; back from a row's
                // settings, help or save it stays on that row.
                if (this.screenState == 1) {
                    systemRow = 0;
                }
                uiTree.setVisible("system", true);
                refreshMenu();
                setSystem(true);
                break;
            case GUNS:
                uiTree.setVisible("changegun", false);
                uiTree.setVisible("choicegun", true);
                uiTree.setVisible("shortcut", true);
                showSlots();
                break;
            case CHANGE:
                Gun.filterAvailable();
                selectedEntry = 0;
                firstIndex = 0;
                uiTree.setVisible("changegun", true);
                showChangeList();
                break;
            case EXPERIENCE:
                uiTree.setVisible("expup", true);
                showExperience();
                break;
            case UPGRADES:
                uiTree.setVisible("gunup", false);
                uiTree.setVisible("gunevl", false);
                uiTree.setVisible("choiceup", true);
                // Back from one gun's upgrades or its change, the cursor stays on that gun.
                if (this.screenState == EXPERIENCE) {
                    selectedEntry = 0;
                    firstIndex = 0;
                }
                showUpgradeList();
                break;
            case UPGRADE:
                row = 0;
                uiTree.setVisible("gunup", true);
                showUpgrade();
                break;
            case EVOLVE:
                uiTree.setVisible("gunup", false);
                uiTree.setVisible("gunevl", true);
                showEvolve();
                break;
            default:
                break;
        }
        // screenState is set only after the switch, so each case above still sees the state being
        // left. Case 1 sets up the HUD only when coming from 0, case 4 resets the row only when
        // coming from 1, and case 13 resets the cursor only when coming from 12.
        this.screenState = state;
    }

    /**
     * In player mode 2 initSpawns has placed the boss at its first waypoint; it enters with the
     * fight, and the stage clock "st32" starts from the level's time, timeLimit (tenths of a
     * second), which each minion kill raises by 5 seconds (queueTimeEvent). The boss's gauge "gu6"
     * is updated by EnemyUnit as the boss is hit; its maximum is the boss's full value.
     */
    private void startBoss() {
        if (playerMode == 2 && boss != null) {
            boss.reset();
            stageClock = timeLimit;
            showBossGauge(boss);
        }
    }

    private static void showBossGauge(EnemyUnit unit) {
        ((ProgressBar) uiTree.getChild("world").getChild("gu6")).setMax((long) unit.getBaseStat((byte) 0));
        ((ProgressBar) uiTree.getChild("world").getChild("gu6")).setProgress((long) unit.getStat((byte) 0));
        uiTree.getChild("world").getChild("gu6").setVisible(true);
    }

    public final void handleKey(int delta) {
        if (!this.active) {
            return;
        }
        shiftState();
        // The purchase comes before the shop, since shopRow stays at 0 or above while a shop offer
        // is up.
        if (mode2 != 0 || shopRow >= 0) {
            if (mode2 != 0) {
                tickPurchase();
            } else {
                tickShop();
            }
            // The UI tree still updates under a purchase or the shop, so their layers animate.
            uiTree.update(delta);
            return;
        }
        switch (screenState) {
            case 0:
                tickReady();
                break;
            case 1:
                tickFight();
                break;
            case 2:
                tickWon();
                break;
            case 3:
                tickLost();
                break;
            case 4:
                tickSystem();
                break;
            case GUNS:
                tickGuns();
                break;
            case CHANGE:
                tickChange();
                break;
            case EXPERIENCE:
                tickExperience();
                break;
            case UPGRADES:
                tickUpgrades();
                break;
            case UPGRADE:
                tickUpgrade();
                break;
            case EVOLVE:
                tickEvolve();
                break;
            default:
                break;
        }
        uiTree.update(delta);
    }

    /**
     * The ready panel slides in with its rows; up and down choose a row (the chosen one, readyRow,
     * sits 50 pixels right, as stepReady places it), and the left soft key, fire or 5 (or a tap on
     * the lower left corner) takes it, as does a tap on the row: row 0 slides the panel out and the
     * fight starts once it is gone, row 1 opens the gun slots. The right soft key (or a tap on the
     * lower right corner, the panel's first-aid button) opens the health box: confirming it heals
     * the player from the first-aid supply (firstAid, "急救包") as far as it reaches.
     */
    private void tickReady() {
        if (dialogType != -1) {
            updateDialog();
            if (dialogType == -1 && dialogResult == 0) {
                // The heal is the smaller of the missing health and the supply. Example: maximum
                // 100, health 70 and firstAid 50 take 30 from the supply and leave 20.
                int heal = Math.min(player.getMaxHealth() - (int) player.getStat((byte) 0), player.firstAid);
                if (heal > 0) {
                    player.firstAid -= heal;
                    player.updateHealthHud(heal);
                }
            }
            return;
        }
        if (readyOn) {
            if (stepReady()) {
                if (wasPressed(4100) || wasPressed(8448)) {
                    // With two rows, both directions step to the other row. Up adds READY_ROWS -
                    // 1, which is one back modulo READY_ROWS.
                    readyRow = (readyRow + (wasPressed(4100) ? READY_ROWS - 1 : 1)) % READY_ROWS;
                    for (int i = 0; i < READY_ROWS; i++) {
                        // The chosen row moves 50 pixels right, and tapReadyRow tests the row's
                        // moved rectangle.
                        uiTree.getChild("ready").getChild("st" + (2 + i)).setX((short) (i == readyRow ? 50 : 0));
                    }
                } else if (wasPressed(196640) || consumePointerIn(0, 260, 140, 100) || tapReadyRow()) {
                    if (readyRow == 0) {
                        setReady(false);
                    } else {
                        setState(GUNS);
                    }
                } else if (wasPressed(262144) || consumePointerIn(500, 260, 140, 100)) {
                    openDialog((byte) 7, null);
                }
            }
        } else if (stepReady()) {
            // Once the panel has slid out, the fight starts.
            setState((byte) 1);
        }
    }

    /**
     * A tap on a row of the ready panel chooses it.
     */
    private boolean tapReadyRow() {
        for (int i = 0; i < READY_ROWS; i++) {
            if (tapOn(uiTree.getChild("ready").getChild("st" + (2 + i)))) {
                readyRow = i;
                return true;
            }
        }
        return false;
    }

    /**
     * Takes a tap on the item's rectangle.
     */
    private boolean tapOn(DisplayItem item) {
        return consumePointerIn(item.getX(), item.getY(), item.getWidth(), item.getHeight());
    }

    /**
     * The gun slots: left and right (or a tap on a slot of "shortcut") choose slot 0 or 1, whose
     * gun "choicegun" shows; the left soft key, fire or 5 (lower left corner) opens the guns that
     * may take the slot; the right soft key (lower right corner) saves the choice with the slot and
     * returns to the ready panel.
     */
    private void tickGuns() {
        if (wasPressed(16400) || wasPressed(32832)) {
            slot = wasPressed(16400) ? 0 : 1;
            showSlots();
        } else if (consumePointerIn(100, 240, 200, 60)) {
            slot = 0;
            showSlots();
        } else if (consumePointerIn(340, 240, 200, 60)) {
            slot = 1;
            showSlots();
        } else if (wasPressed(196640) || consumePointerIn(0, 300, 140, 60)) {
            setState(CHANGE);
        } else if (wasPressed(262144) || consumePointerIn(500, 300, 140, 60)) {
            uiTree.setVisible("choicegun", false);
            uiTree.setVisible("shortcut", false);
            saveGameState();
            setState((byte) 0);
        }
    }

    /**
     * The guns for the slot, Gun.filterAvailable's list (guns in no slot): up and down (or a tap on
     * a row) choose one; the left soft key, fire or 5 puts it in the slot (Gun.placeInSlot, which
     * swaps out the gun there); the right soft key returns to the slots. When the gun in hand has
     * left its slot, the slot's new gun is taken up.
     */
    private void tickChange() {
        Vector guns = Gun.filteredGuns;
        if (moveInList(guns.size())) {
            showChangeList();
        } else if (wasPressed(196640) || consumePointerIn(0, 300, 140, 60)) {
            // With an empty list, the key only goes back to the slots.
            if (guns.size() > 0) {
                Gun gun = (Gun) guns.elementAt(selectedEntry);
                Gun.placeInSlot(gun.listIndex, (byte) slot);
                // After placeInSlot, a gun in hand with no slot was swapped out, so the slot's new
                // gun is taken up.
                if (player.currentWeapon.slotIndex < 0) {
                    player.selectWeapon(gun.listIndex);
                }
            }
            setState(GUNS);
        } else if (wasPressed(262144) || consumePointerIn(500, 300, 140, 60)) {
            setState(GUNS);
        }
    }

    /**
     * Up and down (or a tap on a row) move the cursor of a gun list of size entries, going round
     * at either end, and scroll it to keep the cursor among the LIST_ROWS rows shown. True when
     * the cursor moved.
     */
    private boolean moveInList(int size) {
        if (size == 0) {
            return false;
        }
        if (wasPressed(4100) || wasPressed(8448)) {
            // Up adds size - 1, which is one back modulo size. Example: with size 5, up from 0
            // gives 4.
            selectedEntry = (selectedEntry + (wasPressed(4100) ? size - 1 : 1)) % size;
        } else {
            int i = 0;
            // firstIndex + i < size is tested first, so a tap on an empty row is not taken and
            // stays for the caller's later checks. Row i covers y 56 + 40i to 91 + 40i.
            while (i < LIST_ROWS && !(firstIndex + i < size && consumePointerIn(36, 56 + 40 * i, 268, 36))) {
                i++;
            }
            if (i == LIST_ROWS) {
                return false;
            }
            selectedEntry = firstIndex + i;
        }
        // The window keeps the cursor in view. Example: selectedEntry 4 with firstIndex 0 gives
        // firstIndex 4 - 4 + 1 = 1; back up to 0 gives firstIndex 0.
        if (selectedEntry < firstIndex) {
            firstIndex = selectedEntry;
        } else if (selectedEntry >= firstIndex + LIST_ROWS) {
            firstIndex = selectedEntry - LIST_ROWS + 1;
        }
        return true;
    }

    /**
     * "shortcut" shows the icon and name of each slot's gun with the cursor on the chosen slot;
     * "choicegun" shows the chosen slot's gun.
     */
    private void showSlots() {
        Animation layer = uiTree.getChild("shortcut");
        for (int i = 0; i < Gun.slots.length; i++) {
            Gun gun = Gun.slots[i];
            layer.getChild("st" + (3 + i)).setImage(gun == null ? null : Gun.gunIcons[dataTables[2][gun.typeId][12]]);
            layer.getChild("st" + (7 + i)).setText(gun == null ? "" : getText(dataTables[2][gun.typeId][0]));
        }
        // The cursor sits at x 96 for slot 0 and 336 for slot 1.
        layer.getChild("st0").setX((short) (96 + 240 * slot));
        showGun(uiTree.getChild("choicegun"), 4, Gun.slots[slot]);
    }

    private void showChangeList() {
        Animation layer = uiTree.getChild("changegun");
        showList(layer, Gun.filteredGuns, false);
        layer.getChild("st17").setVisible(Gun.filteredGuns.size() == 0);
        // An element is read only from a list that is not empty.
        showGun(layer, 9, Gun.filteredGuns.size() == 0 ? null : (Gun) Gun.filteredGuns.elementAt(selectedEntry));
    }

    /**
     * The rows st5 to st8 of a list layer name the guns from firstIndex on, with their upgrade
     * percentage when asked; the cursor st4 lies under the row of selectedEntry.
     */
    private void showList(Animation layer, Vector guns, boolean percent) {
        for (int i = 0; i < LIST_ROWS; i++) {
            String text = "";
            if (firstIndex + i < guns.size()) {
                Gun gun = (Gun) guns.elementAt(firstIndex + i);
                text = getText(dataTables[2][gun.typeId][0]);
                if (percent) {
                    text = text + " " + gun.getUpgradePercent() + "%";
                }
            }
            layer.getChild("st" + (5 + i)).setText(text);
        }
        // Rows are 40 pixels apart from y 56, the same spacing as moveInList's tap rectangles.
        layer.getChild("st4").setY((short) (56 + 40 * (selectedEntry - firstIndex)));
    }

    /**
     * A gun's picture, name and stats (damage, range and ammo, rate: Gun.getStatText) in the items
     * st(first) to st(first + 7) of the layer, with the stat labels between the values, and its
     * description in ta0; no gun empties them.
     */
    private static void showGun(Animation layer, int first, Gun gun) {
        layer.getChild("st" + first).setImage(gun == null ? null : Gun.gunImages[dataTables[2][gun.typeId][12]]);
        layer.getChild("st" + (first + 1)).setText(gun == null ? "" : getText(dataTables[2][gun.typeId][0]));
        for (byte stat = 0; stat < 3; stat++) {
            // Values go to items first + 3, first + 5 and first + 7, and the labels between them
            // are left alone. For "changegun" (first 9) that is st12, st14 and st16, leaving st17
            // for the empty-list notice.
            layer.getChild("st" + (first + 3 + 2 * stat)).setText(gun == null ? "" : gun.getStatText(stat));
        }
        layer.getChild("ta0").setText(gun == null ? "" : getText(dataTables[2][gun.typeId][13]));
    }

    /**
     * One tick of the fight: dialog boxes, the speech box and the full-screen message hold it;
     * otherwise input, spawns, units, windows, the charge attack, effects and HUD run in turn, and
     * the stage ends when the player's health is gone or every unit of the batch is beaten.
     */
    private void tickFight() {
        if (dialogType != -1) {
            updateDialog();
            return;
        }
        if (uiTree.getChild("speak").isVisible()) {
            // Once the portrait has slid in, a key or tap shows the rest of the text while it is
            // being typed, and closes the box once it is all there: isSpeechFinished clamps a
            // typing position that has run past the text and reports false then.
            if (updateSpeech() && (wasPressed(196640) || consumePointerIn(0, 0, getScreenWidth(), getScreenHeight()))) {
                unnamed.Sprite text = (unnamed.Sprite) uiTree.getChild("speak").getChild("ta0");
                if (isSpeechFinished()) {
                    text.setPosition(text.getLength() + text.getMargin());
                } else {
                    uiTree.setVisible("speak", false);
                    // The support slot whose speech this was has been heard.
                    if (speakingSlot >= 0) {
                        setSlotState(speakingSlot, (byte) 2);
                    }
                }
            }
            return;
        }
        if (uiTree.getChild("screen").isVisible()) {
            if (wasPressed(196640) || consumePointerIn(0, 0, getScreenWidth(), getScreenHeight())) {
                uiTree.setVisible("screen", false);
            }
            return;
        }
        // The soft keys, or a tap on the lower right corner, open the system panel.
        if (wasPressed(131072) || wasPressed(262144) || consumePointerIn(570, 330, 70, 30)) {
            setState((byte) 4);
            return;
        }
        handleAim();
        // * switches between the guns of the two slots.
        if (wasPressed(1024)) {
            switchGun();
        }
        // The charge attack: key # or a tap on its gauge. A redeemed charge starts the banner,
        // and nextFrame runs the burst at its end.
        if (Gun.burstTick > 31 && (wasPressed(2048) || tapOn(uiTree.getChild("world").getChild("gu4")))) {
            if (Gun.charge >= Gun.fullCharge) {
                redeemCharge();
                // The banner starts only when redeemCharge has emptied the charge.
                if (Gun.charge == 0) {
                    Gun.burstTick = 0;
                }
            }
        }
        updateTargets();
        // Fire or 5 held keeps shooting at the gun's rate; a tap anywhere not taken above is one
        // pull of the trigger.
        fire(isDown(65568) || wasPressed(65568) || consumePointerIn(0, 0, getScreenWidth(), getScreenHeight()));
        spawnWave();
        for (int i = 0; i < enemyCount; i++) {
            if (enemyUnits[i].alive) {
                // Each unit's visibility follows the camera every tick.
                enemyUnits[i].animator.visible = player.camera.isVisible(enemyUnits[i].animator.position);
                enemyUnits[i].updateAi();
            }
        }
        if (playerMode == 2 && boss != null && boss.alive) {
            boss.animator.visible = player.camera.isVisible(boss.animator.position);
            boss.updateAi();
        }
        if (playerMode == 1) {
            // The lock target homes and bursts through stepState; once it is gone, it is placed
            // again after lockTargetDelay ticks, the delay placeLockTarget draws.
            if (lockTarget.alive) {
                lockTarget.animator.visible = player.camera.isVisible(lockTarget.animator.position);
                lockTarget.stepState();
            } else if (lockTargetDelay > 0) {
                lockTargetDelay--;
            } else {
                placeLockTarget();
            }
        } else {
            for (int i = 0; i < oilTanks.length; i++) {
                oilTanks[i].animator.visible = player.camera.isVisible(oilTanks[i].animator.position);
                oilTanks[i].stepState();
            }
        }
        for (int i = 0; i < targets.length; i++) {
            targets[i].advance();
        }
        tickCharge();
        // nextFrame reports the burst's end, and burstTick goes back to idle.
        if (Gun.burstTick <= 31 && nextFrame()) {
            Gun.burstTick = 33;
        }
        player.update();
        player.currentWeapon.updateAnimation();
        EffectManager.updateEffects(player.camera.direction);
        updateWorld();
        showAchievementPopup();
        showGunPopup();
        showTimeMessage();
        // playTime counts fight ticks only.
        playTime++;
        if (playerMode == 2) {
            stageClock--;
            // stageClock falls by one a tick and the text changes every 10 ticks, as
            // minutes/seconds. Example: 1234 shows "2/3" (1234 / 600 = 2 and 123 % 60 = 3);
            // seconds have no leading zero.
            if (stageClock % 10 == 0) {
                uiTree.getChild("world").getChild("st32").setGlyphText(17, new StringBuffer().append(stageClock / 600).append("/").append((stageClock / 10) % 60).toString(), 16, 21);
            }
        }
        callSupport();
        updateAmmoBar();
        // Stat 0 is the player's health; in player mode 2 the stage clock running out
        // loses the stage as well. Out of health, the revive in place (pay type 1) is offered over
        // the "lose" layer.
        if (player.getStat((byte) 0) <= 0.0F || (playerMode == 2 && stageClock <= 0)) {
            setState((byte) 3);
            if (player.getStat((byte) 0) <= 0.0F) {
                offerPurchase((byte) 1);
            }
        } else if (remainingUnits <= 0 && !unitsLeft()) {
            winBatch();
            setState((byte) 2);
        }
    }

    /**
     * Left and right turn the view a step a tick while held (a press shorter than a tick still
     * makes one step), times the settings' view speed (viewSpeed); up and down pitch it. The
     * camera keeps its pitch in rotationOffset, which resetStage and initCamera undo. Pitched off
     * level the view aims (autoTarget): the aim's height at a unit decides whether it is hit, so a
     * bug is hit only with the view pitched down onto it.
     */
    private void handleAim() {
        // Left takes precedence when both turn keys are down.
        if (wasPressed(16400) || isDown(16400)) {
            player.camera.turn(TURN_STEP * viewSpeed);
        } else if (wasPressed(32832) || isDown(32832)) {
            player.camera.turn(-TURN_STEP * viewSpeed);
        }
        // The limit is tested before the step, so the offset stays within -30 to 30. At 30, up
        // does nothing.
        if ((wasPressed(4100) || isDown(4100)) && player.rotationOffset + PITCH_STEP <= PITCH_LIMIT) {
            player.camera.getCamera().postRotate(PITCH_STEP, 1.0F, 0.0F, 0.0F);
            player.rotationOffset += PITCH_STEP;
        } else if ((wasPressed(8448) || isDown(8448)) && player.rotationOffset - PITCH_STEP >= -PITCH_LIMIT) {
            player.camera.getCamera().postRotate(-PITCH_STEP, 1.0F, 0.0F, 0.0F);
            player.rotationOffset -= PITCH_STEP;
        }
        // Aiming is on exactly while the view is pitched off level.
        player.autoTarget = player.rotationOffset != 0.0F;
    }

    /**
     * Takes up the gun of the other slot, if there is one; the player's sequence 2 is the change of
     * guns, as in the opening cinematic.
     */
    private void switchGun() {
        // A gun in slot 1 switches to slot 0. So does a gun with no slot, as its slotIndex is not
        // 0.
        Gun other = Gun.slots[player.currentWeapon.slotIndex == 0 ? 1 : 0];
        if (other != null && other != player.currentWeapon) {
            player.selectWeapon(other.listIndex);
            player.setSequence((byte) 2, (byte) 1, (byte) 0, true);
            player.reloadTimer = 0;
            fireWait = 0;
            player.updateWeaponHud();
            player.updateItemHud();
        }
    }

    /**
     * One tick of the gun in hand. A pull of the trigger shoots through resolveAttacks (the
     * targets updateTargets marked take the gun's damage) and plays the player's firing sequence
     * 3; the next shot waits the gun's rate in ticks. Each shot uses a round of the gun's load
     * (loadedAmmo, kept in the slot); an empty gun reloads for its reloadTime, taking up to a full
     * load (ammo) from the player's spare rounds (magazine). A gun whose ammo is 9999 or more never
     * runs out, nor does any gun while a bought revive runs.
     */
    private void fire(boolean trigger) {
        Gun gun = player.currentWeapon;
        // limited is fixed at the start of the tick, so a revive ending during this tick still
        // counts for it.
        boolean limited = gun.ammo < UNLIMITED && player.reviveTimer <= 0;
        // fireWait counts down every tick, with or without the trigger and during a reload, so the
        // wait and the reload run at the same time.
        if (fireWait > 0) {
            fireWait--;
        }
        if (player.reloadTimer > 0) {
            if (--player.reloadTimer == 0) {
                // The reload takes only what fits and what is spare. Example: ammo 30, loadedAmmo
                // 0 and magazine 12 load 12 rounds and leave the magazine at 0.
                int rounds = Math.min(gun.ammo - gun.loadedAmmo, player.magazine);
                gun.loadedAmmo += rounds;
                player.magazine -= rounds;
            }
            return;
        }
        if (!trigger || fireWait > 0) {
            return;
        }
        // With no spare rounds, reload does nothing, so an empty gun stays silent; each pull tries
        // again.
        if (limited && gun.loadedAmmo <= 0) {
            reload(gun);
            return;
        }
        resolveAttacks();
        player.setSequence((byte) 3, (byte) 1, (byte) 0, true);
        fireWait = gun.fireRate;
        // The reload starts as the last round goes, not on the next pull.
        if (limited && --gun.loadedAmmo <= 0) {
            reload(gun);
        }
    }

    /**
     * Starts a reload when spare rounds are left; the player's sequence 4 plays meanwhile.
     */
    private void reload(Gun gun) {
        if (player.magazine > 0) {
            // A reloadTime of 0 or less still gives one tick. A timer left at 0 would mean no
            // reload at all, and fire's countdown would never fill the gun.
            player.reloadTimer = gun.reloadTime > 0 ? gun.reloadTime : 1;
            player.setSequence((byte) 4, (byte) 1, (byte) 0, true);
        }
    }

    /**
     * The yellow gauge under the health bar: the rounds left in the gun, or how far a reload has
     * come.
     */
    private void updateAmmoBar() {
        Gun gun = player.currentWeapon;
        ProgressBar bar = (ProgressBar) uiTree.getChild("world").getChild("gu2");
        // The reload bar is checked first; its progress rises from 0 to reloadTime as reloadTimer
        // falls.
        if (player.reloadTimer > 0) {
            bar.setMax(gun.reloadTime);
            bar.setProgress(gun.reloadTime - player.reloadTimer);
        } else if (gun.ammo >= UNLIMITED) {
            // An unlimited gun shows a full bar (1 of 1).
            bar.setMax(1L);
            bar.setProgress(1L);
        } else {
            bar.setMax(gun.ammo);
            bar.setProgress(gun.loadedAmmo);
        }
    }

    /**
     * spawnDelay counts down to the next spawn: spawnUnit draws it anew from the stage row after each spawn, and
     * the next unit comes into the first free pool slot once it has run down. spawnUnit itself
     * keeps to the batch's budget. A unit of the boss model (category 2 and up) shows its gauge.
     */
    private void spawnWave() {
        if (spawnDelay > 0) {
            spawnDelay--;
            return;
        }
        for (int i = 0; i < enemyCount; i++) {
            if (!enemyUnits[i].alive) {
                if (spawnUnit(i)) {
                    ShooterScreen.updateCountHud();
                    if (enemyUnits[i].category >= 2) {
                        showBossGauge(enemyUnits[i]);
                    }
                }
                // At most one free pool slot is tried a tick, and the method returns even when
                // spawnUnit refuses.
                return;
            }
        }
    }

    private boolean unitsLeft() {
        for (int i = 0; i < enemyCount; i++) {
            if (enemyUnits[i].alive) {
                return true;
            }
        }
        return playerMode == 2 && boss != null && boss.alive;
    }

    /**
     * The support slots (the speeches of st rows 179 to 185, supportSlots): each speaks once, when
     * its moment first comes, and setSlotState does what the slot brings (slot 0 lights the HUD
     * icon of stage 1, slot 6 the charge gauge, full). Slot 0 speaks at the first fight, 1 when a
     * window is first struck, 2 at the first fight of a later stage, 3 at the first hit from
     * behind, 4 when a boss first comes, 5 at the first reload and 6 from the second batch on.
     */
    private void callSupport() {
        // Only one speech at a time; a new one waits until the box is closed.
        if (uiTree.getChild("speak").isVisible()) {
            return;
        }
        int slot = -1;
        // One slot a tick, in this order of precedence: 0, 6, 2, 1, 3, 4, 5. Only slots still at
        // state 0 are taken.
        if (getSlotState(0) == 0) {
            slot = 0;
        } else if (getSlotState(6) == 0 && bonus >= 1) {
            slot = 6;
        } else if (getSlotState(2) == 0 && cellIndex >= 1) {
            slot = 2;
        } else if (getSlotState(1) == 0 && windowStruck()) {
            slot = 1;
        } else if (getSlotState(3) == 0 && (player.dangerTimers[3] > 0 || player.dangerTimers[4] > 0 || player.dangerTimers[5] > 0)) {
            slot = 3;
        } else if (getSlotState(4) == 0 && bossCame()) {
            slot = 4;
        } else if (getSlotState(5) == 0 && player.reloadTimer > 0) {
            slot = 5;
        }
        if (slot >= 0) {
            setSlotState(slot, (byte) 1);
        }
    }

    private static boolean windowStruck() {
        for (int i = 0; i < targets.length; i++) {
            // A window counts as struck once its value is below 100.
            if (targets[i].value < 100) {
                return true;
            }
        }
        return false;
    }

    private static boolean bossCame() {
        for (int i = 0; i < enemyCount; i++) {
            if (enemyUnits[i].alive && enemyUnits[i].category >= 2) {
                return true;
            }
        }
        return playerMode == 2 && boss != null && boss.alive;
    }

    /**
     * The batch is won: the money record is kept and the next batch is set. A stage (row of table
     * 0) holds the batches up to its column 0, so once bonus passes it the next stage follows;
     * after the last batch or stage the game starts again from the first, one cycle higher
     * ("第N循环" in the archive list), where units have more health. The slot is saved, so the
     * next load, and the archive's continue, start there.
     */
    private void winBatch() {
        setScore(player.score);
        bonus++;
        // bonus is not reset when the stage changes; it indexes table 17 across stages. Example:
        // if stage 0's column 0 is 3, batches 0 to 3 belong to stage 0, and bonus 4 moves to stage
        // 1.
        if (bonus > dataTables[0][cellIndex][0]) {
            cellIndex++;
        }
        // Running out of either table wraps both to the start. ammo counts the cycles.
        if (bonus >= dataTables[17].length || cellIndex >= dataTables[0].length) {
            bonus = 0;
            cellIndex = 0;
            ammo++;
            advanceCycle();
        }
        // Saved after the next batch is set, so a reload of the slot starts at the next batch.
        saveGameState();
    }

    /**
     * The "win" layer waits for the left soft key, fire or 5 (or a tap); the experience screen
     * follows.
     */
    private void tickWon() {
        if (wasPressed(196640) || consumePointerIn(0, 0, getScreenWidth(), getScreenHeight())) {
            uiTree.setVisible("win", false);
            setState(EXPERIENCE);
        }
    }

    /**
     * The experience screen waits for the left soft key, fire or 5 (or a tap); the guns to upgrade
     * follow.
     */
    private void tickExperience() {
        if (wasPressed(196640) || consumePointerIn(0, 0, getScreenWidth(), getScreenHeight())) {
            uiTree.setVisible("expup", false);
            setState(UPGRADES);
        }
    }

    /**
     * "expup": the rank (table 10) and the experience toward the next rank, with its gauge, what
     * the stage has brought in experience (the kills' addExperience) and money (the kill rewards,
     * less the charges paid), and st12 when the rank has risen.
     */
    private void showExperience() {
        Animation layer = uiTree.getChild("expup");
        int rank = player.rank;
        // Past the last row of table 10, next equals the experience, so the gauge shows full.
        // Example: a column 1 value of 50 needs 5000 experience; the multiplication is done in
        // long.
        long next = rank + 1 < dataTables[10].length ? dataTables[10][rank + 1][1] * 100L : player.experience;
        layer.getChild("st4").setText(getText(dataTables[10][rank][0]));
        layer.getChild("st6").setText(player.experience + "/" + next);
        ((ProgressBar) layer.getChild("gu0")).setMax(next);
        ((ProgressBar) layer.getChild("gu0")).setProgress(player.experience);
        layer.getChild("st9").setText("+" + (player.experience - startExperience));
        // Only a gain gets "+"; a loss prints its own minus sign. Example: 120 money less than at
        // the start shows "-120".
        layer.getChild("st11").setText((player.score >= startMoney ? "+" : "") + (player.score - startMoney));
        layer.getChild("st12").setVisible(rank > startRank);
    }

    /**
     * The guns to upgrade, all of Gun.allGuns with their upgrade percentage: up and down (or a tap
     * on a row) choose one; the left soft key, fire or 5 opens its upgrades, or its change to the
     * next model once it is fully upgraded and has one (Gun.getUpgradeState 1); the right soft key
     * (lower right corner) ends the upgrades: the slot is saved and the next batch loads from it
     * through GameFlow's state 9.
     */
    private void tickUpgrades() {
        if (moveInList(Gun.allGuns.size())) {
            showUpgradeList();
        } else if (wasPressed(196640) || consumePointerIn(0, 300, 140, 60)) {
            upgradeGun = (Gun) Gun.allGuns.elementAt(selectedEntry);
            setState(upgradeGun.getUpgradeState() == 1 ? EVOLVE : UPGRADE);
        } else if (wasPressed(262144) || consumePointerIn(500, 300, 140, 60)) {
            uiTree.setVisible("choiceup", false);
            saveGameState();
            GameFlow.getInstance().setState((byte) 9);
        }
    }

    private void showUpgradeList() {
        Animation layer = uiTree.getChild("choiceup");
        showList(layer, Gun.allGuns, true);
        Gun gun = (Gun) Gun.allGuns.elementAt(selectedEntry);
        layer.getChild("st9").setImage(Gun.gunImages[dataTables[2][gun.typeId][12]]);
        layer.getChild("st11").setText("" + player.score);
    }

    /**
     * One gun's upgrades, a row each for damage, range and ammo, and rate: up and down (or a tap
     * on a row) choose one; the left soft key, fire or 5 buys its next level for its price
     * (Gun.getNextStat) when the gun can take it and the money reaches; once the gun has all its
     * levels and a next model, that change is offered. The right soft key returns to the guns.
     */
    private void tickUpgrade() {
        if (wasPressed(4100) || wasPressed(8448)) {
            // Adding 2 modulo 3 is one row up. Example: up from row 0 gives row 2.
            row = (row + (wasPressed(4100) ? 2 : 1)) % 3;
            showUpgrade();
        } else if (consumePointerIn(20, 70, 600, 44) || consumePointerIn(20, 120, 600, 44) || consumePointerIn(20, 170, 600, 44)) {
            // The three rectangles are 50 pixels apart with gaps between them. Example: y 70 to
            // 113 gives row 0, 120 to 163 row 1, and 170 to 213 row 2.
            row = (PointerState.lastPointerY - 70) / 50;
            showUpgrade();
        } else if (wasPressed(196640) || consumePointerIn(0, 300, 140, 60)) {
            Gun gun = upgradeGun;
            byte stat = (byte) row;
            // Both the level's availability and the money are required; otherwise the key does
            // nothing.
            if (canUpgrade(gun, stat) && player.score >= gun.getNextStat(stat)) {
                player.addScore(-gun.getNextStat(stat));
                if (stat == 0) {
                    gun.setDamageLevel(gun.damageLevel + 1);
                } else if (stat == 1) {
                    gun.setRangeLevel(gun.rangeLevel + 1);
                } else {
                    gun.setRateLevel(gun.rateLevel + 1);
                }
                gun.unlockAchievement();
                // A gun that has just become fully upgraded and has a next model goes straight to
                // the change.
                if (gun.getUpgradeState() == 1) {
                    setState(EVOLVE);
                } else {
                    showUpgrade();
                }
            }
        } else if (wasPressed(262144) || consumePointerIn(500, 300, 140, 60)) {
            setState(UPGRADES);
        }
    }

    private static boolean canUpgrade(Gun gun, byte stat) {
        if (stat == 0) {
            return gun.canUpgradeDamage();
        } else if (stat == 1) {
            return gun.canUpgradeRange();
        }
        // Any stat other than 0 and 1 is read as the rate.
        return gun.canUpgradeRate();
    }

    /**
     * "gunup": per row the value and what the next level makes it (Gun.getNextStatText), its price
     * or text 294, "full", and two gauges out of the top level's value (Gun.getLevelValue): gu0-gu2
     * the next level's (getNextLevelValue) under gu3-gu5 the present one's (getStat); the money.
     */
    private void showUpgrade() {
        Animation layer = uiTree.getChild("gunup");
        Gun gun = upgradeGun;
        layer.getChild("st1").setText(getText(dataTables[2][gun.typeId][0]));
        for (byte stat = 0; stat < 3; stat++) {
            layer.getChild("st" + (8 + stat)).setText(gun.getNextStatText(stat));
            layer.getChild("st" + (11 + stat)).setText(canUpgrade(gun, stat) ? "" + gun.getNextStat(stat) : getText(294));
            ((ProgressBar) layer.getChild("gu" + stat)).setMax(gun.getLevelValue(stat));
            ((ProgressBar) layer.getChild("gu" + stat)).setProgress(gun.getNextLevelValue(stat));
            ((ProgressBar) layer.getChild("gu" + (3 + stat))).setMax(gun.getLevelValue(stat));
            ((ProgressBar) layer.getChild("gu" + (3 + stat))).setProgress(gun.getStat(stat));
        }
        // The cursor uses the same 70 + 50 * row spacing as the tap rows in tickUpgrade.
        layer.getChild("st4").setY((short) (70 + 50 * row));
        layer.getChild("st15").setText("" + player.score);
    }

    /**
     * The change to the next model: the left soft key, fire or 5 makes the gun the next type (its
     * next tier, Gun.setType, whose levels start again), the right soft key keeps it; either
     * returns to the guns.
     */
    private void tickEvolve() {
        if (wasPressed(196640) || consumePointerIn(0, 300, 140, 60)) {
            upgradeGun.setType(upgradeGun.typeId + 1);
            setState(UPGRADES);
        } else if (wasPressed(262144) || consumePointerIn(500, 300, 140, 60)) {
            setState(UPGRADES);
        }
    }

    /**
     * "gunevl": the gun and its next model, pictures and names, and the tier it goes from and to
     * (Gun.getStat and getNextLevelValue, stat 3).
     */
    private void showEvolve() {
        Animation layer = uiTree.getChild("gunevl");
        Gun gun = upgradeGun;
        for (int i = 0; i < 2; i++) {
            // Reads row typeId + 1 of table 2. This screen opens only when getUpgradeState is 1,
            // as tickUpgrades and tickUpgrade check.
            layer.getChild("st" + (4 + i)).setImage(Gun.gunImages[dataTables[2][gun.typeId + i][12]]);
            layer.getChild("st" + (6 + i)).setText(getText(dataTables[2][gun.typeId + i][0]));
        }
        layer.getChild("st9").setText(gun.getStat((byte) 3) + "->" + gun.getNextLevelValue((byte) 3));
    }

    /**
     * The "lose" layer: the left soft key, fire or 5 (lower left corner) loads the batch again from
     * the slot, as it was saved at the last win; the right soft key (lower right corner) returns
     * to the menu.
     */
    private void tickLost() {
        if (wasPressed(196640) || consumePointerIn(0, 260, 140, 100)) {
            uiTree.setVisible("lose", false);
            // State 9 loads the batch again from the saved slot; state 7 is the menu.
            GameFlow.getInstance().setState((byte) 9);
        } else if (wasPressed(262144) || consumePointerIn(500, 260, 140, 100)) {
            uiTree.setVisible("lose", false);
            GameFlow.getInstance().setState((byte) 7);
        }
    }

    /**
     * The system panel slides in and takes its rows through handleSystemInput, which moves the cursor
     * and confirms a tapped row; fire, 5 or the left soft key confirms the row under the cursor
     * the same way, and the right soft key (lower right corner) closes the panel. Dialogs, the
     * settings and the help opened from a row run here until they are closed; yes to row 4's
     * question (the full version) offers it. The dialog layer ("msg") lies under the panel's, so
     * the panel is hidden while a dialog is up and slides in again once it is closed.
     */
    private void tickSystem() {
        if (dialogType != -1) {
            updateDialog();
            if (dialogType == -1) {
                // Coming back from state 4 to 4 keeps systemRow on the row that opened the dialog.
                setState((byte) 4);
                // Yes to text 325 (row 4 without the full version) offers the full version.
                if (systemRow == 4 && !bonusUnlocked && dialogResult == 0) {
                    offerPurchase((byte) 0);
                }
            } else {
                // The panel is hidden on each tick that a dialog is up.
                uiTree.setVisible("system", false);
            }
            return;
        }
        if (uiTree.getChild("setting").isVisible()) {
            tickSetting();
            return;
        }
        if (uiTree.getChild("help").isVisible()) {
            tickHelp();
            return;
        }
        if (!stepSystem()) {
            return;
        }
        if (!systemOn) {
            // inputMask holds the key that started the slide-out. 131072, set when a row is
            // confirmed, runs the row; anything else resumes the fight.
            if (inputMask == 131072) {
                doSystemRow();
            } else {
                setState((byte) 1);
            }
        } else if (wasPressed(262144) || consumePointerIn(500, 260, 140, 100)) {
            inputMask = 262144;
            setSystem(false);
        } else if (wasPressed(196640)) {
            // As a tap on the chosen row in handleSystemInput: row 4 needs the full version.
            if (systemRow == 4 && !bonusUnlocked) {
                openDialog((byte) 1, getText(325));
            } else {
                setSystem(false);
                inputMask = 131072;
            }
        } else {
            handleSystemInput();
        }
    }

    /**
     * The confirmed row's job, once the panel has slid out. Row 1 opens the settings and row 2 the
     * help as the menu does (GameCanvas states 5 and 6); row 3 saves the slot through the save
     * dialog (type 2), which then shows its notice; row 4, which tickSystem lets through only with
     * the full version, opens the shop ("smsshop"); each comes back to the panel. Row 0, and any row
     * without a job here, resumes the fight where it was.
     */
    private void doSystemRow() {
        switch (systemRow) {
            case 1:
                selected = 0;
                buildSettingsScreen();
                setSetting(true);
                break;
            case 2:
                currentPage = 0;
                uiTree.setVisible("help", true);
                // The help has one page more than the text's frame count.
                pageCount = ((unnamed.Sprite) uiTree.getChild("help").getChild("ta0")).getFrameCount() + 1;
                uiTree.getChild("help").getChild("ta0").setColor(10145791);
                refreshHelp();
                break;
            case 3:
                openDialog((byte) 2, getText(396));
                break;
            case 4:
                openShop();
                break;
            default:
                setState((byte) 1);
                break;
        }
    }

    /**
     * The settings opened from the panel, in the menu's order of calls (GameCanvas.handleSettingsInput):
     * the right soft key (lower right corner) slides them out, and once they are gone the settings
     * are saved and the panel comes back.
     */
    private void tickSetting() {
        if (stepSetting()) {
            if (!settingOn) {
                if (inputMask == 262144) {
                    uiTree.setVisible("setting", false);
                    saveConfig();
                    setState((byte) 4);
                }
            } else if (wasPressed(262144) || consumePointerIn(500, 260, 140, 100)) {
                inputMask = 262144;
                setSetting(false);
            }
            // Settings input runs on every tick the panel has stepped, including the tick it
            // starts to slide out.
            handleSettingsInput();
        }
    }

    /**
     * The help opened from the panel, as in the menu (GameCanvas.handleHelpInput): left and right
     * turn the pages, the right soft key (lower right corner) goes back to the panel.
     */
    private void tickHelp() {
        if (wasPressed(262144) || consumePointerIn(500, 260, 140, 100)) {
            uiTree.setVisible("help", false);
            setState((byte) 4);
        }
        // Help input still runs in the tick the help closes.
        handleHelpInput();
    }

    /**
     * Offers a purchase of the pay type: startPurchase enters mode 1 and updateSmsPoint sets the
     * "smspoint" panel, which stays up until the purchase ends.
     */
    private void offerPurchase(byte payType) {
        startPurchase(payType);
        updateSmsPoint();
        // Each offer waits for its own confirmation.
        confirmed = false;
        // The shop is hidden under the offer, but shopRow stays set, so endPurchase shows the shop
        // again.
        uiTree.setVisible("smsshop", false);
        uiTree.setVisible("smspoint", true);
    }

    /**
     * The offer takes the left soft key, fire or 5 (lower left corner), and beginVerify opens the
     * payment screen (showPurchaseDialog); the right soft key (lower right corner) declines it. The
     * payment's result comes through SmsCallback while paintState shows mode 4 (sending), 3
     * (failure) or 2 (success, once checkPurchase has given and saved the goods): handleInput takes
     * the failure back to mode 1, which ends the purchase, and the same keys end it on success.
     */
    private void tickPurchase() {
        if (!confirmed) {
            if (wasPressed(196640) || consumePointerIn(0, 260, 140, 100)) {
                confirmed = true;
                beginVerify();
            } else if (wasPressed(262144) || consumePointerIn(500, 260, 140, 100)) {
                endPurchase();
            }
        } else if (mode2 == 3) {
            handleInput();
        } else if (mode2 == 1 || (mode2 == 2 && (wasPressed(0x60000) || consumePointerIn(0, 260, 140, 100) || consumePointerIn(500, 260, 140, 100)))) {
            endPurchase();
        }
    }

    /**
     * Back to the level: to the shop it was bought from; after a revive, to the fight where it
     * was; past the trial without the full version, to the menu.
     */
    private void endPurchase() {
        mode2 = 0;
        confirmed = false;
        uiTree.setVisible("smspoint", false);
        if (shopRow >= 0) {
            uiTree.setVisible("smsshop", true);
        } else if (screenState == 3 && player.getStat((byte) 0) > 0.0F) {
            uiTree.setVisible("lose", false);
            uiTree.setVisible("world", true);
            setState((byte) 1);
        } else if (!bonusUnlocked && !withinTrial()) {
            GameFlow.getInstance().setState((byte) 7);
        }
    }

    /**
     * Opens the "smsshop" layer (the system panel's row 4), which offers money, maximum health and
     * the radar (pay types 2 to 4).
     */
    private void openShop() {
        shopRow = 0;
        uiTree.setVisible("smsshop", true);
        refreshShop();
    }

    /**
     * Up and down choose a row (st1 to st3) and the left soft key, fire or 5 offers it, as does a
     * tap on it; the right soft key (lower right corner) closes the shop and the system panel comes
     * back.
     */
    private void tickShop() {
        // Taps are read first, and a tap opens its row's offer at once, without moving the cursor
        // first.
        for (byte i = 0; i < 3; i++) {
            if (tapOn(uiTree.getChild("smsshop").getChild("st" + (i + 1)))) {
                shopRow = i;
                offerPurchase((byte) (2 + i));
                return;
            }
        }
        if (wasPressed(196640)) {
            offerPurchase((byte) (2 + shopRow));
        } else if (wasPressed(262144) || consumePointerIn(500, 260, 140, 100)) {
            shopRow = -1;
            uiTree.setVisible("smsshop", false);
            setState((byte) 4);
        } else if (wasPressed(4100) || wasPressed(8448)) {
            // Adding 2 modulo 3 is one row up.
            shopRow = (byte) ((shopRow + (wasPressed(4100) ? 2 : 1)) % 3);
            refreshShop();
        }
    }

    /**
     * The chosen row is white, the others in the system panel's blue.
     */
    private void refreshShop() {
        for (int i = 0; i < 3; i++) {
            uiTree.getChild("smsshop").getChild("st" + (i + 1)).setColor(shopRow == i ? 16777215 : 10145791);
        }
    }
}

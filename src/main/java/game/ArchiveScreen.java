package game;

import javax.microedition.lcdui.Graphics;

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
 * weaponIndex holds the screen state, as in GameCanvas: 0 ready panel, 1 fight, 2 won, 3 lost,
 * 4 system panel.
 */
public final class ArchiveScreen extends GameScreen {
    // Turn and pitch per tick while the key is down, in degrees.
    private static final float TURN_STEP = 5.0F;
    private static final float PITCH_STEP = 1.0F;
    private static final float PITCH_LIMIT = 30.0F;
    // A gun with this much ammo or more never runs out (Gun.getStatText shows "+,").
    private static final int UNLIMITED = 9999;

    /**
     * Ticks before the gun in hand may fire again: its rate, Gun.fireRate, after each shot.
     */
    private int fireWait;

    public final void releaseResources() {
        super.releaseResources();
    }

    /**
     * Runs on the loop thread while drawMenuOverlay shows the loading bar, which follows the
     * count/counter markers set between the steps.
     */
    public final boolean isReady() {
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
            setupStage();
        }
        Gun.tickLimit = 33;
        player.reloadTimer = 0;
        fireWait = 0;
        playStageMusic();
        loadProgress3();
        count = 400;
        setState((byte) 0);
        return true;
    }

    /**
     * The chapter track, as the settings screen restarts it: chapters above 2 reuse the tracks of
     * chapters 0 to 2.
     */
    private void playStageMusic() {
        if (chapter > 2) {
            playMusic("cj" + (chapter - 3));
        } else {
            playMusic("cj" + chapter);
        }
    }

    public final void paintScene(Graphics graphics) {
        // As in GameCanvas: with the trail effect on, the frame is cleared to white first.
        if (EffectManager.trailActive) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, getScreenWidth(), getScreenHeight());
        }
        drawScrollingClouds(graphics);
        renderScene(graphics);
        drawBackdrop(graphics);
        drawFrame(graphics);
        if (weaponIndex == 1) {
            // drawFrame already draws the banner while ammoCooldowns[2] runs.
            if (player.ammoCooldowns[2] <= 0) {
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
        if (weaponIndex == 1) {
            drawRadarBlips(graphics);
        }
        paintState(graphics);
    }

    private void setState(byte state) {
        formation = this.weaponIndex;
        switch (state) {
            case 0:
                uiTree.setVisible("world", false);
                uiTree.setVisible("ready", true);
                setReady(true);
                break;
            case 1:
                // Back from the system panel the fight simply goes on; from the ready panel the
                // world HUD is set up and the radial fade opens the view.
                if (this.weaponIndex == 0) {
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
                if (this.weaponIndex == 1) {
                    offset = 0;
                }
                uiTree.setVisible("system", true);
                refreshMenu();
                setSystem(true);
                break;
            default:
                break;
        }
        this.weaponIndex = state;
    }

    /**
     * In player mode 2 initSpawns has placed the boss at its first waypoint; it enters with the
     * fight, and the stage clock "st32" starts from the level's time, pickRange (tenths of a
     * second), which each minion kill raises by 5 seconds (queueTimeEvent). The boss's gauge "gu6"
     * is updated by EnemyUnit as the boss is hit; its maximum is the boss's full value.
     */
    private void startBoss() {
        if (playerMode == 2 && boss != null) {
            boss.reset();
            deckTimer = pickRange;
            showBossGauge(boss);
        }
    }

    private static void showBossGauge(EnemyUnit unit) {
        ((ProgressBar) uiTree.getChild("world").getChild("gu6")).setMax((long) unit.getLocal((byte) 0));
        ((ProgressBar) uiTree.getChild("world").getChild("gu6")).setProgress((long) unit.getWorld((byte) 0));
        uiTree.getChild("world").getChild("gu6").setVisible(true);
    }

    public final void handleKey(int delta) {
        if (!this.active) {
            return;
        }
        shiftState();
        switch (weaponIndex) {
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
            default:
                break;
        }
        uiTree.update(delta);
    }

    /**
     * The ready panel slides in, waits for the left soft key, fire or 5 (or a tap on the lower
     * left corner), and slides out; the fight starts once it is gone. The right soft key (or a tap
     * on the lower right corner, the panel's first-aid button) opens the health box: confirming it
     * heals the player from the first-aid supply (burstCount, "急救包") as far as it reaches.
     */
    private void tickReady() {
        if (chunkIndex != -1) {
            updateScreen();
            if (chunkIndex == -1 && fileIndex == 0) {
                int heal = Math.min(player.getMaxHealth() - (int) player.getWorld((byte) 0), player.burstCount);
                if (heal > 0) {
                    player.burstCount -= heal;
                    player.updateHealthHud(heal);
                }
            }
            return;
        }
        if (readyOn) {
            if (stepReady()) {
                if (isHeld(196640) || consumePointerIn(0, 260, 140, 100)) {
                    setReady(false);
                } else if (isHeld(262144) || consumePointerIn(500, 260, 140, 100)) {
                    setScreen((byte) 7, null);
                }
            }
        } else if (stepReady()) {
            setState((byte) 1);
        }
    }

    /**
     * One tick of the fight: dialog boxes, the speech box and the full-screen message hold it;
     * otherwise input, spawns, units, windows, the charge attack, effects and HUD run in turn, and
     * the stage ends when the player's health is gone or every unit of the batch is beaten.
     */
    private void tickFight() {
        if (chunkIndex != -1) {
            updateScreen();
            return;
        }
        if (uiTree.getChild("speak").isVisible()) {
            // Once the portrait has slid in, a key or tap shows the rest of the text while it is
            // being typed, and closes the box once it is all there: isSpeechFinished clamps a
            // typing position that has run past the text and reports false then.
            if (updateSpeech() && (isHeld(196640) || consumePointerIn(0, 0, getScreenWidth(), getScreenHeight()))) {
                unnamed.Sprite text = (unnamed.Sprite) uiTree.getChild("speak").getChild("ta0");
                if (isSpeechFinished()) {
                    text.setPosition(text.getLength() + text.getMargin());
                } else {
                    uiTree.setVisible("speak", false);
                    // The support slot whose speech this was has been heard.
                    if (lastSelected2 >= 0) {
                        setSlotState(lastSelected2, (byte) 2);
                    }
                }
            }
            return;
        }
        if (uiTree.getChild("screen").isVisible()) {
            if (isHeld(196640) || consumePointerIn(0, 0, getScreenWidth(), getScreenHeight())) {
                uiTree.setVisible("screen", false);
            }
            return;
        }
        // The soft keys, or a tap on the lower right corner, open the system panel.
        if (isHeld(131072) || isHeld(262144) || consumePointerIn(570, 330, 70, 30)) {
            setState((byte) 4);
            return;
        }
        handleAim();
        // * switches between the guns of the two slots.
        if (isHeld(1024)) {
            switchGun();
        }
        // The charge attack: key # or a tap on its gauge. A redeemed charge starts the banner,
        // and nextFrame runs the burst at its end.
        if (Gun.tickLimit > 31 && (isHeld(2048) || consumePointerIn(uiTree.getChild("world").getChild("gu4").getX(), uiTree.getChild("world").getChild("gu4").getY(), uiTree.getChild("world").getChild("gu4").getWidth(), uiTree.getChild("world").getChild("gu4").getHeight()))) {
            if (Gun.selectedMode >= Gun.selectedRange) {
                redeemCharge();
                if (Gun.selectedMode == 0) {
                    Gun.tickLimit = 0;
                }
            }
        }
        updateTargets();
        // Fire or 5 held keeps shooting at the gun's rate; a tap anywhere not taken above is one
        // pull of the trigger.
        fire(isJustPressed(65568) || isHeld(65568) || consumePointerIn(0, 0, getScreenWidth(), getScreenHeight()));
        spawnWave();
        for (int i = 0; i < enemyCount; i++) {
            if (enemies2[i].alive) {
                enemies2[i].animator.visible = player.camera.isVisible(enemies2[i].animator.position);
                enemies2[i].updateAi();
            }
        }
        if (playerMode == 2 && boss != null && boss.alive) {
            boss.animator.visible = player.camera.isVisible(boss.animator.position);
            boss.updateAi();
        }
        if (playerMode == 1) {
            // The lock target homes and bursts through stepState; once it is gone, it is placed
            // again after cameraAngle ticks, the delay setupStage draws.
            if (lockTarget.alive) {
                lockTarget.animator.visible = player.camera.isVisible(lockTarget.animator.position);
                lockTarget.stepState();
            } else if (cameraAngle > 0) {
                cameraAngle--;
            } else {
                setupStage();
            }
        } else {
            for (int i = 0; i < oilTanks.length; i++) {
                oilTanks[i].animator.visible = player.camera.isVisible(oilTanks[i].animator.position);
                oilTanks[i].stepState();
            }
        }
        for (int i = 0; i < enemies.length; i++) {
            enemies[i].advance();
        }
        tickCharge();
        if (Gun.tickLimit <= 31 && nextFrame()) {
            Gun.tickLimit = 33;
        }
        player.update();
        player.currentWeapon.updateAnimation();
        EffectManager.updateEffects(player.camera.direction);
        updateWorld();
        showAchievementPopup();
        showGunPopup();
        showTimeMessage();
        playTime++;
        if (playerMode == 2) {
            deckTimer--;
            if (deckTimer % 10 == 0) {
                uiTree.getChild("world").getChild("st32").setScrollText(17, new StringBuffer().append(deckTimer / 600).append("/").append((deckTimer / 10) % 60).toString(), 16, 21);
            }
        }
        callSupport();
        updateAmmoBar();
        // World value 0 is the player's health; in player mode 2 the stage clock running out
        // loses the stage as well.
        if (player.getWorld((byte) 0) <= 0.0F || (playerMode == 2 && deckTimer <= 0)) {
            setState((byte) 3);
        } else if (remainingUnits <= 0 && !unitsLeft()) {
            winBatch();
            setState((byte) 2);
        }
    }

    /**
     * Left and right turn the view a step a tick while held (a press shorter than a tick still
     * makes one step); up and down pitch it. The camera keeps its pitch in rotationOffset, which
     * resetStage and initCamera undo.
     */
    private void handleAim() {
        if (isHeld(16400) || isJustPressed(16400)) {
            player.camera.turn(TURN_STEP);
        } else if (isHeld(32832) || isJustPressed(32832)) {
            player.camera.turn(-TURN_STEP);
        }
        if ((isHeld(4100) || isJustPressed(4100)) && player.rotationOffset + PITCH_STEP <= PITCH_LIMIT) {
            player.camera.getCamera().postRotate(PITCH_STEP, 1.0F, 0.0F, 0.0F);
            player.rotationOffset += PITCH_STEP;
        } else if ((isHeld(8448) || isJustPressed(8448)) && player.rotationOffset - PITCH_STEP >= -PITCH_LIMIT) {
            player.camera.getCamera().postRotate(-PITCH_STEP, 1.0F, 0.0F, 0.0F);
            player.rotationOffset -= PITCH_STEP;
        }
    }

    /**
     * Takes up the gun of the other slot, if there is one; the player's sequence 2 is the change of
     * guns, as in the opening cinematic.
     */
    private void switchGun() {
        Gun other = Gun.slots[player.currentWeapon.slotIndex == 0 ? 1 : 0];
        if (other != null && other != player.currentWeapon) {
            player.selectWeapon(other.listIndex);
            player.setSequence((byte) 2, (byte) 1, (byte) 0, true);
            player.reloadTimer = 0;
            fireWait = 0;
            player.updateWeaponHud();
            player.updateAmmoHud();
        }
    }

    /**
     * One tick of the gun in hand. A pull of the trigger shoots through resolveAttacks (the
     * targets updateTargets marked take the gun's damage) and plays the player's firing sequence
     * 3; the next shot waits the gun's rate in ticks. Each shot uses a round of the gun's load
     * (savedAmmo, kept in the slot); an empty gun reloads for its reloadTime, taking up to a full
     * load (ammo) from the player's spare rounds (magazine). A gun whose ammo is 9999 or more never
     * runs out.
     */
    private void fire(boolean trigger) {
        Gun gun = player.currentWeapon;
        if (fireWait > 0) {
            fireWait--;
        }
        if (player.reloadTimer > 0) {
            if (--player.reloadTimer == 0) {
                int rounds = Math.min(gun.ammo - gun.savedAmmo, player.magazine);
                gun.savedAmmo += rounds;
                player.magazine -= rounds;
            }
            return;
        }
        if (!trigger || fireWait > 0) {
            return;
        }
        if (gun.ammo < UNLIMITED && gun.savedAmmo <= 0) {
            reload(gun);
            return;
        }
        resolveAttacks();
        player.setSequence((byte) 3, (byte) 1, (byte) 0, true);
        fireWait = gun.fireRate;
        if (gun.ammo < UNLIMITED && --gun.savedAmmo <= 0) {
            reload(gun);
        }
    }

    /**
     * Starts a reload when spare rounds are left; the player's sequence 4 plays meanwhile.
     */
    private void reload(Gun gun) {
        if (player.magazine > 0) {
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
        if (player.reloadTimer > 0) {
            bar.setMax((long) gun.reloadTime);
            bar.setProgress((long) (gun.reloadTime - player.reloadTimer));
        } else if (gun.ammo >= UNLIMITED) {
            bar.setMax(1L);
            bar.setProgress(1L);
        } else {
            bar.setMax((long) gun.ammo);
            bar.setProgress((long) gun.savedAmmo);
        }
    }

    /**
     * score is the spawn delay: spawnUnit draws it anew from the stage row after each spawn, and
     * the next unit comes into the first free pool slot once it has run down. spawnUnit itself
     * keeps to the batch's budget. A unit of the boss model (category 2 and up) shows its gauge.
     */
    private void spawnWave() {
        if (score > 0) {
            score--;
            return;
        }
        for (int i = 0; i < enemyCount; i++) {
            if (!enemies2[i].alive) {
                if (spawnUnit(i)) {
                    ShooterScreen.updateCountHud();
                    if (enemies2[i].category >= 2) {
                        showBossGauge(enemies2[i]);
                    }
                }
                return;
            }
        }
    }

    private boolean unitsLeft() {
        for (int i = 0; i < enemyCount; i++) {
            if (enemies2[i].alive) {
                return true;
            }
        }
        return playerMode == 2 && boss != null && boss.alive;
    }

    /**
     * The support slots (the speeches of st rows 179 to 185, gridPositions): each speaks once, when
     * its moment first comes, and setSlotState does what the slot brings (slot 0 lights the HUD
     * icon of stage 1, slot 6 the charge gauge, full). Slot 0 speaks at the first fight, 1 when a
     * window is first struck, 2 at the first fight of a later stage, 3 at the first hit from
     * behind, 4 when a boss first comes, 5 at the first reload and 6 from the second batch on.
     */
    private void callSupport() {
        if (uiTree.getChild("speak").isVisible()) {
            return;
        }
        int slot = -1;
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
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].value < 100) {
                return true;
            }
        }
        return false;
    }

    private static boolean bossCame() {
        for (int i = 0; i < enemyCount; i++) {
            if (enemies2[i].alive && enemies2[i].category >= 2) {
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
        if (bonus > restrictTable[0][cellIndex][0]) {
            cellIndex++;
        }
        if (bonus >= restrictTable[17].length || cellIndex >= restrictTable[0].length) {
            bonus = 0;
            cellIndex = 0;
            ammo++;
            advanceCycle();
        }
        saveGameState();
    }

    /**
     * The "win" layer waits for the left soft key, fire or 5 (or a tap); the next batch then loads
     * from the slot through GameFlow's state 9.
     */
    private void tickWon() {
        if (isHeld(196640) || consumePointerIn(0, 0, getScreenWidth(), getScreenHeight())) {
            uiTree.setVisible("win", false);
            GameFlow.getInstance().setState((byte) 9);
        }
    }

    /**
     * The "lose" layer: the left soft key, fire or 5 (lower left corner) loads the batch again from
     * the slot, as it was saved at the last win; the right soft key (lower right corner) returns
     * to the menu.
     */
    private void tickLost() {
        if (isHeld(196640) || consumePointerIn(0, 260, 140, 100)) {
            uiTree.setVisible("lose", false);
            GameFlow.getInstance().setState((byte) 9);
        } else if (isHeld(262144) || consumePointerIn(500, 260, 140, 100)) {
            uiTree.setVisible("lose", false);
            GameFlow.getInstance().setState((byte) 7);
        }
    }

    /**
     * The system panel slides in and takes its rows through handleInput2, which moves the cursor
     * and confirms a tapped row; fire, 5 or the left soft key confirms the row under the cursor
     * the same way, and the right soft key (lower right corner) closes the panel. Dialogs, the
     * settings and the help opened from a row run here until they are closed. The dialog layer
     * ("msg") lies under the panel's, so the panel is hidden while a dialog is up and slides in
     * again once it is closed.
     */
    private void tickSystem() {
        if (chunkIndex != -1) {
            updateScreen();
            if (chunkIndex == -1) {
                setState((byte) 4);
            } else {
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
            if (inputMask == 131072) {
                doSystemRow();
            } else {
                setState((byte) 1);
            }
        } else if (isHeld(262144) || consumePointerIn(500, 260, 140, 100)) {
            inputMask = 262144;
            setSystem(false);
        } else if (isHeld(196640)) {
            // As a tap on the chosen row in handleInput2: row 4 needs the full version.
            if (offset == 4 && !bonusUnlocked) {
                setScreen((byte) 1, getText(325));
            } else {
                setSystem(false);
                inputMask = 131072;
            }
        } else {
            handleInput2();
        }
    }

    /**
     * The confirmed row's job, once the panel has slid out. Row 1 opens the settings and row 2 the
     * help as the menu does (GameCanvas states 5 and 6); row 3 saves the slot through the save
     * dialog (type 2), which then shows its notice; each comes back to the panel. Row 0, and any row
     * without a job here, resumes the fight where it was.
     */
    private void doSystemRow() {
        switch (offset) {
            case 1:
                selected = 0;
                buildSettingsScreen();
                setSetting(true);
                break;
            case 2:
                currentPage = 0;
                uiTree.setVisible("help", true);
                glowLevel = ((unnamed.Sprite) uiTree.getChild("help").getChild("ta0")).getFrameCount() + 1;
                uiTree.getChild("help").getChild("ta0").setColor(10145791);
                refreshHelp();
                break;
            case 3:
                setScreen((byte) 2, getText(396));
                break;
            default:
                setState((byte) 1);
                break;
        }
    }

    /**
     * The settings opened from the panel, in the menu's order of calls (GameCanvas.handleInput3):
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
            } else if (isHeld(262144) || consumePointerIn(500, 260, 140, 100)) {
                inputMask = 262144;
                setSetting(false);
            }
            handleInput3();
        }
    }

    /**
     * The help opened from the panel, as in the menu (GameCanvas.handleHelpInput): left and right
     * turn the pages, the right soft key (lower right corner) goes back to the panel.
     */
    private void tickHelp() {
        if (isHeld(262144) || consumePointerIn(500, 260, 140, 100)) {
            uiTree.setVisible("help", false);
            setState((byte) 4);
        }
        handleHelpInput();
    }
}

package game;

import javax.microedition.lcdui.Graphics;

/**
 * The in-level screen, built by GameFlow in state 9 once the chapter map of drawMenuOverlay is
 * open, and driven in state 10. isReady loads the stage of the current slot (chapter, cell and
 * wave as initLevel reads them); handleKey runs one tick of the ready panel, the fight, the win
 * or the loss; paintScene draws the scene and the HUD. The rules themselves are GameScreen's,
 * EnemyUnit's, Target's, Gun's and EffectManager's; this class only calls them in order.
 * <p>
 * weaponIndex holds the screen state, as in GameCanvas: 0 ready panel, 1 fight, 2 won, 3 lost,
 * 4 system panel.
 */
public final class ArchiveScreen extends GameScreen {
    // Turn and pitch per key press, in degrees.
    private static final float TURN_STEP = 5.0F;
    private static final float PITCH_STEP = 1.0F;
    private static final float PITCH_LIMIT = 30.0F;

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
            drawRadarBlips(graphics);
            if (playerMode == 1 && lockTarget != null) {
                drawLockIndicator(graphics);
            }
            player.currentWeapon.draw(graphics);
        }
        if (!animating) {
            drawBlurTransition(graphics);
        }
        uiTree.draw(graphics);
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
                offset = 0;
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
            ((unnamed.ProgressBar) uiTree.getChild("world").getChild("gu6")).setMax((long) boss.getLocal((byte) 0));
            ((unnamed.ProgressBar) uiTree.getChild("world").getChild("gu6")).setProgress((long) boss.getWorld((byte) 0));
            uiTree.getChild("world").getChild("gu6").setVisible(true);
        }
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
     * left corner), and slides out; the fight starts once it is gone.
     */
    private void tickReady() {
        if (chunkIndex != -1) {
            updateScreen();
            return;
        }
        if (readyOn) {
            if (stepReady()) {
                if (isHeld(196640) || consumePointerIn(0, 260, 140, 100)) {
                    setReady(false);
                }
            }
        } else if (stepReady()) {
            setState((byte) 1);
        }
    }

    /**
     * One tick of the fight: dialog boxes, the speech box and the full-screen message hold it;
     * otherwise input, spawns, units, windows, the charge attack, effects and HUD run in turn, and
     * the stage ends when the player's health is gone or every unit of the wave is beaten.
     */
    private void tickFight() {
        if (chunkIndex != -1) {
            updateScreen();
            return;
        }
        if (uiTree.getChild("speak").isVisible()) {
            if (updateSpeech() && isSpeechFinished() && (isHeld(196640) || consumePointerIn(0, 0, getScreenWidth(), getScreenHeight()))) {
                uiTree.setVisible("speak", false);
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
        // Weapon switch between the two gun slots.
        if (isHeld(1024)) {
            int other = player.currentWeapon.slotIndex == 0 ? 1 : 0;
            if (Gun.slots[other] != null) {
                player.selectWeapon(Gun.slots[other].listIndex);
                player.updateWeaponHud();
                player.updateAmmoHud();
            }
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
        // Fire or 5 shoots once per press; so does a tap anywhere not taken above.
        if (isHeld(65568) || consumePointerIn(0, 0, getScreenWidth(), getScreenHeight())) {
            resolveAttacks();
        }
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
                lockTarget.stepState();
            } else if (cameraAngle > 0) {
                cameraAngle--;
            } else {
                setupStage();
            }
        } else {
            for (int i = 0; i < oilTanks.length; i++) {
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
        // World value 0 is the player's health; in player mode 2 the stage clock running out
        // loses the stage as well.
        if (player.getWorld((byte) 0) <= 0.0F || (playerMode == 2 && deckTimer <= 0)) {
            setState((byte) 3);
        } else if (remainingUnits <= 0 && !unitsLeft()) {
            winWave();
            setState((byte) 2);
        }
    }

    /**
     * Left and right turn the view while held; up and down pitch it. The camera keeps its pitch in
     * rotationOffset, which resetStage and initCamera undo.
     */
    private void handleAim() {
        if (isJustPressed(16400)) {
            player.camera.turn(TURN_STEP);
        } else if (isJustPressed(32832)) {
            player.camera.turn(-TURN_STEP);
        }
        if (isJustPressed(4100) && player.rotationOffset + PITCH_STEP <= PITCH_LIMIT) {
            player.camera.getCamera().postRotate(PITCH_STEP, 1.0F, 0.0F, 0.0F);
            player.rotationOffset += PITCH_STEP;
        } else if (isJustPressed(8448) && player.rotationOffset - PITCH_STEP >= -PITCH_LIMIT) {
            player.camera.getCamera().postRotate(-PITCH_STEP, 1.0F, 0.0F, 0.0F);
            player.rotationOffset -= PITCH_STEP;
        }
    }

    /**
     * score is the spawn delay: spawnUnit draws it anew from the level row after each spawn, and
     * the next unit comes into the first free pool slot once it has run down. spawnUnit itself
     * keeps to the wave's budget.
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
     * The wave is won: the money record is kept, the next wave is set (after the last one the
     * waves start again one cycle higher, as "第N循环" in the archive shows), and the slot is
     * saved, so the next load starts there.
     */
    private void winWave() {
        setScore(player.score);
        bonus++;
        if (bonus >= restrictTable[17].length) {
            bonus = 0;
            ammo++;
            advanceCycle();
        }
        saveGameState();
    }

    /**
     * The "win" layer waits for the left soft key, fire or 5 (or a tap); the next wave then loads
     * from the slot through GameFlow's state 9.
     */
    private void tickWon() {
        if (isHeld(196640) || consumePointerIn(0, 0, getScreenWidth(), getScreenHeight())) {
            uiTree.setVisible("win", false);
            GameFlow.getInstance().setState((byte) 9);
        }
    }

    /**
     * The "lose" layer: the left soft key, fire or 5 (lower left corner) loads the wave again from
     * the slot; the right soft key (lower right corner) returns to the menu.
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
     * The system panel slides in and takes its rows through handleInput2; the right soft key (lower
     * right corner) closes it. Once it has slid out the fight resumes. What a confirmed row
     * (inputMask 131072) does is the pause menu's own work.
     */
    private void tickSystem() {
        if (chunkIndex != -1) {
            updateScreen();
            return;
        }
        if (!stepSystem()) {
            return;
        }
        if (!systemOn) {
            setState((byte) 1);
        } else if (isHeld(262144) || consumePointerIn(500, 260, 140, 100)) {
            inputMask = 262144;
            setSystem(false);
        } else {
            handleInput2();
        }
    }
}

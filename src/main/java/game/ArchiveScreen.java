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
        // resetStage and initCamera undo the camera pitch; the aim follows it.
        player.tilt = player.rotationOffset;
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
                showWorld();
                updateStatusVisibility();
                showBossGauge();
                beginTransition(0);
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
     * The boss's gauge "gu6" is updated by EnemyUnit as the boss is hit; its maximum is the
     * boss's full value.
     */
    private void showBossGauge() {
        if (playerMode == 2 && boss != null) {
            ((unnamed.ProgressBar) uiTree.getItem("world").getItem("gu6")).setMax((long) boss.getLocal((byte) 0));
            ((unnamed.ProgressBar) uiTree.getItem("world").getItem("gu6")).setProgress((long) boss.getWorld((byte) 0));
            uiTree.getItem("world").getItem("gu6").setVisible(true);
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

    private void tickFight() {
    }

    private void tickWon() {
    }

    private void tickLost() {
    }

    private void tickSystem() {
    }
}

/*
 * Runs the title flow around a scripted intro and the main menu. isReady loads two scripts of
 * short rows, then either prepares the level and plays the intro (state 0) or opens the menu
 * (state 1). handleKey runs once per frame and dispatches on screenState to step the intro script,
 * animate the menu in (state 14), move the menu cursor, and drive the archive, infomation, suc,
 * gun, stat, setting, help and about screens. Each screen change in this class goes through
 * setState, which prepares that screen's UI nodes and records previousState. paintScene draws the
 * 3D scene only in state 0 and draws uiTree over every state.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.ResourceLoader;
import unnamed.Sprite;
import unnamed.Vector3;

/**
 * Works directly on fields and helpers inherited from GameScreen, such as uiTree, player,
 * enemyUnits, targets, saveSlot, slotUsed, the dialog fields and the rms flow, so most of its
 * state lives in the superclass and is shared with it.
 */
public final class GameCanvas extends GameScreen {
    /**
     * Number of frames the menu fly-in of state 14 lasts. scrollStep runs from 0 to 13, with
     * keyframes only at steps 1 to 11. On the fifteenth frame scrollStep equals 14 and menu state
     * 1 is opened.
     */
    private int scrollSteps = 14;
    /**
     * Intro script read from the "cg" file. Each row is played on one frame, and each short in a
     * row is an op code run in order; codes with no case in handleKey do nothing.
     */
    private short[][] actionScript;
    /**
     * Event script read from the "cg2" file. Column 0 is the actionIndex value at which a row
     * fires, column 1 its type, and the rest are arguments. Only the row at eventIndex is compared
     * each frame and at most one fires per frame, so rows must come in increasing frame order with
     * distinct frames. A row whose frame has already passed is never reached, and neither are the
     * rows after it.
     */
    private short[][] eventScript;
    /**
     * Index of the next intro row to play. setState(0) resets it, and handleKey leaves state 0
     * once it reaches actionScript.length.
     */
    private int actionIndex = 0;
    /**
     * Number of op 16 codes played so far in the intro. It is increased before being passed to
     * player.setCollected, so the first such op sends 1.
     */
    private int collectedCount = 0;
    /**
     * Index of the next eventScript row waiting for its frame. It advances by one for each row
     * that fires.
     */
    private int eventIndex = 0;
    /**
     * Current frame of the state 14 fly-in, reset to 0 by setState(14).
     */
    private int scrollStep = 0;
    /**
     * Main-menu entry, kept between 2 and 8 once the menu has been opened. Its label is
     * getText(menuLabelIds[menuCursor - 2]). On confirm the value picks the next state: 3 opens
     * state 10, 8 hands over to GameFlow, and 2, 4, 5, 6 and 7 open the state with the same
     * number.
     */
    private byte menuCursor;
    /**
     * Text ids of the menu labels for cursor values 2 to 8. Entry i holds 10 + i, which equals 8 +
     * menuCursor, the id setState(1) uses directly. For example, cursor 5 reads entry 3, which is
     * id 13.
     */
    private static int[] menuLabelIds = {10, 11, 12, 13, 14, 15, 16};
    /**
     * saveSlot as it was before a tap on a slot row in state 2. It is restored when the tapped
     * slot is empty, so the cursor stays on a filled slot.
     */
    private byte savedCursor = 0;

    /**
     * Only calls the superclass method, as releaseBaseResources does.
     */
    public final void releaseResources() {
        super.releaseResources();
    }

    /**
     * Prepares this screen and returns true. It loads both scripts, chooses the intro or the menu
     * from finished, and runs the level setup when the intro was chosen. It raises the inherited
     * count through checkpoints 80, 160, 240 and 320, then sets it to 400 at the end.
     */
    public final boolean isReady() {
        // Every entry starts with attackMode and chapter cleared. counter serves as the next
        // progress checkpoint.
        attackMode = 0;
        counter = 80;
        chapter = 0;
        // The loader is used as open, read, close for each script; close runs only when open
        // succeeded.
        ResourceLoader loader = ResourceLoader.getInstance();
        // Both script files are optional. One that fails to open leaves an empty script, so state
        // 0 plays nothing from it.
        if (loader.open(new StringBuffer().append(modelDir[3]).append("cg").toString(), "2d")) {
            this.actionScript = loader.readShorts();
            loader.close();
        } else {
            this.actionScript = new short[0][];
        }
        if (loader.open(new StringBuffer().append(modelDir[3]).append("cg2").toString(), "2d")) {
            this.eventScript = loader.readShorts();
            loader.close();
        } else {
            this.eventScript = new short[0][];
        }
        // The flag is cleared here, so the next call to isReady opens the menu instead of the
        // intro. The music follows the chosen state.
        if (finished) {
            setState((byte) 0);
            playMusic("boss");
            finished = false;
        } else {
            setState((byte) 1);
            playMusic("open");
        }
        // Raises count to the checkpoint without ever lowering it. With count 100 it stays 100
        // here, and then the checkpoint moves on to 160.
        if (count < counter) {
            count = counter;
        }
        counter = 160;
        // setState stores screenState at its end, so this test sees the state chosen just above.
        // The level setup therefore runs only on the finished path that starts the intro.
        if (screenState == 0) {
            // Setup runs as level, targets, camera, spawns, with a progress checkpoint recorded
            // after each of the first three steps.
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
            initCamera();
            if (count < counter) {
                count = counter;
            }
            counter = 400;
            initSpawns();
            playerMode = 0;
            // Moves the third target by -80 before the intro starts, so targets needs at least
            // three entries here.
            targets[2].adjust(-80);
        }
        // Runs on both the intro path and the menu path.
        loadProgress3();
        // Both flags are cleared on entry, so a value left from an earlier visit does not change
        // which archive list state 3 first shows.
        pendingAdjust = false;
        choosingLegacySlot = false;
        // count ends at 400 on every call, whatever the checkpoints left in it.
        count = 400;
        return true;
    }

    /**
     * Draws one frame. Only state 0 draws the scene, in back-to-front order. uiTree is drawn last
     * in every state, so menus and screens lie over everything else.
     */
    public final void paintScene(Graphics graphics) {
        // When the flash is on, the screen is filled white first so the scene is drawn over
        // a cleared frame.
        if (EffectManager.flashActive) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, getScreenWidth(), getScreenHeight());
        }
        switch (screenState) {
            case 0:
                // Clouds come first so that the scene draws over them.
                drawScrollingClouds(graphics);
                renderScene(graphics);
                // The prompt shows while enabled is false. That is the same condition under which
                // handleKey lets the 65568 mask or the pointer box end the intro early.
                if (!enabled) {
                    graphics.setColor(65280);
                    // The message is centred horizontally and placed two font heights above the
                    // bottom.
                    graphics.drawString(getText(360), getScreenWidth() - getStringWidth(getText(360)) >> 1, getScreenHeight() - (getFont().getHeight() << 1), Graphics.TOP | Graphics.LEFT);
                }
                // A weapon with typeId 13 gets its own draw call after the scene and the prompt,
                // before the backdrop and the frame.
                if (player.currentWeapon.typeId == 13) {
                    player.currentWeapon.draw(graphics);
                }
                drawBackdrop(graphics);
                drawFrame(graphics);
                // The blur pass is drawn only while animating is false.
                if (!animating) {
                    drawBlurTransition(graphics);
                }
                break;
            default:
                break;
        }
        uiTree.draw(graphics);
    }

    /**
     * Switches to a screen state. It saves the old state, runs the setup for the new one, then
     * stores it. Values with no case, such as 8 and 9, get no setup but are still stored.
     */
    private void setState(byte state) {
        // The current state is stored in previousState before it changes, so the settings screen can
        // return to whichever state opened it through setState(previousState).
        previousState = this.screenState;
        switch (state) {
            // Intro setup: both script cursors and the collected count go back to 0, so the
            // scripts play from their first rows.
            case 0:
                actionIndex = 0;
                eventIndex = 0;
                collectedCount = 0;
                playerMode = 0;
                beginTransition(0);
                break;
            case 1:
                // Clearing enabled makes paintScene show the skip prompt and lets state 0 be
                // skipped.
                enabled = false;
                // A cursor of 0 or 1, such as the initial 0, is moved to the first entry. That is
                // 2 when anySlotUsed is set and 3 otherwise, the same lower end the cursor wraps
                // to in handleKey.
                if (menuCursor <= 1) {
                    if (anySlotUsed) {
                        menuCursor = 2;
                    } else {
                        menuCursor = 3;
                    }
                }
                uiTree.setVisible("menu", true);
                // The label node gets its colour and the text of the current entry; getText(8 +
                // menuCursor) is the same id as menuLabelIds[menuCursor - 2].
                uiTree.getChild("menu").getChild("st7").setColor(16777062);
                uiTree.getChild("menu").getChild("st7").setText(getText(8 + menuCursor));
                // st8 is the node that state 14 shows at step 10 and hides at step 11. It is
                // hidden again on every return to the menu.
                uiTree.getChild("menu").getChild("st8").setVisible(false);
                // The config is saved on each entry into the menu, including returns from settings
                // and the other screens.
                saveConfig();
                break;
            case 2:
                // State 2 lists archive 85 with the cursor on slot 0, then opens the rms flow,
                // which handleKey steps through advanceRms.
                saveSlot = 0;
                refreshArchive(85);
                selectArchive(saveSlot);
                setRmsMode(true);
                break;
            case 3:
                // Both cursors start at 0. The list shown depends on choosingLegacySlot, which
                // state 1 sets just before calling setState(3) from its dialog and which isReady
                // clears.
                legacySlot = 0;
                saveSlot = 0;
                if (choosingLegacySlot) {
                    refreshArchive(112);
                    selectArchive(legacySlot);
                } else {
                    refreshArchive(85);
                    selectArchive(saveSlot);
                }
                setRmsMode(true);
                break;
            case 4:
                // Infomation screen: cursor on slot 0, node shapes and frames set, then one row
                // per slot.
                saveSlot = 0;
                uiTree.setVisible("infomation", true);
                uiTree.getChild("infomation").getChild("st0").getSubSprite(0).getChild("st1").setShape((byte) 1);
                uiTree.getChild("infomation").getChild("st0").getSubSprite(0).getChild("st2").setShape((byte) 3);
                uiTree.getChild("infomation").getChild("st0").getSubSprite(0).getChild("st3").setShape((byte) 2);
                uiTree.getChild("infomation").getChild("st8").getSubSprite(0).getChild("st1").setFrame(0, 87);
                uiTree.getChild("infomation").getChild("st2").getSubSprite(0).getChild("st1").setFrame(0, 96);
                uiTree.getChild("infomation").getChild("st3").getSubSprite(0).getChild("st1").setFrame(0, 95);

                // Rows st4 to st6 belong to slots 0 to 2. A filled slot gets frame 57 minus its
                // first score modulo 3, so a non-negative score gives frame 55, 56 or 57; for
                // example, a score of 7 gives 57 - 1 = 56. An empty slot gets frame 54.
                for(int slot = 0; slot < 3; slot++) {
                   if (slotUsed[slot]) {
                        uiTree.getChild("infomation").getChild(new StringBuffer().append("st").append(slot + 4).toString()).getSubSprite(0).getChild("st2").setFrame(0, (int)(57L - scoreTable[slot][0] % 3L));
                   } else {
                        uiTree.getChild("infomation").getChild(new StringBuffer().append("st").append(slot + 4).toString()).getSubSprite(0).getChild("st2").setFrame(0, 54);
                   }
                }

                // The three row labels are fixed strings set here rather than read through
                // getText.
                uiTree.getChild("infomation").getChild("st4").getSubSprite(0).getChild("st1").setText("档案一");
                uiTree.getChild("infomation").getChild("st5").getSubSprite(0).getChild("st1").setText("档案二");
                uiTree.getChild("infomation").getChild("st6").getSubSprite(0).getChild("st1").setText("档案三");
                uiTree.getChild("infomation").getChild("st7").setColor(16777215);
                // Highlights the row at saveSlot, which was set to 0 above.
                refreshSlotRows();
                break;
            case 5:
                // Settings: the selection starts at 0, the screen is built and then opened.
                // handleSettingsInput later returns to previousState.
                selected = 0;
                buildSettingsScreen();
                setSetting(true);
                break;
            case 6:
                // Help starts on page 0. refreshHelp fills the page in after pageCount is known.
                currentPage = 0;
                uiTree.setVisible("help", true);
                // pageCount is one more than the help sprite's frame count.
                pageCount = ((Sprite)uiTree.getChild("help").getChild("ta0")).getFrameCount() + 1;
                uiTree.getChild("help").getChild("ta0").setColor(10145791);
                refreshHelp();
                break;
            case 7:
                uiTree.setVisible("about", true);
                uiTree.getChild("about").getChild("ta0").setColor(10145791);
                break;
            case 10:
                // State 10 follows the same setup as state 2 but lists archive 83.
                saveSlot = 0;
                refreshArchive(83);
                selectArchive(saveSlot);
                setRmsMode(true);
                break;
            case 11:
                // Suc page: the list selection and the window start both begin at the top.
                selectedEntry = 0;
                firstIndex = 0;
                uiTree.setVisible("suc", true);
                uiTree.getChild("suc").getChild("st13").setColor(16776960);
                uiTree.getChild("suc").getChild("st14").setColor(3368652);

                // Colours the ten nodes st22 to st31.
                for(int index = 22; index <= 31; ++index) {
                    uiTree.getChild("suc").getChild(new StringBuffer().append("st").append(index).toString()).setColor(65535);
                }

                uiTree.getChild("suc").getChild("ta0").setColor(10066329);
                // Sums the column 1 value of every stage, and separately of the achieved stages
                // only.
                int total = 0;
                int earned = 0;

                // Both sums use column 1 of dataTables[13] per stage and cover achieved.length
                // entries, so dataTables[13] must have at least that many rows.
                for(int stage = 0; stage < achieved.length; ++stage) {
                    total += dataTables[13][stage][1];
                    if (achieved[stage]) {
                        earned += dataTables[13][stage][1];
                    }
                }

                // Shows the sums as "earned/total"; for example, 3 of 10 points achieved gives
                // "3/10".
                uiTree.getChild("suc").getChild("st37").setGlyphText(18, new StringBuffer().append(earned).append("/").append(total).toString(), 10, 13);
                buildSuccessScreen();
                break;
            case 12:
                // Gun page, reached from states 11 and 13. Its list is built over dataTables[2].
                selectedEntry = 0;
                firstIndex = 0;
                uiTree.setVisible("gun", true);
                uiTree.getChild("gun").getChild("st13").setColor(3368652);
                uiTree.getChild("gun").getChild("st14").setColor(16776960);
                uiTree.getChild("gun").getChild("st15").setColor(3368652);
                uiTree.getChild("gun").getChild("ta0").setColor(10066329);
                buildGunScreen();
                break;
            case 13:
                // Stat page. It hides ta0, st3 and st4 before building its list from
                // dataTables[14].
                selectedEntry = 0;
                firstIndex = 0;
                uiTree.setVisible("stat", true);
                uiTree.getChild("stat").getChild("st13").setColor(3368652);
                uiTree.getChild("stat").getChild("st14").setColor(16776960);
                uiTree.getChild("stat").getChild("ta0").setVisible(false);
                uiTree.getChild("stat").getChild("st3").setVisible(false);
                uiTree.getChild("stat").getChild("st4").setVisible(false);
                buildStatScreen();
                break;
            case 14:
                // Fly-in setup: scrollStep restarts and st0 to st4 are placed at their start
                // positions, from which the keyframes in handleKey move them in.
                scrollStep = 0;
                uiTree.setVisible("menu", true);
                uiTree.getChild("menu").getChild("st0").setY((short)360);
                uiTree.getChild("menu").getChild("st1").setY((short)-360);
                uiTree.getChild("menu").getChild("st2").setY((short)360);
                uiTree.getChild("menu").getChild("st3").setX((short)-270);
                uiTree.getChild("menu").getChild("st4").setX((short)640);

                // st5 to st8 start hidden. State 14 shows st8 at step 10 and st5 to st7 at step
                // 11.
                for(int node = 5; node < 9; ++node) {
                    uiTree.getChild("menu").getChild(new StringBuffer().append("st").append(node).toString()).setVisible(false);
                }
                break;
            default:
                break;
        }
        // The new state is stored only after its setup has run, so setup code still sees the
        // previous state in screenState.
        this.screenState = state;
    }

    /**
     * Per-frame update. Nothing happens while active is false. Otherwise shiftState runs first,
     * the current state handles its input, and uiTree.update(delta) runs at the end for every
     * state.
     */
    public final void handleKey(int delta) {
        if (!this.active) {
            return;
        } else {
            // Runs before any wasPressed check of this frame.
            shiftState();
            switch (screenState) {
                case 0:
                    // canvas is simply this; each case uses it for member access.
                    GameCanvas canvas = this;
                    // play the intro script one row per frame until it runs out or is skipped
                    if (canvas.actionIndex < canvas.actionScript.length && (enabled || !canvas.wasPressed(65568)) && (enabled || !canvas.consumePointerIn(210, 290, 222, 40))) {
                        // Ops 0 to 5 select the weapon of the same number and start sequence 2.
                        // Ops 10 and 13 to 15 start sequences 3, 4, 6 and 7. Op 12 starts sequence
                        // 1 or 0 depending on sprinting, and op 16 counts a pickup.
                        for(int opIndex = 0; opIndex < canvas.actionScript[canvas.actionIndex].length; ++opIndex) {
                            switch (canvas.actionScript[canvas.actionIndex][opIndex]) {
                                case 0:
                                    player.selectWeapon((byte) 0);
                                    player.setSequence((byte) 2, (byte) 0, (byte) 0, true);
                                    break;
                                case 1:
                                    player.selectWeapon((byte) 1);
                                    player.setSequence((byte) 2, (byte) 0, (byte) 0, true);
                                    break;
                                case 2:
                                    player.selectWeapon((byte) 2);
                                    player.setSequence((byte) 2, (byte) 0, (byte) 0, true);
                                    break;
                                case 3:
                                    player.selectWeapon((byte) 3);
                                    player.setSequence((byte) 2, (byte) 0, (byte) 0, true);
                                    break;
                                case 4:
                                    player.selectWeapon((byte) 4);
                                    player.setSequence((byte) 2, (byte) 0, (byte) 0, true);
                                    break;
                                case 5:
                                    player.selectWeapon((byte) 5);
                                    player.setSequence((byte) 2, (byte) 0, (byte) 0, true);
                                    break;
                                case 10:
                                    player.setSequence((byte) 3, (byte) 1, (byte) 0, true);
                                    break;
                                case 12:
                                    // Op 12 leaves the player alone while animState is 4, 6 or 7.
                                    if (player.animState != 4 && player.animState != 6 && player.animState != 7) {
                                        if (player.sprinting) {
                                            player.setSequence((byte) 1, (byte) 1, (byte) 0, true);
                                        } else {
                                            player.setSequence((byte) 0, (byte) 1, (byte) 0, true);
                                        }
                                    }
                                    break;
                                case 13:
                                    player.setSequence((byte) 4, (byte) 1, (byte) 0, true);
                                    break;
                                case 14:
                                    player.setSequence((byte) 6, (byte) 1, (byte) 0, true);
                                    break;
                                case 15:
                                    player.setSequence((byte) 7, (byte) 1, (byte) 0, true);
                                    break;
                                case 16:
                                    canvas.collectedCount++;
                                    player.setCollected(canvas.collectedCount);
                                    player.setSequence((byte) 8, (byte) 1, (byte) 0, true);
                            }
                        }

                        // actionIndex is increased before the event test, so an eventScript row
                        // with 1 in column 0 fires on the same frame as the first action row.
                        canvas.actionIndex++;

                        // fire the next scripted event once its frame is reached
                        if(canvas.eventIndex < canvas.eventScript.length && canvas.eventScript[canvas.eventIndex][0] == canvas.actionIndex) {
                           // Types 1 and 2 spawn a unit with column 3 at columns 4 to 6. Types 3
                           // to 5 put an effect at a unit, 6 and 7 act on targets, and 8 changes a
                           // player stat. Types 9 and 10 aim a unit at the player's ground
                           // position.
                           switch (canvas.eventScript[canvas.eventIndex][1]) {
                              case 0:
                                 // Type 0 places effect 11 at the point in columns 2 to 4, facing
                                 // along the camera direction.
                                 EffectManager.spawnEffect((byte)11, new Vector3(canvas.eventScript[canvas.eventIndex][2], canvas.eventScript[canvas.eventIndex][3], canvas.eventScript[canvas.eventIndex][4]), player.camera.direction);
                                 break;
                              case 1:
                                 // Column 2 is an index into enemyUnits and is not range-checked; a
                                 // bad script row causes an ArrayIndexOutOfBoundsException.
                                 enemyUnits[canvas.eventScript[canvas.eventIndex][2]].spawn(canvas.eventScript[canvas.eventIndex][3], player);
                                 // Type 1 rows need seven columns. The unit is then reset, held
                                 // still and given sequence 1.
                                 enemyUnits[canvas.eventScript[canvas.eventIndex][2]].setPosition(canvas.eventScript[canvas.eventIndex][4], canvas.eventScript[canvas.eventIndex][5], canvas.eventScript[canvas.eventIndex][6]);
                                 enemyUnits[canvas.eventScript[canvas.eventIndex][2]].reset();
                                 enemyUnits[canvas.eventScript[canvas.eventIndex][2]].setMoving(false);
                                 enemyUnits[canvas.eventScript[canvas.eventIndex][2]].setSequence((byte) 1, (byte) 1, (byte) 3, true);
                                 break;
                              case 2:
                                 enemyUnits[canvas.eventScript[canvas.eventIndex][2]].spawn(canvas.eventScript[canvas.eventIndex][3], player);
                                 enemyUnits[canvas.eventScript[canvas.eventIndex][2]].setPosition(canvas.eventScript[canvas.eventIndex][4], canvas.eventScript[canvas.eventIndex][5], canvas.eventScript[canvas.eventIndex][6]);
                                 // Type 2 is the same as type 1 but also sets targetSlot from
                                 // column 7, so its rows need eight columns.
                                 enemyUnits[canvas.eventScript[canvas.eventIndex][2]].targetSlot = canvas.eventScript[canvas.eventIndex][7];
                                 enemyUnits[canvas.eventScript[canvas.eventIndex][2]].reset();
                                 break;
                              case 3:
                                 // Type 3 zeroes the unit's first stat and starts sequence 11
                                 // before placing effect 0 near it.
                                 enemyUnits[canvas.eventScript[canvas.eventIndex][2]].stats[0] = 0.0F;
                                 enemyUnits[canvas.eventScript[canvas.eventIndex][2]].setSequence((byte) 11, (byte) 1, (byte) 2, true);
                                 Vector3 point = enemyUnits[canvas.eventScript[canvas.eventIndex][2]].animator.position.copy();
                                 point.y += 10 + randomInt(5);
                                 // The effect shows 5 units along the unit's direction from the
                                 // raised position.
                                 point.set(point.add(enemyUnits[canvas.eventScript[canvas.eventIndex][2]].animator.direction.scale(5.0F)));
                                 EffectManager.spawnEffect((byte) 0, point, player.camera.direction);
                                 break;
                              case 4:
                                 // Type 4 places the same effect as type 3 but leaves the unit's
                                 // stats and sequence alone; point is the variable declared in
                                 // case 3 and reused here.
                                 point = enemyUnits[canvas.eventScript[canvas.eventIndex][2]].animator.position.copy();
                                 point.y += 10 + randomInt(5);
                                 point.set(point.add(enemyUnits[canvas.eventScript[canvas.eventIndex][2]].animator.direction.scale(5.0F)));
                                 EffectManager.spawnEffect((byte) 0, point, player.camera.direction);
                                 break;
                              case 5:
                                 // Type 5 zeroes the unit's second stat, starts sequence 11 and
                                 // places effect 3 a fixed 13 units above the unit.
                                 enemyUnits[canvas.eventScript[canvas.eventIndex][2]].stats[1] = 0.0F;
                                 enemyUnits[canvas.eventScript[canvas.eventIndex][2]].setSequence((byte) 11, (byte) 1, (byte) 2, true);
                                 point = enemyUnits[canvas.eventScript[canvas.eventIndex][2]].animator.position.copy();
                                 point.y += 13.0F;
                                 EffectManager.spawnEffect((byte) 3, point, player.camera.direction);
                                 break;
                              case 6:
                                 // Type 6 adjusts the target indexed by column 2 by the amount in
                                 // column 3; type 7 sets that target's advancing flag.
                                 targets[canvas.eventScript[canvas.eventIndex][2]].adjust(canvas.eventScript[canvas.eventIndex][3]);
                                 break;
                              case 7:
                                 targets[canvas.eventScript[canvas.eventIndex][2]].advancing = true;
                                 break;
                              case 8:
                                 // Type 8 lifts the player's first stat to 24 when it is 20 or
                                 // less: 15 becomes 24, while 22 stays 22.
                                 if (player.stats[0] <= 20) {
                                    player.stats[0] = 24;
                                 }
                                 break;
                              case 9:
                                 // Type 9 aims the unit at the player's ground position and starts
                                 // sequence 23. Type 10 aims it and moves it to columns 3 to 5
                                 // without starting a sequence.
                                 enemyUnits[canvas.eventScript[canvas.eventIndex][2]].animator.setTarget(player.groundPosition);
                                 enemyUnits[canvas.eventScript[canvas.eventIndex][2]].setSequence((byte) 23, (byte) 1, (byte) 2, true);
                                 break;
                              case 10:
                                 enemyUnits[canvas.eventScript[canvas.eventIndex][2]].animator.setTarget(player.groundPosition);
                                 enemyUnits[canvas.eventScript[canvas.eventIndex][2]].setPosition(canvas.eventScript[canvas.eventIndex][3], canvas.eventScript[canvas.eventIndex][4], canvas.eventScript[canvas.eventIndex][5]);
                           }

                           // The event cursor moves on after every fired row, including one whose
                           // type has no case.
                           canvas.eventIndex++;
                        }

                        // Each of the first enemyCount units that is alive gets its visibility and
                        // AI update.
                        for(int enemyIndex = 0; enemyIndex < enemyCount; ++enemyIndex) {
                           if (enemyUnits[enemyIndex].alive) {
                              // visible is set from whether the player's camera sees the enemy
                              // position, and it is recomputed every frame before updateAi.
                              if (!player.camera.isVisible(enemyUnits[enemyIndex].animator.position)) {
                                 enemyUnits[enemyIndex].animator.visible = false;
                              } else {
                                 enemyUnits[enemyIndex].animator.visible = true;
                              }

                              enemyUnits[enemyIndex].updateAi();
                           }
                        }

                        // Every target advances on each played frame, whatever the script did.
                        for(int idx = 0; idx < targets.length; ++idx) {
                           targets[idx].advance();
                        }

                        // The player and the effects update last, after this frame's script,
                        // enemies and targets.
                        player.update();
                        EffectManager.updateEffects(player.camera.direction);
                        // break ends state 0 for this frame, so the exit code below is reached
                        // only on a frame whose row was not played.
                        break;
                     }

                     // Reached when the script has no rows left or is skipped. The fly-in state 14
                     // is set up first, then base resources are released and the menu music
                     // starts.
                     canvas.setState((byte) 14);
                     canvas.releaseBaseResources();
                     canvas.playMusic("open");
                     break;
                  case 1:
                     canvas = this;
                     // With dialog type 1, state 1 waits on updateDialog. Result 0 opens state 3
                     // in legacy mode and result 1 opens state 10; other results leave the menu as
                     // it is.
                     if (dialogType == 1) {
                        canvas.updateDialog();
                        if (canvas.dialogResult == 0) {
                           canvas.choosingLegacySlot = true;
                           canvas.setState((byte)3);
                        } else if (canvas.dialogResult == 1) {
                           canvas.setState((byte)10);
                        }
                     } else {
                        // While a type 0 dialog is up, only updateDialog runs, so the menu keys
                        // are ignored.
                        if (dialogType == 0) {
                           canvas.updateDialog();
                        } else if (!canvas.wasPressed(196640) && !canvas.consumePointerIn(250, 310, 140, 50)) {
                           if (!canvas.wasPressed(32832) && !canvas.consumePointerIn(410, 310, 230, 50)) {
                              if (!canvas.wasPressed(16400) && !canvas.consumePointerIn(0, 310, 230, 50)) {
                                 break;
                              }

                              // Going back from the lowest entry wraps to 8. The lowest entry is 2
                              // when a slot is used and 3 when none is; for example, with no used
                              // slot, 3 goes to 8 and 5 goes to 4.
                              if (anySlotUsed) {
                                 if (canvas.menuCursor == 2) {
                                    canvas.menuCursor = 8;
                                 } else {
                                    canvas.menuCursor = (byte)(canvas.menuCursor - 1);
                                 }
                              } else if (canvas.menuCursor == 3) {
                                 canvas.menuCursor = 8;
                              } else {
                                 canvas.menuCursor = (byte)(canvas.menuCursor - 1);
                              }

                              uiTree.getChild("menu").getChild("st7").setText(getText(menuLabelIds[canvas.menuCursor - 2]));
                              break;
                           }

                           // Going forward from 8 wraps to 2 when a slot is used and to 3 when
                           // none is.
                           if (anySlotUsed) {
                              if (canvas.menuCursor == 8) {
                                 canvas.menuCursor = 2;
                              } else {
                                 canvas.menuCursor = (byte)(canvas.menuCursor + 1);
                              }
                           } else if (canvas.menuCursor == 8) {
                              canvas.menuCursor = 3;
                           } else {
                              canvas.menuCursor = (byte)(canvas.menuCursor + 1);
                           }

                           uiTree.getChild("menu").getChild("st7").setText(getText(menuLabelIds[canvas.menuCursor - 2]));
                           break;
                        }

                        // Entry 3 opens state 10 and hides the menu. Entry 8 hands over to
                        // GameFlow state 4 and leaves the menu node visible.
                        if (canvas.menuCursor == 3) {
                           canvas.setState((byte)10);
                           uiTree.setVisible("menu", false);
                        } else if (canvas.menuCursor == 8) {
                           GameFlow.getInstance().setState((byte)4);
                        } else {
                           uiTree.setVisible("menu", false);
                           // menuCursor is a byte, so it passes straight to setState as the state
                           // number.
                           canvas.setState(canvas.menuCursor);
                        }
                     }
                     break;
                  case 2:
                     canvas = this;
                     // Input is handled only on frames where advanceRms returns true. Once rmsMode
                     // is off, inputMask picks the exit: 262144 returns to the menu, and 131072
                     // sets attackMode to 1 and starts GameFlow state 9.
                     if (advanceRms()) {
                        if (!canvas.rmsMode) {
                           if (canvas.inputMask == 262144) {
                              canvas.setState((byte)1);
                           } else if (canvas.inputMask == 131072) {
                              canvas.attackMode = 1;
                              GameFlow.getInstance().setState((byte)9);
                           }
                        } else {
                           if (dialogType == 1) {
                              canvas.updateDialog();
                              if (canvas.dialogResult == 0) {
                                 // Confirming the dialog selects the 131072 exit and closes the
                                 // rms flow.
                                 canvas.inputMask = 131072;
                                 canvas.setRmsMode(false);
                              }
                              // The open prompt takes this frame's keys, as in state 3.
                              break;
                           } else if (canvas.consumePointerIn(110, 75, 385, 44)) {
                              if (saveSlot == 0 && slotUsed[saveSlot]) {
                                 canvas.openDialog((byte)1, getText(363));
                              }

                              canvas.savedCursor = saveSlot;
                              saveSlot = 0;
                              if (!slotUsed[saveSlot]) {
                                 saveSlot = canvas.savedCursor;
                              }

                              canvas.selectArchive(saveSlot);
                           } else if (canvas.consumePointerIn(110, 129, 385, 44)) {
                              if (saveSlot == 1 && slotUsed[saveSlot]) {
                                 canvas.openDialog((byte)1, getText(363));
                              }

                              canvas.savedCursor = saveSlot;
                              saveSlot = 1;
                              if (!slotUsed[saveSlot]) {
                                 saveSlot = canvas.savedCursor;
                              }

                              canvas.selectArchive(saveSlot);
                           } else if (canvas.consumePointerIn(110, 183, 385, 44)) {
                              if (saveSlot == 2 && slotUsed[saveSlot]) {
                                 canvas.openDialog((byte)1, getText(363));
                              }

                              canvas.savedCursor = saveSlot;
                              saveSlot = 2;
                              if (!slotUsed[saveSlot]) {
                                 saveSlot = canvas.savedCursor;
                              }

                              canvas.selectArchive(saveSlot);
                           }

                           // The 4100 mask moves toward lower slot numbers and 8448 toward higher
                           // ones, both wrapping between 0 and 2. These checks also run on a frame
                           // where a row was tapped.
                           if (canvas.wasPressed(4100)) {
                              if (saveSlot <= 0) {
                                 saveSlot = 2;
                              } else {
                                 --saveSlot;
                              }

                              // The walk skips empty slots and wraps at 0 and 2. If all three
                              // slotUsed entries are false it never ends, so this state requires at least one
                              // filled slot.
                              while(!slotUsed[saveSlot]) {
                                 --saveSlot;
                                 if (saveSlot < 0) {
                                    saveSlot = 2;
                                 }
                              }

                              canvas.selectArchive(saveSlot);
                              break;
                           }

                           if (canvas.wasPressed(8448)) {
                              if (saveSlot >= 2) {
                                 saveSlot = 0;
                              } else {
                                 ++saveSlot;
                              }

                              while(!slotUsed[saveSlot]) {
                                 ++saveSlot;
                                 if (saveSlot > 2) {
                                    saveSlot = 0;
                                 }
                              }

                              canvas.selectArchive(saveSlot);
                              break;
                           }

                           // A confirm on a filled slot opens the dialog. On an empty slot the
                           // frame ends unless the 262144 mask or its box at (500, 260) is also
                           // seen on that frame.
                           if (canvas.wasPressed(196640) || canvas.consumePointerIn(0, 260, 140, 100)) {
                              if (slotUsed[saveSlot]) {
                                 canvas.openDialog((byte)1, getText(363));
                                 break;
                              }

                              if (!canvas.wasPressed(262144) && !canvas.consumePointerIn(500, 260, 140, 100)) {
                                 break;
                              }

                              canvas.inputMask = 262144;
                              canvas.setRmsMode(false);
                              break;
                           }

                           // The 262144 exit returns to the menu once advanceRms reports rmsMode
                           // off.
                           if (canvas.wasPressed(262144) || canvas.consumePointerIn(500, 260, 140, 100)) {
                              canvas.inputMask = 262144;
                              canvas.setRmsMode(false);
                           }
                        }
                     }
                     break;
                  case 3:
                     canvas = this;
                     // Same exit handling as state 2, except that choosingLegacySlot is also
                     // cleared on both exits.
                     if (advanceRms()) {
                        if (!canvas.rmsMode) {
                           if (canvas.inputMask == 262144) {
                              canvas.setState((byte)1);
                              canvas.choosingLegacySlot = false;
                           } else if (canvas.inputMask == 131072) {
                              canvas.attackMode = 1;
                              GameFlow.getInstance().setState((byte)9);
                              canvas.choosingLegacySlot = false;
                           }
                        } else if (dialogType == 1) {
                           canvas.updateDialog();
                           if (canvas.dialogResult == 0) {
                              // restoreSaveData runs before the rms flow closes. With exit 131072
                              // the game then starts through GameFlow state 9.
                              canvas.restoreSaveData();
                              canvas.inputMask = 131072;
                              canvas.setRmsMode(false);
                           }
                        } else {
                           // When choosingLegacySlot is set the list shows the legacy archive, number 112, and
                           // its cursor skips empty slots. Otherwise the normal list, number 85,
                           // is shown and every slot can be chosen.
                           if (canvas.choosingLegacySlot) {
                              if (canvas.wasPressed(4100)) {
                                 if (legacySlot <= 0) {
                                    legacySlot = 2;
                                 } else {
                                    --legacySlot;
                                 }

                                 while(!slotUsed[legacySlot]) {
                                    --legacySlot;
                                    if (legacySlot < 0) {
                                       legacySlot = 2;
                                    }
                                 }

                                 canvas.selectArchive(legacySlot);
                              } else if (canvas.wasPressed(8448)) {
                                 if (legacySlot >= 2) {
                                    legacySlot = 0;
                                 } else {
                                    ++legacySlot;
                                 }

                                 while(!slotUsed[legacySlot]) {
                                    ++legacySlot;
                                    if (legacySlot > 2) {
                                       legacySlot = 0;
                                    }
                                 }

                                 canvas.selectArchive(legacySlot);
                              } else if (canvas.wasPressed(196640) && slotUsed[legacySlot]) {
                                 canvas.choosingLegacySlot = false;
                                 refreshArchive(85);
                                 canvas.selectArchive(saveSlot);
                              } else if (canvas.wasPressed(262144)) {
                                 canvas.inputMask = 262144;
                                 canvas.setRmsMode(false);
                              }
                           } else if (canvas.wasPressed(4100)) {
                              if (saveSlot <= 0) {
                                 saveSlot = 2;
                              } else {
                                 --saveSlot;
                              }

                              canvas.selectArchive(saveSlot);
                           } else if (canvas.wasPressed(8448)) {
                              if (saveSlot >= 2) {
                                 saveSlot = 0;
                              } else {
                                 ++saveSlot;
                              }

                              canvas.selectArchive(saveSlot);
                           } else if (canvas.wasPressed(196640)) {
                              if (slotUsed[saveSlot]) {
                                 canvas.openDialog((byte)1, getText(364));
                              } else {
                                 canvas.openDialog((byte)1, getText(361));
                              }
                           } else if (canvas.wasPressed(262144)) {
                              canvas.choosingLegacySlot = true;
                              refreshArchive(112);
                              canvas.selectArchive(legacySlot);
                           }
                        }
                     }
                     break;
                  case 4:
                     canvas = this;
                     // Rows sit at y 113, 165 and 217. Tapping the selected filled row opens the
                     // suc page. Any tap moves the cursor to the tapped row, whether that slot is
                     // empty or not.
                     if (consumePointerIn(124, 113, 385, 44)) {
                        if (saveSlot == 0 && slotUsed[saveSlot]) {
                           loadAchievements();
                           canvas.setState((byte)11);
                           uiTree.setVisible("infomation", false);
                        }

                        saveSlot = 0;
                        refreshSlotRows();
                     } else if (canvas.consumePointerIn(124, 165, 385, 44)) {
                        if (saveSlot == 1 && slotUsed[saveSlot]) {
                           loadAchievements();
                           canvas.setState((byte)11);
                           uiTree.setVisible("infomation", false);
                        }

                        saveSlot = 1;
                        refreshSlotRows();
                     } else if (canvas.consumePointerIn(124, 217, 385, 44)) {
                        if (saveSlot == 2 && slotUsed[saveSlot]) {
                           loadAchievements();
                           canvas.setState((byte)11);
                           uiTree.setVisible("infomation", false);
                        }

                        saveSlot = 2;
                        refreshSlotRows();
                     }

                     // Key moves here wrap between 0 and 2 and do not skip empty slots.
                     if (canvas.wasPressed(4100)) {
                        if (saveSlot <= 0) {
                           saveSlot = 2;
                        } else {
                           --saveSlot;
                        }

                        refreshSlotRows();
                     } else if (canvas.wasPressed(8448)) {
                        if (saveSlot >= 2) {
                           saveSlot = 0;
                        } else {
                           ++saveSlot;
                        }

                        refreshSlotRows();
                     } else if (!canvas.wasPressed(196640) && !canvas.consumePointerIn(0, 280, 80, 80)) {
                        if (canvas.wasPressed(262144) || canvas.consumePointerIn(560, 280, 80, 80)) {
                           canvas.setState((byte)1);
                           uiTree.setVisible("infomation", false);
                        }
                     } else if (slotUsed[saveSlot]) {
                        loadAchievements();
                        canvas.setState((byte)11);
                        uiTree.setVisible("infomation", false);
                     }
                     break;
                  case 5:
                     this.handleSettingsInput();
                     break;
                  case 6:
                     this.handleHelpInput();
                     break;
                  case 7:
                     canvas = this;
                     // The 262144 mask or its box hides the about page and returns to the menu.
                     if (wasPressed(262144) || canvas.consumePointerIn(500, 260, 140, 100)) {
                        uiTree.setVisible("about", false);
                        canvas.setState((byte)1);
                     }
                     break;
                  case 10:
                     canvas = this;
                     // Same flow as state 2, except that dialog result 0 runs resetSaveData.
                     if (advanceRms()) {
                        if (!canvas.rmsMode) {
                           if (canvas.inputMask == 262144) {
                              canvas.setState((byte)1);
                           } else if (canvas.inputMask == 131072) {
                              canvas.attackMode = 1;
                              GameFlow.getInstance().setState((byte)9);
                           }
                        } else {
                           if (dialogType == 1) {
                              canvas.updateDialog();
                              if (canvas.dialogResult == 0) {
                                 canvas.resetSaveData();
                                 canvas.inputMask = 131072;
                                 canvas.setRmsMode(false);
                              }
                              // The open prompt takes this frame's keys, as in state 3.
                              break;
                           } else if (canvas.consumePointerIn(110, 75, 385, 44)) {
                              // Tapping the selected row opens a dialog here whether its slot is
                              // filled (text 364) or empty (text 361). Any tap moves the cursor to
                              // its row.
                              if (saveSlot == 0) {
                                 if (slotUsed[saveSlot]) {
                                    canvas.openDialog((byte)1, getText(364));
                                 } else {
                                    canvas.openDialog((byte)1, getText(361));
                                 }
                              }

                              saveSlot = 0;
                              canvas.selectArchive(saveSlot);
                           } else if (canvas.consumePointerIn(110, 129, 385, 44)) {
                              if (saveSlot == 1) {
                                 if (slotUsed[saveSlot]) {
                                    canvas.openDialog((byte)1, getText(364));
                                 } else {
                                    canvas.openDialog((byte)1, getText(361));
                                 }
                              }

                              saveSlot = 1;
                              canvas.selectArchive(saveSlot);
                           } else if (canvas.consumePointerIn(110, 183, 385, 44)) {
                              if (saveSlot == 2) {
                                 if (slotUsed[saveSlot]) {
                                    canvas.openDialog((byte)1, getText(364));
                                 } else {
                                    canvas.openDialog((byte)1, getText(361));
                                 }
                              }

                              saveSlot = 2;
                              canvas.selectArchive(saveSlot);
                           }

                           // Key moves here visit every slot, filled or not.
                           if (canvas.wasPressed(4100)) {
                              if (saveSlot <= 0) {
                                 saveSlot = 2;
                              } else {
                                 --saveSlot;
                              }

                              canvas.selectArchive(saveSlot);
                              break;
                           }

                           if (canvas.wasPressed(8448)) {
                              if (saveSlot >= 2) {
                                 saveSlot = 0;
                              } else {
                                 ++saveSlot;
                              }

                              canvas.selectArchive(saveSlot);
                              break;
                           }

                           if (!canvas.wasPressed(196640) && !canvas.consumePointerIn(0, 260, 140, 100)) {
                              if (canvas.wasPressed(262144) || canvas.consumePointerIn(500, 260, 140, 100)) {
                                 canvas.inputMask = 262144;
                                 canvas.setRmsMode(false);
                              }
                           } else {
                              if (slotUsed[saveSlot]) {
                                 canvas.openDialog((byte)1, getText(364));
                                 break;
                              }

                              canvas.openDialog((byte)1, getText(361));
                           }
                        }
                     }
                     break;
                  case 11:
                     canvas = this;
                     // The three pages form a ring. From 11, the 16400 mask goes to 13 and 32832
                     // goes to 12. The 262144 mask or the box at (540, 300) returns to the
                     // infomation screen, state 4.
                     if (wasPressed(16400) || canvas.consumePointerIn(42, 53, 62, 35)) {
                        canvas.setState((byte)13);
                        uiTree.setVisible("suc", false);
                     } else if (!canvas.wasPressed(32832) && !canvas.consumePointerIn(536, 53, 62, 35)) {
                        if (!canvas.wasPressed(4100) && !canvas.consumePointerIn(47, 111, 52, 66)) {
                           if (!canvas.wasPressed(8448) && !canvas.consumePointerIn(47, 230, 52, 66)) {
                              if (canvas.wasPressed(262144) || canvas.consumePointerIn(540, 300, 100, 60)) {
                                 canvas.setState((byte)4);
                                 uiTree.setVisible("suc", false);
                              }
                           } else {
                              // The list shows 4 rows from firstIndex. Moving past the last entry
                              // wraps to the top; otherwise the window scrolls once the selection
                              // is 4 rows below firstIndex. With 10 entries, moving from 3 to 4
                              // gives firstIndex 1, which shows entries 1 to 4.
                              if (canvas.selectedEntry == dataTables[13].length - 1) {
                                 canvas.selectedEntry = 0;
                                 canvas.firstIndex = 0;
                              } else {
                                 ++canvas.selectedEntry;
                                 if (canvas.selectedEntry - canvas.firstIndex >= 4 && canvas.firstIndex + 4 < dataTables[13].length) {
                                    ++canvas.firstIndex;
                                 }
                              }

                              canvas.buildSuccessScreen();
                           }
                        } else {
                           // Moving above entry 0 wraps to the last entry and puts it at the
                           // bottom of the window. With 10 entries that gives selectedEntry 9 and
                           // firstIndex 6; fewer than 4 entries give firstIndex 0. The window
                           // scrolls up only when the selection sits on its top row.
                           if (canvas.selectedEntry == 0) {
                              canvas.selectedEntry = dataTables[13].length - 1;
                              canvas.firstIndex = dataTables[13].length - 4;
                              if (canvas.firstIndex < 0) {
                                 canvas.firstIndex = 0;
                              }
                           } else {
                              if (canvas.firstIndex > 0 && canvas.firstIndex == canvas.selectedEntry) {
                                 --canvas.firstIndex;
                              }

                              --canvas.selectedEntry;
                           }

                           canvas.buildSuccessScreen();
                        }
                     } else {
                        canvas.setState((byte)12);
                        uiTree.setVisible("suc", false);
                     }
                     break;
                  case 12:
                     canvas = this;
                     // Gun page: the 16400 mask goes back to 11 and 32832 goes on to 13. The list
                     // movement matches state 11 but runs over dataTables[2].
                     if (wasPressed(16400) || canvas.consumePointerIn(42, 53, 62, 35)) {
                        canvas.setState((byte)11);
                        uiTree.setVisible("gun", false);
                     } else if (!canvas.wasPressed(32832) && !canvas.consumePointerIn(536, 53, 62, 35)) {
                        if (!canvas.wasPressed(4100) && !canvas.consumePointerIn(23, 110, 52, 66)) {
                           if (!canvas.wasPressed(8448) && !canvas.consumePointerIn(23, 225, 52, 66)) {
                              if (canvas.wasPressed(262144) || canvas.consumePointerIn(500, 300, 140, 60)) {
                                 canvas.setState((byte) 4);
                                 uiTree.setVisible("gun", false);
                              }
                           } else {
                              if (canvas.selectedEntry == dataTables[2].length - 1) {
                                 canvas.selectedEntry = 0;
                                 canvas.firstIndex = 0;
                              } else {
                                 ++canvas.selectedEntry;
                                 if (canvas.selectedEntry - canvas.firstIndex >= 4 && canvas.firstIndex + 4 < dataTables[2].length) {
                                    ++canvas.firstIndex;
                                 }
                              }

                              canvas.buildGunScreen();
                           }
                        } else {
                           if (canvas.selectedEntry == 0) {
                              canvas.selectedEntry = dataTables[2].length - 1;
                              canvas.firstIndex = dataTables[2].length - 4;
                              if (canvas.firstIndex < 0) {
                                 canvas.firstIndex = 0;
                              }
                           } else {
                              if (canvas.firstIndex > 0 && canvas.firstIndex == canvas.selectedEntry) {
                                 --canvas.firstIndex;
                              }

                              --canvas.selectedEntry;
                           }

                           canvas.buildGunScreen();
                        }
                     } else {
                        canvas.setState((byte) 13);
                        uiTree.setVisible("gun", false);
                     }
                     break;
                  case 13:
                     canvas = this;
                     // Stat page: the 16400 mask goes to 12 and 32832 goes to 11, closing the
                     // ring.
                     if (wasPressed(16400) || canvas.consumePointerIn(42, 53, 62, 35)) {
                        canvas.setState((byte) 12);
                        uiTree.setVisible("stat", false);
                     } else if (!canvas.wasPressed(32832) && !canvas.consumePointerIn(536, 53, 62, 35)) {
                        if (!canvas.wasPressed(4100) && !canvas.consumePointerIn(19, 114, 52, 66)) {
                           if (!canvas.wasPressed(8448) && !canvas.consumePointerIn(19, 254, 52, 66)) {
                              if (canvas.wasPressed(262144) || canvas.consumePointerIn(540, 300, 100, 60)) {
                                 canvas.setState((byte) 4);
                                 uiTree.setVisible("stat", false);
                              }
                           } else {
                              // The stat list stops 3 rows before the end of dataTables[14]. On
                              // wrap from the top, firstIndex = length - 7 shows those last
                              // selectable rows in the 5-row window.
                              if (canvas.selectedEntry == dataTables[14].length - 3) {
                                 canvas.selectedEntry = 0;
                                 canvas.firstIndex = 0;
                              } else {
                                 ++canvas.selectedEntry;
                                 // The window here holds 5 rows, so it scrolls when the selection
                                 // is 5 rows below firstIndex.
                                 if (canvas.selectedEntry - canvas.firstIndex >= 5 && canvas.firstIndex + 5 < dataTables[14].length) {
                                    ++canvas.firstIndex;
                                 }
                              }

                              canvas.buildStatScreen();
                           }
                        } else {
                           if (canvas.selectedEntry == 0) {
                              // With 12 entries, the wrap selects entry 9 and sets firstIndex to
                              // 5, so the window shows entries 5 to 9.
                              canvas.selectedEntry = dataTables[14].length - 3;
                              canvas.firstIndex = dataTables[14].length - 7;
                              if (canvas.firstIndex < 0) {
                                 canvas.firstIndex = 0;
                              }
                           } else {
                              if (canvas.firstIndex > 0 && canvas.firstIndex == canvas.selectedEntry) {
                                 --canvas.firstIndex;
                              }

                              --canvas.selectedEntry;
                           }

                           canvas.buildStatScreen();
                        }
                     } else {
                        canvas.setState((byte) 11);
                        uiTree.setVisible("stat", false);
                     }
                     break;
                  case 14:
                     canvas = this;
                     // menu intro animation, one keyframe per step
                     if (scrollStep < canvas.scrollSteps) {
                        if (canvas.scrollStep != 0) {
                           if (canvas.scrollStep == 1) {
                              // Steps 1 to 5 bring st0 and st2 down from y 360 and st1 up from
                              // -360, through 235, 155, 30 and 15 to 0, at fixed x values 0, 216
                              // and 424.
                              uiTree.getChild("menu").getChild("st0").setX((short)0);
                              uiTree.getChild("menu").getChild("st0").setY((short)235);
                              uiTree.getChild("menu").getChild("st1").setX((short)216);
                              uiTree.getChild("menu").getChild("st1").setY((short)-235);
                              uiTree.getChild("menu").getChild("st2").setX((short)424);
                              uiTree.getChild("menu").getChild("st2").setY((short)235);
                           } else if (canvas.scrollStep == 2) {
                              uiTree.getChild("menu").getChild("st0").setX((short)0);
                              uiTree.getChild("menu").getChild("st0").setY((short)155);
                              uiTree.getChild("menu").getChild("st1").setX((short)216);
                              uiTree.getChild("menu").getChild("st1").setY((short)-155);
                              uiTree.getChild("menu").getChild("st2").setX((short)424);
                              uiTree.getChild("menu").getChild("st2").setY((short)155);
                           } else if (canvas.scrollStep == 3) {
                              uiTree.getChild("menu").getChild("st0").setX((short)0);
                              uiTree.getChild("menu").getChild("st0").setY((short)30);
                              uiTree.getChild("menu").getChild("st1").setX((short)216);
                              uiTree.getChild("menu").getChild("st1").setY((short)-30);
                              uiTree.getChild("menu").getChild("st2").setX((short)424);
                              uiTree.getChild("menu").getChild("st2").setY((short)30);
                           } else if (canvas.scrollStep == 4) {
                              uiTree.getChild("menu").getChild("st0").setX((short)0);
                              uiTree.getChild("menu").getChild("st0").setY((short)15);
                              uiTree.getChild("menu").getChild("st1").setX((short)216);
                              uiTree.getChild("menu").getChild("st1").setY((short)-15);
                              uiTree.getChild("menu").getChild("st2").setX((short)424);
                              uiTree.getChild("menu").getChild("st2").setY((short)15);
                           } else if (canvas.scrollStep == 5) {
                              uiTree.getChild("menu").getChild("st0").setX((short)0);
                              uiTree.getChild("menu").getChild("st0").setY((short)0);
                              uiTree.getChild("menu").getChild("st1").setX((short)216);
                              uiTree.getChild("menu").getChild("st1").setY((short)0);
                              uiTree.getChild("menu").getChild("st2").setX((short)424);
                              uiTree.getChild("menu").getChild("st2").setY((short)0);
                           } else if (canvas.scrollStep == 6) {
                              // Steps 6 to 9 bring st3 in from x -270 to 28 and st4 in from x 640
                              // to 27.
                              uiTree.getChild("menu").getChild("st3").setX((short)-190);
                              uiTree.getChild("menu").getChild("st3").setY((short)152);
                              uiTree.getChild("menu").getChild("st4").setX((short)495);
                              uiTree.getChild("menu").getChild("st4").setY((short)13);
                           } else if (canvas.scrollStep == 7) {
                              uiTree.getChild("menu").getChild("st3").setX((short)-150);
                              uiTree.getChild("menu").getChild("st3").setY((short)152);
                              uiTree.getChild("menu").getChild("st4").setX((short)424);
                              uiTree.getChild("menu").getChild("st4").setY((short)13);
                           } else if (canvas.scrollStep == 8) {
                              uiTree.getChild("menu").getChild("st3").setX((short)-52);
                              uiTree.getChild("menu").getChild("st3").setY((short)152);
                              uiTree.getChild("menu").getChild("st4").setX((short)150);
                              uiTree.getChild("menu").getChild("st4").setY((short)13);
                           } else if (canvas.scrollStep == 9) {
                              uiTree.getChild("menu").getChild("st3").setX((short)28);
                              uiTree.getChild("menu").getChild("st3").setY((short)159);
                              uiTree.getChild("menu").getChild("st4").setX((short)27);
                              uiTree.getChild("menu").getChild("st4").setY((short)13);
                           } else if (canvas.scrollStep == 10) {
                              // Step 10 shows st8 for one frame. Step 11 hides it and shows st5 to
                              // st7, whose st7 carries the menu label.
                              uiTree.getChild("menu").getChild("st8").setVisible(true);
                           } else if (canvas.scrollStep == 11) {
                              uiTree.getChild("menu").getChild("st8").setVisible(false);
                              uiTree.getChild("menu").getChild("st5").setVisible(true);
                              uiTree.getChild("menu").getChild("st6").setVisible(true);
                              uiTree.getChild("menu").getChild("st7").setVisible(true);
                           }
                        }

                        // Steps 12 and 13 change nothing and only count toward scrollSteps.
                        ++canvas.scrollStep;
                     } else {
                        // setState(1) puts the cursor on the first entry if it is still below 2
                        // and fills in the label.
                        canvas.setState((byte)1);
                     }
                  // Case 14 falls into default, which does nothing.
                  default:
                     break;
               }

               // Runs in every state once active is set, after the state's input handling.
               uiTree.update(delta);
            }
         }

         /**
          * Steps the settings screen. Nothing runs on frames where stepSetting returns false, and
          * the superclass handler also runs only on frames where it returns true.
          */
         public final void handleSettingsInput() {
            if (stepSetting()) {
                if (!settingOn) {
                    // Settings close only after stepSetting reports that the closing transition
                    // finished with the back mask set. The game then returns to the state saved in
                    // previousState.
                    if (inputMask == 262144) {
                        uiTree.setVisible("setting", false);
                        saveConfig();
                        setState(previousState);
                    }
                } else if (wasPressed(262144) || consumePointerIn(500, 260, 140, 100)) {
                    inputMask = 262144;
                    setSetting(false);
                }

                // super also runs on the closing frame, after setState has left state 5.
                super.handleSettingsInput();
            }
        }

         /**
          * The 262144 mask or its box hides help and returns to the menu. The superclass handler
          * runs on every call, including that one.
          */
         public final void handleHelpInput() {
            if (wasPressed(262144) || consumePointerIn(500, 260, 140, 100)) {
                uiTree.setVisible("help", false);
                setState((byte)1);
            }

            super.handleHelpInput();
         }

   // highlights the selected archive row and greys out empty ones
   private static void refreshSlotRows() {
      // The selected row moves to x 50, shows its st3 marker and takes colour 16777215. The other
      // rows go to x 0 with the marker hidden, coloured 0 when empty and 10145791 when filled.
      for(int slot = 0; slot < 3; ++slot) {
         if (saveSlot == slot) {
           uiTree.getChild("infomation").getChild(new StringBuffer().append("st").append(slot + 4).toString()).setX((short)50);
           uiTree.getChild("infomation").getChild(new StringBuffer().append("st").append(slot + 4).toString()).getSubSprite(0).getChild("st3").setVisible(true);
           uiTree.getChild("infomation").getChild(new StringBuffer().append("st").append(slot + 4).toString()).getSubSprite(0).getChild("st1").setColor(16777215);
         } else {
            uiTree.getChild("infomation").getChild(new StringBuffer().append("st").append(slot + 4).toString()).setX((short)0);
           uiTree.getChild("infomation").getChild(new StringBuffer().append("st").append(slot + 4).toString()).getSubSprite(0).getChild("st3").setVisible(false);
            if (!slotUsed[slot]) {
              uiTree.getChild("infomation").getChild(new StringBuffer().append("st").append(slot + 4).toString()).getSubSprite(0).getChild("st1").setColor(0);
            } else {
              uiTree.getChild("infomation").getChild(new StringBuffer().append("st").append(slot + 4).toString()).getSubSprite(0).getChild("st1").setColor(10145791);
            }
         }
      }

   }

   /**
    * Reaches GameScreen.releaseResources directly. releaseResources in this class also only calls
    * the superclass, so both run the same code.
    */
   private void releaseBaseResources() {
      super.releaseResources();
   }
}

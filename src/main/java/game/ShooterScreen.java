package game;

import java.util.Vector;

import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.RayIntersection;

import unnamed.Assets;
import unnamed.CameraNode;
import unnamed.ModelRenderer;
import unnamed.ProgressBar;
import unnamed.Vector3;

/**
 * The player: a Character that sees through camera and moves with it, so camera is also the
 * Character's actor. Health and reach live in the Character stats like an enemy's: stat 0
 * is the health, stat 8 the reach within which enemies strike. Guns come from Gun.allGuns,
 * the first two held in Gun.slots, and currentWeapon is the one in hand.
 */
public final class ShooterScreen extends Character {
    /**
     * Kill rewards waiting to be paid, each {amount, streak}; update pays one a call.
     */
    private static Vector eventQueue = new Vector();

    public CameraNode camera;
    public Gun currentWeapon;
    /**
     * The player's spot on the ground: camera position with y at 0.
     */
    public Vector3 groundPosition = new Vector3();
    public RayIntersection pickResult = new RayIntersection();
    /**
     * Whether the last centre pick of the camera hit anything.
     */
    public boolean pickHit;
    public boolean autoTarget;

    /**
     * Camera pitch in degrees; positive looks up.
     */
    public float rotationOffset;
    public int tiltState;

    public int shotCount;
    public int hitCount;
    public int recoilTimer;
    public int reloadTimer;
    /**
     * Hit warnings, clockwise from ahead: 0 ahead, 2 right, 4 behind, 6 left.
     */
    public int[] dangerTimers = new int[8];
    /**
     * Item effect timers, one a HUD icon st27 to st31: [0] keeps the kill streak at 10, [1]
     * doubles the damage dealt.
     */
    public int[] itemTimers = new int[5];

    /**
     * Money asked for a charge once the free ones are used; GameScreen.redeemCharge raises it by
     * 500 up to 5000.
     */
    public int rechargeCost = 500;
    /**
     * Ticks left of a bought revive (GameScreen.checkPurchase): while it runs, hits do no harm and
     * the gun needs no rounds.
     */
    public int reviveTimer;
    /**
     * The money ("金钱" in the archive list): kill rewards add to it and a charge past the free ones
     * takes from it; savePlayerStatus keeps it in the slot.
     */
    public int score;
    public long experience;
    /**
     * Rank: the last row of table 10 whose threshold times 100 the experience has reached.
     */
    public int rank;
    /**
     * Added to the base maximum health; each purchase adds 5.
     */
    public int healthBonus;
    public int magazine;
    public int firstAid;
    public int progress;
    public int collected;

    /**
     * Kills through the secondary value in a row; a primary kill resets it.
     */
    public int killStreak;
    /**
     * Secondary kills since the last primary one, recorded as a distance when the run ends.
     */
    public int secondaryKills;
    /**
     * The last roll of a weapon effect, 0 to 99.
     */
    public int effectRoll;

    public ShooterScreen() {
        camera = new CameraNode((byte) 0);
        // The camera doubles as the Character's actor, so whatever moves or places the Character
        // moves the view.
        actor = camera;
        animator = new ModelRenderer();
        animator.showModel("player", CompositingMode.ALPHA);
        frameRanges = ModelRenderer.frameRanges[3];
        // One segment per state, as for the enemies, so sequence i plays state i.
        sequences = new short[9][1];
        for (int i = 0; i < sequences.length; i++) sequences[i][0] = (short) i;
        // No sequence yet, so the first setSequence starts whichever is asked for.
        animState = -1;
    }

    /**
     * Places the camera at values 0 to 2 facing values 3 to 5, and takes the base values from
     * row, one per index, as the current values too.
     */
    public final void loadLevel(float[] values, short[] row) {
        resetCamera(new Vector3(values[0], values[1], values[2]),
                    new Vector3(values[3], values[4], values[5]));
        // Copies only as many values as both arrays hold. Extra row entries are ignored, and
        // missing ones keep the old base value.
        for (int i = 0; i < baseStats.length && i < row.length; i++)
            baseStats[i] = row[i];
        // Runs after the copy so the current values start from the new base.
        resetStats();
    }

    public final void resetCamera(Vector3 position, Vector3 direction) {
        camera.attach(position, direction);
        updatePosition();
    }

    private void updatePosition() {
        // y is set to 0 so the cell lookup does not depend on camera height or pitch.
        groundPosition.set(camera.position.x, 0.0F, camera.position.z);
        this.cellIndex = findCellIndex();
    }

    /**
     * Adds a gun of the type to Gun.allGuns and puts it in the first free slot, if any.
     */
    public final void addWeapon(int type) {
        Gun gun = new Gun(type);
        // With both slots taken, the gun is still made but is not placed in a slot.
        for (byte slot = 0; slot < Gun.slots.length; slot++) {
            if (Gun.slots[slot] == null) {
                Gun.placeInSlot(gun.listIndex, slot);
                break;
            }
        }
    }

    /**
     * index is the gun's place in Gun.allGuns, the listIndex that savePlayer stores.
     */
    public final void selectWeapon(int index) {
        currentWeapon = (Gun) Gun.allGuns.elementAt(index);
    }

    public final void setCollected(int count) {
        collected = count;
    }

    public final int getMaxHealth() {
        return (int) getBaseStat((byte) 0) + healthBonus;
    }

    /**
     * The current value at index as a part of its base value; 1.0 when they are equal.
     */
    public final float getValueRatio(byte index) {
        // Float division, so a base value of 0 gives Infinity or NaN rather than an exception.
        return getStat(index) / getBaseStat(index);
    }

    /**
     * An enemy at from deals damage: health drops and the warning toward from lights.
     */
    public final void takeHit(int damage, Vector3 from) {
        // A running revive also keeps the hit from lighting a warning.
        if (reviveTimer > 0) {
            return;
        }
        updateHealthHud(-damage);
        Vector3 d = from.subtract(camera.position);
        // The view runs along -direction, and axis (direction x up) points to the left.
        float ahead = -(d.x * camera.direction.x + d.z * camera.direction.z);
        float right = -(d.x * camera.axis.x + d.z * camera.axis.z);
        // 0.41421357 is tan(22.5), the half width of each of the eight sectors.
        int sector;
        // For example, ahead 10 and right 3: 3 <= 4.14 gives sector 0. With right 5 instead,
        // neither test holds, so both being positive gives sector 1.
        if (Math.abs(right) <= Math.abs(ahead) * 0.41421357F)
            sector = ahead >= 0.0F ? 0 : 4;
        else if (Math.abs(ahead) <= Math.abs(right) * 0.41421357F)
            sector = right >= 0.0F ? 2 : 6;
        else if (ahead > 0.0F)
            sector = right > 0.0F ? 1 : 7;
        else
            sector = right > 0.0F ? 3 : 5;
        // Ten update calls, since update lowers each warning by one per call.
        dangerTimers[sector] = 10;
    }

    public final void addScore(int amount) {
        score += amount;
        GameScreen.uiTree.getChild("ready").getChild("st11").setGlyphText(25,
            new StringBuffer().append("/").append(score).toString(), 8, 15);
    }

    public final void addExperience(int amount) {
        experience += amount;
        // Every row is checked, so the last row reached sets the rank. Rank rises with experience
        // only while the thresholds ascend. For example, a threshold of 50 is reached at 5000
        // experience.
        for (int i = 0; i < Assets.dataTables[10].length; i++) {
            if (experience >= Assets.dataTables[10][i][1] * 100)
                rank = i;
        }
        updateExpHud();
    }

    /**
     * A kill of a unit worth amount, with the streak at that moment; each streak step adds a tenth.
     */
    public static void queueEvent(int amount, int streak) {
        // Queued rather than paid now, so each kill is paid one per update call.
        eventQueue.addElement(new int[] {amount, streak});
    }

    /**
     * Changes the health by delta within 0 and the maximum and shows it on the "blood" panel.
     */
    public final void updateHealthHud(int delta) {
        stats[0] += delta;
        // Clamped against getMaxHealth, which includes healthBonus.
        if (stats[0] > getMaxHealth())
            stats[0] = getMaxHealth();
        else if (stats[0] < 0.0F)
            stats[0] = 0.0F;
        GameScreen.uiTree.getChild("blood").getChild("st3").setText(
            new StringBuffer().append((int) stats[0]).append("/").append(getMaxHealth()).toString());
        ((ProgressBar) GameScreen.uiTree.getChild("blood").getChild("gu0")).setMax(getMaxHealth());
        ((ProgressBar) GameScreen.uiTree.getChild("blood").getChild("gu0")).setProgress((long) stats[0]);
        // The fight's own health bar, the red gauge at the top left of the world layer.
        ((ProgressBar) GameScreen.uiTree.getChild("world").getChild("gu0")).setMax(getMaxHealth());
        ((ProgressBar) GameScreen.uiTree.getChild("world").getChild("gu0")).setProgress((long) stats[0]);
    }

    /**
     * Shows the item icons st27 to st31 of the running item timers.
     */
    public final void updateItemHud() {
        for (int i = 0; i < itemTimers.length; i++)
            GameScreen.uiTree.getChild("world").getChild("st" + (i + 27)).setVisible(itemTimers[i] > 0);
    }

    /**
     * No item of the known layouts shows the gun in hand; Gun.draw paints its overlay.
     */
    public final void updateWeaponHud() {
    }

    /**
     * No item of the known layouts shows the experience.
     */
    public final void updateExpHud() {
    }

    /**
     * Shows on "st7" how many units of the stage are still to come.
     */
    public static void updateCountHud() {
        GameScreen.uiTree.getChild("world").getChild("st7").setGlyphText(27,
            new StringBuffer().append("").append(GameScreen.remainingUnits).toString(), 8, 13);
    }

    /**
     * One step: pays one queued kill, counts the warnings and item timers down, follows the camera
     * and plays the animation.
     */
    public final void update() {
        if (eventQueue.size() > 0) {
            int[] event = (int[]) eventQueue.firstElement();
            eventQueue.removeElementAt(0);
            // Integer arithmetic: amount 200 with streak 3 pays 200 + 600/10 = 260, and 15 with
            // streak 1 pays 15 + 15/10 = 16.
            addScore(event[0] + event[0] * event[1] / 10);
        }
        for (int i = 0; i < dangerTimers.length; i++) {
            if (dangerTimers[i] > 0) dangerTimers[i]--;
        }
        if (reviveTimer > 0) reviveTimer--;
        for (int i = 0; i < itemTimers.length; i++) {
            // The icon is hidden only on the tick that reaches 0. Timers already at 0 are left
            // alone.
            if (itemTimers[i] > 0 && --itemTimers[i] == 0)
                GameScreen.uiTree.getChild("world").getChild("st" + (i + 27)).setVisible(false);
        }
        updatePosition();
        // The player model is copied from the camera after it moves, so it is drawn where the view
        // is.
        animator.position.set(camera.position);
        animator.direction = camera.direction.copy();
        animator.updateTransform();
        advanceFrame();
    }
}

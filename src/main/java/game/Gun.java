/*
 * Holds the stats, upgrade levels and star-model animation of one gun, plus shared static lists of
 * the player's guns. The constructor calls setType, which copies base stats from Assets.dataTables
 * row 2 and, for non-default types, the maximum levels from rows 3 to 6; it then adds the gun to
 * allGuns, or keeps it as defaultGun when its type is 0. setLevels and the per-stat setters look
 * up level values, and the text methods format them for display. placeInSlot and moveToTopSlot
 * reorder allGuns and keep each gun's listIndex equal to its position, and the filter methods
 * rebuild filteredGuns from allGuns. loadAssets must run before updateAnimation and draw, which
 * share effectTimer once per frame.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Gun {
    /**
     * Indexed by image numbers read from starModels columns, so every index stored there must be
     * below 13.
     */
    private static Image[] starImages;
    public static Image[] gunIcons;
    public static Image[] gunImages;
    public static Image[] explosionImages;
    /**
     * Indexed as [typeId][animIndex][column]; column 0 picks the draw mode (0 to 5) that
     * updateAnimation and draw switch on.
     */
    private static short[][][] starModels;
    public static short[][][] speedModels;
    
    public static Vector allGuns              = new Vector();  // every gun except the default type
    public static Vector filteredGuns         = new Vector();  // filtered allGuns
    public static int maxUnits    = 20;
    /**
     * Added to the base image column in draw (12 or 10 plus this value); in mode 3, 0 picks column
     * 5 and any other value picks column 4.
     */
    public static byte imageVariant;
    /**
     * Row of starModels[typeId] used by updateAnimation and draw; shared by all guns because it is
     * static.
     */
    public static byte animIndex;
    public static float damageFalloff   = 0.1f;
    public static Gun[] slots     = new Gun[2];           // the 2 gun slots
    /**
     * filterAvailable compares this against each gun's listIndex, which is a position in allGuns.
     */
    public static int excludedSlot;                 // the filtered allGuns' excluded slot
    public static Gun defaultGun;
    /**
     * The constructor resets this and chargesUsed to 0 when the default gun is built.
     */
    public static int charge;
    /**
     * Set to the default gun's base fireRate from setType when the default gun is constructed.
     */
    public static int fullCharge;
    public static int chargesUsed;
    public static int burstTick = 33;
    
    // these values are set in the constructor
    protected          boolean  inactive;
    protected          int      listIndex;         // the gun's position in the allGuns vector or the slots array
    /**
     * -1 means the gun is in no slot; the constructor sets -1, and placeInSlot sets the slot
     * number or -1 again.
     */
    protected          byte     slotIndex;         // the gun's position in the slots array
    /**
     * Only draw mode 3 checks this; the other modes draw regardless.
     */
    protected          boolean  visible;
    
    // the base stats & levels of the gun
    protected          byte[]   ownedTypes = { -1, -1, -1 };  // type id stored per tier
    /**
     * Row used in every dataTables lookup and in starModels; 0 marks the default gun, which the
     * constructor keeps out of allGuns.
     */
    protected          int      typeId;
    protected          int      damageLevel;
    protected          int      maxDamageLevel;
    protected          int      rangeLevel;
    protected          int      maxRangeLevel;
    protected          int      rateLevel;
    protected          int      maxRateLevel;
    /**
     * Read from column 0 of dataTables row 6; a value above 0 makes getUpgradeState look at the
     * stat upgrades and getNextLevelValue report tier + 1.
     */
    protected          int      bonusLevels;
    protected          int      nameText;
    protected          int      damage;
    protected          int      range;
    protected          int      fireRate;
    /**
     * Copy of range taken at the end of setType; the level setters do not refresh it.
     */
    protected          int      savedRange;
    protected          int      ammo;
    /**
     * Copy of ammo taken at the end of setType; setRangeLevel changes ammo but not this.
     */
    protected          int      loadedAmmo;
    protected          int      hitType;
    protected          int      splashRadius;
    protected          int      blastRadius;
    protected          int      reloadTime;
    protected          int      turnSpeed;
    protected          int      imageIndex;
    protected          int      descriptionText;
    protected          int      hitRadius;
    protected          int      aimRange;
    protected          int      maxTargets;
    protected          int      reach;
    protected          int      damageScale;       // displayed damage = damage * damageScale
    protected          int      soundId;
    protected          int      effectId;
    protected          int      slowFactor;
    protected          int      freezeTime;
    /**
     * Read from column 23 of row 2; setType uses tier - 1 as the ownedTypes index, and
     * getUpgradeState treats 1 and below 3 as special cases.
     */
    protected          int      tier;
    
    /**
     * Multiplied by a per-model step in draw to push the pieces away from their table positions;
     * updateAnimation reloads it or counts it down toward 0.
     */
    private            int      effectTimer = 0;

    /**
     * Each table is loaded only while its field is null, so repeated calls do nothing after a
     * successful load. If a model file fails to open, its field stays null and a later call tries
     * again. Image arrays are allocated with fixed sizes (13, 31, 31, 15) and handed to
     * Assets.loadImages with the same group byte 6.
     */
    public static void loadAssets() {
        if (starModels == null) {
            unnamed.ResourceLoader res = unnamed.ResourceLoader.getInstance();

            if (res.open(unnamed.Assets.modelDir[3] + "star", "3d")) {
                starModels = res.readShortTables();
                res.close();
            }
        }
        
        if (speedModels == null) {
            unnamed.ResourceLoader res = unnamed.ResourceLoader.getInstance();

            if (res.open(unnamed.Assets.modelDir[3] + "speed", "3d")) {
                speedModels = res.readShortTables();
                res.close();
            }
        }
        
        // load images
        if (starImages == null) {
            starImages = new Image[13];
            unnamed.Assets.loadImages((byte) 6, "star", starImages);
        }
        
        if (gunIcons == null) {
            gunIcons = new Image[31];
            unnamed.Assets.loadImages((byte) 6, "gunicon", gunIcons);
        }
        
        if (gunImages == null) {
            gunImages = new Image[31];
            unnamed.Assets.loadImages((byte) 6, "gunimg", gunImages);
        }
        
        if (explosionImages == null) {
            explosionImages = new Image[15];
            unnamed.Assets.loadImages((byte) 6, "expimg", explosionImages);
        }
    }
    
    /**
     * Empties both slots and allGuns and drops defaultGun. filteredGuns, excludedSlot and the
     * charge counters are left as they are, so a filter method must run again before filteredGuns
     * matches the new allGuns.
     */
    public static void reset() {
        for (int i=0; i < slots.length; ++i)
            slots[i] = null;
            
        if (allGuns != null) {
            allGuns.removeAllElements();
        }
        
        if (defaultGun != null) {
            defaultGun = null;
        }
    }
    
    /**
     * setType runs first, because the type decides whether the gun is registered. setType also
     * marks gunsCollected when GameFlow is in state 9 or 10, so constructing a gun in those states
     * records the type as collected.
     */
    public Gun(int typeID) {
        setType(typeID);

        // Taken before the add, so it equals the index the gun gets in allGuns; for the default
        // gun it is just the current size, and the gun is not stored there.
        this.listIndex = allGuns.size();

        if (this.typeId == 0) {  // the default gun is not added to the allGuns vector
            defaultGun = this;
            charge = 0;
            // Uses the base fireRate that setType just read from row 2, because no rate level has
            // been applied yet.
            fullCharge = fireRate;
            chargesUsed = 0;
        }
        else {
            allGuns.addElement(this);
        }

        // New guns start outside both slots, active and visible, so filterAvailable lists them
        // unless listIndex equals excludedSlot.
        this.slotIndex        = -1;
        this.inactive         = false;
        this.visible          = true;
    }

    /**
     * A level above 0 goes through the matching setter, which also reloads the stat from its
     * table. A level of 0 or below only zeroes the counter, and the stat keeps its current value,
     * which is the row 2 base right after setType. Example: setLevels(2, 0, 1) sets damage from
     * column 3 of row 3, keeps range and ammo, and sets fireRate from column 1 of row 5.
     */
    public final void setLevels(int damageLevel, int rangeLevel, int rateLevel) {
        if (damageLevel > 0)
            setDamageLevel(damageLevel);
        else
            this.damageLevel = 0;
            
        if (rangeLevel > 0)
            setRangeLevel(rangeLevel);
        else
            this.rangeLevel = 0;
            
        if (rateLevel > 0)
            setRateLevel(rateLevel);
        else
            this.rateLevel = 0;
    }
    
    /**
     * Damage for level L sits at column 2L-1 of row 3 (L=1 gives column 1, L=3 gives column 5),
     * and column 0 holds the maximum level. L must be at least 1: L=0 would read column -1 and
     * throw.
     */
    public final void setDamageLevel(int level) {
        this.damageLevel = level;
        this.damage = unnamed.Assets.dataTables[3][this.typeId][ (this.damageLevel << 1) - 1 ];
    }
    
    /**
     * Row 4 stores three columns per level: range at 3L-2 and ammo at 3L-1, so L=1 reads columns 1
     * and 2, and L=2 reads columns 4 and 5. Column 0 holds the maximum level.
     */
    public final void setRangeLevel(int level) {
        this.rangeLevel = level;
        this.range = unnamed.Assets.dataTables[4][this.typeId][ this.rangeLevel * 3 - 2 ];
        this.ammo = unnamed.Assets.dataTables[4][this.typeId][ this.rangeLevel * 3 - 1 ];
    }
    
    /**
     * Same layout as damage: level L reads column 2L-1 of row 5. Only fireRate changes; the charge
     * counters of the default gun are not touched.
     */
    public final void setRateLevel(int level) {
        this.rateLevel = level;
        this.fireRate = unnamed.Assets.dataTables[5][this.typeId][ (this.rateLevel << 1) - 1 ];
    }
    
    /**
     * Gives the value at the maximum level, for showing a stat's upper bound. For range, the ammo
     * column is returned when ammo is below 9999, and the range column otherwise. Rate returns the
     * level count maxRateLevel rather than a table value, and ids other than 0 to 3 return 0.
     */
    public final int getLevelValue(byte statId) {
        switch (statId) {
            case 0:
                return unnamed.Assets.dataTables[3][this.typeId][ (this.maxDamageLevel << 1) - 1 ];
                
            case 1:
                // The 9999 test is made on the current ammo, so the choice of column follows the
                // gun's current level, not its maximum level.
                if (this.ammo >= 9999)
                    return unnamed.Assets.dataTables[4][this.typeId][ this.maxRangeLevel * 3 - 2 ];
                else
                    return unnamed.Assets.dataTables[4][this.typeId][ this.maxRangeLevel * 3 - 1 ];
                
            case 2:
                // Unlike damage and range, this is a level number, matching getStat, which also
                // returns rateLevel.
                return this.maxRateLevel;
                
            case 3:
                return this.bonusLevels;
        }
        
        return 0;
    }
    
    /**
     * Returns the value one level up while an upgrade remains, and otherwise the maximum-level
     * value, so a fully upgraded stat shows the same number as getLevelValue.
     */
    public final int getNextLevelValue(byte statId) {
        switch (statId) {
            case 0:
                // "+" binds tighter than "<<", so (1 + damageLevel << 1) - 1 equals 2(L+1)-1; at
                // L=2 this reads column 5, the next level's damage.
                if (canUpgradeDamage())
                    return unnamed.Assets.dataTables[3][this.typeId][ (1 + this.damageLevel << 1) - 1 ];
                else
                    return unnamed.Assets.dataTables[3][this.typeId][ (this.maxDamageLevel << 1) - 1 ];
                
            case 1:
                if (canUpgradeRange()) {
                    if (this.ammo >= 9999)
                        return unnamed.Assets.dataTables[4][this.typeId][ (1 + this.rangeLevel) * 3 - 2 ];
                    else
                        return unnamed.Assets.dataTables[4][this.typeId][ (1 + this.rangeLevel) * 3 - 1 ];
                }
                else
                    if (this.ammo >= 9999)
                        return unnamed.Assets.dataTables[4][this.typeId][ this.maxRangeLevel * 3 - 2 ];
                    else
                        return unnamed.Assets.dataTables[4][this.typeId][ this.maxRangeLevel * 3 - 1 ];
                
            case 2:
                if (canUpgradeRate())
                    return 1 + this.rateLevel;
                else
                    return this.maxRateLevel;
                
            case 3:
                // Returns 3 when the type has no bonus levels, and otherwise one above the current
                // tier, e.g. tier 2 gives 3.
                if (this.bonusLevels == 0)
                    return 3;
                else
                    return this.tier + 1;
        }
        
        return 0;
    }
    
    /**
     * Returns the raw current values that getUpgradeState and the level queries compare against.
     * Range reports ammo instead when ammo is below 9999, and rate reports the level, not
     * fireRate.
     */
    public final int getStat(byte statId) {
        switch (statId) {
            case 0:
                return damage;
                
            case 1:
                // The same 9999 threshold decides which of the two row 4 values the display
                // methods use.
                if (ammo >= 9999)
                    return range;
                else
                    return ammo;

            case 2:
                return rateLevel;

            case 3:
                return tier;
        }
        
        return 0;
    }
    
    /**
     * Damage is scaled for display: damage 12 with damageScale 3 gives "24"? no: 12 * 3 gives
     * "36". The range text is range, "/", then the ammo count, or a fixed marker in place of the
     * count when ammo is 9999 or more. Ids other than 0 to 2 return null, so callers must not pass
     * tier (3).
     */
    public final String getStatText(byte statId) {
        switch (statId) {
            case 0:
                return "" + (this.damage * this.damageScale);
                
            case 1:
                if (this.ammo >= 9999)
                    return this.range + "/+,";
                else
                    return this.range + "/" + this.ammo;

            case 2:
                // fireRate is stored in tenths: 15 becomes "1.5", and 20 becomes "2.0" because it
                // goes through float.
                return "" + (float) this.fireRate / 10;
        }
        
        return null;
    }
    
    /**
     * Builds "current->next" text while the stat can still be upgraded, and just the current text
     * once it is maxed. The next values are read straight from the level column for damageLevel +
     * 1 or rateLevel + 1, scaled the same way as getStatText.
     */
    public final String getNextStatText(byte statId) {
        switch (statId) {
            case 0:
                if (canUpgradeDamage())
                    return (this.damage * this.damageScale) + "->" + (unnamed.Assets.dataTables[3][this.typeId][ (1 + this.damageLevel << 1) - 1 ] * this.damageScale);
                else
                    return "" + (this.damage * this.damageScale);
                
            case 1:
                if (canUpgradeRange()) {
                    // For limited ammo both next-level columns are shown, e.g. at L=1 range from
                    // column 4 and ammo from column 5 of row 4.
                    if (this.ammo >= 9999)
                        return this.range + "/+,->" + unnamed.Assets.dataTables[4][this.typeId][ (1 + this.rangeLevel) * 3 - 2 ] + "/+,";
                    else
                        return this.range + "/" + this.ammo + "->" + unnamed.Assets.dataTables[4][this.typeId][ (1 + this.rangeLevel) * 3 - 2 ] + "/"
                                                                          + unnamed.Assets.dataTables[4][this.typeId][ (1 + this.rangeLevel) * 3 - 1 ];
                }
                else
                    if (this.ammo >= 9999)
                        return this.range + "/+,";
                    else
                        return this.range + "/" + this.ammo;

            case 2:
                // Both sides are divided by 10 as floats, so a fireRate of 15 going to 18 reads
                // "1.5->1.8".
                if (canUpgradeRate())
                    return "" + (float) this.fireRate / 10 + "->" + (float) unnamed.Assets.dataTables[5][this.typeId][ (1 + this.rateLevel << 1) - 1 ] / 10;
                else
                    return "" + (float) this.fireRate / 10;
        }
        
        return null;
    }
    
    /**
     * Reads the column just after the next level's value columns: 2(L+1) for damage and rate
     * (column 4 at L=1) and 3(L+1) for range (column 6 at L=1). No bounds check is made, so at the
     * maximum level the index can run past the row. Ids other than 0 to 2 return -1.
     */
    public final int getNextStat(byte statId) {
        switch (statId) {
            case 0:
                return unnamed.Assets.dataTables[3][this.typeId][ 1 + this.damageLevel << 1 ];
                
            case 1:
                return unnamed.Assets.dataTables[4][this.typeId][ (1 + this.rangeLevel) * 3 ];

            case 2:
                return unnamed.Assets.dataTables[5][this.typeId][ 1 + this.rateLevel << 1 ];
        }
        
        return -1;
    }
    
    /**
     * Integer percentage of the levels bought, out of the maximum levels for all three stats:
     * levels 2, 1, 0 with maximums 5, 5, 5 give 300 / 15 = 20. The sum of the maximums must not be
     * zero, or the integer division throws ArithmeticException. The default gun keeps its maximums
     * at 0 unless they were set before.
     */
    public final int getUpgradePercent() {
        return (this.damageLevel + this.rangeLevel + this.rateLevel) * 100 / (this.maxDamageLevel + this.maxRangeLevel + this.maxRateLevel);
    }
    
    /**
     * Loads base stats from row 2 of dataTables. Indices 9 and 10 are skipped. For non-default
     * types it also resets all levels to 0 and reads the max levels from index 0 of rows 3 to 6.
     */
    public final void setType(int type) {
        this.typeId = type;
        this.nameText = unnamed.Assets.dataTables[2][this.typeId][0];
        this.damage = unnamed.Assets.dataTables[2][this.typeId][1];
        this.range = unnamed.Assets.dataTables[2][this.typeId][2];
        this.ammo = unnamed.Assets.dataTables[2][this.typeId][3];
        this.fireRate = unnamed.Assets.dataTables[2][this.typeId][4];
        this.hitType = unnamed.Assets.dataTables[2][this.typeId][5];
        // Scaled to a quarter with integer math: a table value of 80 gives 20, and 10 gives 2
        // after truncation.
        this.splashRadius = unnamed.Assets.dataTables[2][this.typeId][6] * 25 / 100;
        this.blastRadius = unnamed.Assets.dataTables[2][this.typeId][7];
        this.reloadTime = unnamed.Assets.dataTables[2][this.typeId][8];
        this.turnSpeed = unnamed.Assets.dataTables[2][this.typeId][11];
        this.imageIndex = unnamed.Assets.dataTables[2][this.typeId][12];
        this.descriptionText = unnamed.Assets.dataTables[2][this.typeId][13];
        this.hitRadius = unnamed.Assets.dataTables[2][this.typeId][14];
        this.aimRange = unnamed.Assets.dataTables[2][this.typeId][15];
        this.maxTargets = unnamed.Assets.dataTables[2][this.typeId][16];
        this.reach = unnamed.Assets.dataTables[2][this.typeId][17];
        this.damageScale = unnamed.Assets.dataTables[2][this.typeId][18];
        this.soundId = unnamed.Assets.dataTables[2][this.typeId][19];
        this.effectId = unnamed.Assets.dataTables[2][this.typeId][20];
        this.slowFactor = unnamed.Assets.dataTables[2][this.typeId][21];
        this.freezeTime = unnamed.Assets.dataTables[2][this.typeId][22];
        this.tier = unnamed.Assets.dataTables[2][this.typeId][23];
        
        // The default gun keeps its current levels and maximums, which are 0 on a new object.
        if (this.typeId != 0) {
            this.damageLevel = this.rangeLevel = this.rateLevel = 0;

            this.maxDamageLevel = unnamed.Assets.dataTables[3][this.typeId][0];
            this.maxRangeLevel = unnamed.Assets.dataTables[4][this.typeId][0];
            this.maxRateLevel = unnamed.Assets.dataTables[5][this.typeId][0];
            this.bonusLevels = unnamed.Assets.dataTables[6][this.typeId][0];
        }

        // Taken after the base stats are read, so these copies hold row 2 values, not level
        // values.
        this.savedRange = this.range;
        this.loadedAmmo = this.ammo;

        // tier must be 1 to 3, because ownedTypes has three entries; 0 would index -1.
        if (this.typeId != 0)
            this.ownedTypes[this.tier - 1] = (byte) this.typeId;

        // gunsCollected is indexed by the raw type, so it must be at least as long as the number of
        // gun types.
        if (GameFlow.getInstance().getState() == 9 || GameFlow.getInstance().getState() == 10)
            GameScreen.gunsCollected[type] = true;
    }

    public final boolean canUpgradeDamage() {
        if (this.damageLevel < this.maxDamageLevel)
            return true;

        return false;
    }

    public final boolean canUpgradeRange() {
        if (this.rangeLevel < this.maxRangeLevel)
            return true;

        return false;
    }
    
    public final boolean canUpgradeRate() {
        if (maxRateLevel == 0)
            return false;
            
        if (this.rateLevel < this.maxRateLevel)
            return true;

        return false;
    }

    /**
     * Returns 2 while the type has bonus levels and any stat can still be upgraded. With bonus
     * levels and every stat maxed, it returns 1 if the tier is below 3. In all other cases it
     * returns 2 for tier 1 and 0 otherwise. Example: bonusLevels 1, all stats maxed, tier 3 skips
     * the first block and returns 0.
     */
    public final byte getUpgradeState() {
        if (this.bonusLevels > 0) {
            if (canUpgradeDamage())
                return 2;
            else if (canUpgradeRange())
                return 2;
            else if (canUpgradeRate())
                return 2;
            else if (getStat((byte) 3) < 3)
                return 1;
        }
        
        // Reached when there are no bonus levels, or when bonus levels exist, every stat is maxed
        // and the tier is 3 or more.
        if (getStat((byte) 3) == 1)
            return 2;
        else
            return 0;
    }
    
    /**
     * Does nothing until damage, range and rate are all at their maximums. The else-if chain
     * grants at most one achievement per call, chosen by typeId, and skips any already in
     * GameScreen.achieved.
     */
    public final void unlockAchievement() {
        if (canUpgradeDamage() || canUpgradeRange() || canUpgradeRate())
            return;
        
        if (this.typeId == 29 && !GameScreen.achieved[45])
            GameScreen.unlockAchievement((byte) 45);
            
        else if (this.typeId == 31 && !GameScreen.achieved[46])
            GameScreen.unlockAchievement((byte) 46);
            
        else if (this.typeId == 30 && !GameScreen.achieved[47])
            GameScreen.unlockAchievement((byte) 47);
            
        else if (this.typeId == 24 && !GameScreen.achieved[48])
            GameScreen.unlockAchievement((byte) 48);

        else if (this.typeId == 26 && !GameScreen.achieved[49])
            GameScreen.unlockAchievement((byte) 49);
            
        else if (this.typeId == 28 && !GameScreen.achieved[50])
            GameScreen.unlockAchievement((byte) 50);
    }
    
    // place a gun in a slot, swap it if the slot is already used
    protected static void placeInSlot(int gunIndex, byte slot) {
        // oldGun holds the gun pushed out of the slot, so the swap below can move it into the new gun's
        // former place in allGuns.
        Gun oldGun = null;
        
        // slot must be 0 or 1 because slots has two entries. Example: allGuns [A, B, C] with C in
        // slot 0; placeInSlot(0, 0) puts A in slot 0, sets A.listIndex to 2 and C.listIndex to 0,
        // and leaves allGuns as [C, B, A].
        Gun newGun = (Gun) allGuns.elementAt(gunIndex);
        
        // The displaced gun is unlinked from the slot first, so that only newGun refers to this
        // slot afterwards.
        if (slots[slot] != null) {
            oldGun = slots[slot];
            slots[slot] = null;
            oldGun.slotIndex = -1;
        }

        // With an empty slot nothing is moved in allGuns, so newGun keeps its listIndex and
        // position.
        slots[slot] = newGun;
        newGun.slotIndex = slot;
            
        if (oldGun != null) {  // swap
            oldGun.slotIndex = -1;
            // The old gun takes the new gun's index in allGuns, and the new gun's listIndex
            // becomes the old gun's index, found before either is moved.
            oldGun.listIndex = gunIndex;
            // oldGun must be in allGuns, because indexOf would give -1 and both setElementAt calls
            // below depend on this index.
            newGun.listIndex = allGuns.indexOf(oldGun);
            // newGun has not moved yet, so indexOf(newGun) is gunIndex, provided the gun appears
            // in the vector only once.
            allGuns.setElementAt(oldGun, allGuns.indexOf(newGun));
            // This writes the new gun to the old gun's former place in allGuns.
            allGuns.setElementAt(newGun, newGun.listIndex);
        }
    }

    // swap the gun at an index with the gun at position 2 of the allGuns vector; the second parameter is unused
    public static void moveToTopSlot(int gunIndex, int topSlot) {
        // allGuns must hold at least three guns. Example: with [A, B, C, D], moveToTopSlot(3, 0)
        // gives [A, B, D, C], and the two listIndex fields follow. gunIndex 2 leaves everything
        // unchanged.
        Gun newGun = (Gun) allGuns.elementAt(gunIndex);
        Gun topGun = (Gun) allGuns.elementAt(2);

        allGuns.setElementAt(newGun, 2);
        allGuns.setElementAt(topGun, gunIndex);
            
        newGun.listIndex = 2;
        topGun.listIndex = gunIndex;
    }

    protected final void updateAnimation() {
        // Modes 0 and 3 have no moving pieces, so effectTimer is left alone.
        if (starModels[typeId][animIndex][0] == 0 || starModels[typeId][animIndex][0] == 3)
            return;
            
        // While this flag stays set, every call reloads the timer from a mode-specific column (10
        // for modes 1 and 4, 8 for mode 5, 3 for mode 2), so the pieces are held at their farthest
        // offset. Once it clears, the timer drops by 1 per call until 0.
        if (GameScreen.missionFailed) {
            if (starModels[typeId][animIndex][0] == 1 || starModels[typeId][animIndex][0] == 4) {
                effectTimer = starModels[typeId][animIndex][10];
                return;
            }
            else if (starModels[typeId][animIndex][0] == 5) {
                effectTimer = starModels[typeId][animIndex][8];
                return;
            }
            else if (starModels[typeId][animIndex][0] == 2) {
                effectTimer = starModels[typeId][animIndex][3];
                return;
            }
        }
        else if (effectTimer > 0) {
            // Reaching 0 puts the pieces back at their table positions in draw, and the timer then
            // stays at 0.
            --effectTimer;
        }
    }

    /**
     * Draws one image plus up to three rotated copies, as given by the transforms TRANS_ROT270,
     * TRANS_ROT180, TRANS_ROT90 (or TRANS_NONE, TRANS_MIRROR). Each is offset by effectTimer times a per-model step, so at timer 0 they sit at
     * their table positions.
     */
    protected final void draw(Graphics g) {
        // Mode 0 draws nothing. Each mode reads its coordinates from the current starModels row,
        // and mode 2 also reads row 0.
        if (starModels[typeId][animIndex][0] == 0)
            return;
            
        // Every piece shifts by effectTimer * column 9: with timer 3 and step 4, the upright image
        // moves 12 up, the ROT270 copy 12 left, the ROT180 copy 12 down and the ROT90 copy 12
        // right.
        if (starModels[typeId][animIndex][0] == 1) {
            g.drawImage(starImages[starModels[typeId][animIndex][12 + imageVariant]], starModels[typeId][animIndex][1], starModels[typeId][animIndex][2] - effectTimer * starModels[typeId][animIndex][9], Graphics.TOP|Graphics.LEFT);

            g.drawRegion(starImages[starModels[typeId][animIndex][12 + imageVariant]], 0, 0, starImages[starModels[typeId][animIndex][12 + imageVariant]].getWidth(), starImages[starModels[typeId][animIndex][12 + imageVariant]].getHeight(), Sprite.TRANS_ROT270,
                           starModels[typeId][animIndex][3] - effectTimer * starModels[typeId][animIndex][9], starModels[typeId][animIndex][4], Graphics.TOP|Graphics.LEFT);
            g.drawRegion(starImages[starModels[typeId][animIndex][12 + imageVariant]], 0, 0, starImages[starModels[typeId][animIndex][12 + imageVariant]].getWidth(), starImages[starModels[typeId][animIndex][12 + imageVariant]].getHeight(), Sprite.TRANS_ROT180,
                           starModels[typeId][animIndex][5], starModels[typeId][animIndex][6] + effectTimer * starModels[typeId][animIndex][9], Graphics.TOP|Graphics.LEFT);
            g.drawRegion(starImages[starModels[typeId][animIndex][12 + imageVariant]], 0, 0, starImages[starModels[typeId][animIndex][12 + imageVariant]].getWidth(), starImages[starModels[typeId][animIndex][12 + imageVariant]].getHeight(), Sprite.TRANS_ROT90,
                           starModels[typeId][animIndex][7] + effectTimer * starModels[typeId][animIndex][9], starModels[typeId][animIndex][8], Graphics.TOP|Graphics.LEFT);
        }
        else if (starModels[typeId][animIndex][0] == 2) {
            // Mode 2 reuses row 0's layout and image. Column 1 of the current row adds a fixed
            // offset and column 2 sets the per-tick step, with each piece moved along its own axis
            // like mode 1.
            if (starModels[typeId][0][0] == 1) {
                g.drawImage(starImages[starModels[typeId][0][12 + imageVariant]], starModels[typeId][0][1], starModels[typeId][0][2] + starModels[typeId][animIndex][1] - effectTimer * starModels[typeId][animIndex][2], Graphics.TOP|Graphics.LEFT);

                g.drawRegion(starImages[starModels[typeId][0][12 + imageVariant]],      0, 0, starImages[starModels[typeId][0][12 + imageVariant]].getWidth(), starImages[starModels[typeId][0][12 + imageVariant]].getHeight(), Sprite.TRANS_ROT270,
                    starModels[typeId][0][3] + starModels[typeId][animIndex][1] - effectTimer * starModels[typeId][animIndex][2], starModels[typeId][0][4], Graphics.TOP|Graphics.LEFT);
                g.drawRegion(starImages[starModels[typeId][0][12 + imageVariant]], 0, 0, starImages[starModels[typeId][0][12 + imageVariant]].getWidth(), starImages[starModels[typeId][0][12 + imageVariant]].getHeight(), Sprite.TRANS_ROT180,
                    starModels[typeId][0][5], starModels[typeId][0][6] - starModels[typeId][animIndex][1] + effectTimer * starModels[typeId][animIndex][2], Graphics.TOP|Graphics.LEFT);
                g.drawRegion(starImages[starModels[typeId][0][12 + imageVariant]], 0, 0, starImages[starModels[typeId][0][12 + imageVariant]].getWidth(), starImages[starModels[typeId][0][12 + imageVariant]].getHeight(), Sprite.TRANS_ROT90,
                    starModels[typeId][0][7] - starModels[typeId][animIndex][1] + effectTimer * starModels[typeId][animIndex][2], starModels[typeId][0][8], Graphics.TOP|Graphics.LEFT);
            }
            else if (starModels[typeId][0][0] == 4) {
                // When row 0 is mode 4, the offset and step are halved and applied to both x and
                // y, so the pieces move diagonally. Example: offset 10, step 4, timer 2 gives 10/2
                // - 2*4/2 = 1 on each axis.
                g.drawImage(starImages[starModels[typeId][0][12 + imageVariant]], starModels[typeId][0][1] + starModels[typeId][animIndex][1] / 2 - effectTimer * starModels[typeId][animIndex][2] / 2,
                                                                                       starModels[typeId][0][2] + starModels[typeId][animIndex][1] / 2 - effectTimer * starModels[typeId][animIndex][2] / 2, Graphics.TOP|Graphics.LEFT);
                
                g.drawRegion(starImages[starModels[typeId][0][12 + imageVariant]], 0, 0, starImages[starModels[typeId][0][12 + imageVariant]].getWidth(), starImages[starModels[typeId][0][12 + imageVariant]].getHeight(), Sprite.TRANS_ROT270,
                    starModels[typeId][0][3] + starModels[typeId][animIndex][1] / 2 - effectTimer * starModels[typeId][animIndex][2] / 2,
                    starModels[typeId][0][4] - starModels[typeId][animIndex][1] / 2 + effectTimer * starModels[typeId][animIndex][2] / 2, Graphics.TOP|Graphics.LEFT);
                
                g.drawRegion(starImages[starModels[typeId][0][12 + imageVariant]], 0, 0, starImages[starModels[typeId][0][12 + imageVariant]].getWidth(), starImages[starModels[typeId][0][12 + imageVariant]].getHeight(), Sprite.TRANS_ROT180,
                    starModels[typeId][0][5] - starModels[typeId][animIndex][1] / 2 + effectTimer * starModels[typeId][animIndex][2] / 2,
                    starModels[typeId][0][6] - starModels[typeId][animIndex][1] / 2 + effectTimer * starModels[typeId][animIndex][2] / 2, Graphics.TOP|Graphics.LEFT);
                
                g.drawRegion(starImages[starModels[typeId][0][12 + imageVariant]], 0, 0, starImages[starModels[typeId][0][12 + imageVariant]].getWidth(), starImages[starModels[typeId][0][12 + imageVariant]].getHeight(), Sprite.TRANS_ROT90,
                    starModels[typeId][0][7] - starModels[typeId][animIndex][1] / 2 + effectTimer * starModels[typeId][animIndex][2] / 2,
                    starModels[typeId][0][8] + starModels[typeId][animIndex][1] / 2 - effectTimer * starModels[typeId][animIndex][2] / 2, Graphics.TOP|Graphics.LEFT);
            }
            else if (starModels[typeId][0][0] == 5) {
                // Row 0 in mode 5 draws one upright image from column 10 + imageVariant, then
                // twice the next image (index + 1), plain and mirrored; starImages must hold that
                // following index.
                g.drawImage(starImages[starModels[typeId][0][10 + imageVariant]], starModels[typeId][0][1], starModels[typeId][0][2] + starModels[typeId][animIndex][1] / 2 - effectTimer * starModels[typeId][animIndex][2], Graphics.TOP|Graphics.LEFT);

                g.drawRegion(starImages[starModels[typeId][0][10 + imageVariant] + 1], 0, 0, starImages[starModels[typeId][0][10 + imageVariant] + 1].getWidth(), starImages[starModels[typeId][0][10 + imageVariant] + 1].getHeight(), Sprite.TRANS_NONE,
                    starModels[typeId][0][3] + starModels[typeId][animIndex][1] / 2 - effectTimer * starModels[typeId][animIndex][2] / 2,
                    starModels[typeId][0][4] - starModels[typeId][animIndex][1] / 2 + effectTimer * starModels[typeId][animIndex][2] / 2, Graphics.TOP|Graphics.LEFT);
                g.drawRegion(starImages[starModels[typeId][0][10 + imageVariant] + 1], 0, 0, starImages[starModels[typeId][0][10 + imageVariant] + 1].getWidth(), starImages[starModels[typeId][0][10 + imageVariant] + 1].getHeight(), Sprite.TRANS_MIRROR,
                    starModels[typeId][0][5] - starModels[typeId][animIndex][1] / 2 + effectTimer * starModels[typeId][animIndex][2] / 2,
                    starModels[typeId][0][6] - starModels[typeId][animIndex][1] / 2 + effectTimer * starModels[typeId][animIndex][2] / 2, Graphics.TOP|Graphics.LEFT);
            }
        } else if (starModels[typeId][animIndex][0] == 3 && visible) {
            // Mode 3 is static: a background image from column 1 at the origin, then an overlay at
            // the offset in columns 2 and 3.
            g.drawImage(starImages[starModels[typeId][animIndex][1]], 0, 0, Graphics.TOP|Graphics.LEFT);

            // imageVariant 0 picks the image in column 5, and any other value picks column 4.
            if (this.imageVariant == 0)
                g.drawImage(starImages[starModels[typeId][animIndex][5]], 0 + starModels[typeId][animIndex][2], 0 + starModels[typeId][animIndex][3], Graphics.TOP|Graphics.LEFT);
            else
                g.drawImage(starImages[starModels[typeId][animIndex][4]], 0 + starModels[typeId][animIndex][2], 0 + starModels[typeId][animIndex][3], Graphics.TOP|Graphics.LEFT);
        } else if (starModels[typeId][animIndex][0] == 4) {
            // Same diagonal layout as row 0 in mode 4 inside mode 2, but with half of column 9 as
            // the step and no fixed offset: timer 3 and step 4 move each piece 6 on both axes,
            // since integer division is applied to the product.
            g.drawImage(starImages[starModels[typeId][animIndex][12 + imageVariant]], starModels[typeId][animIndex][1] - effectTimer * starModels[typeId][animIndex][9] / 2, starModels[typeId][animIndex][2] - effectTimer * starModels[typeId][animIndex][9] / 2, Graphics.TOP|Graphics.LEFT);
                
            g.drawRegion(starImages[starModels[typeId][animIndex][12 + imageVariant]], 0, 0, starImages[starModels[typeId][animIndex][12 + imageVariant]].getWidth(), starImages[starModels[typeId][animIndex][12 + imageVariant]].getHeight(), Sprite.TRANS_ROT270,
                starModels[typeId][animIndex][3] - effectTimer * starModels[typeId][animIndex][9] / 2, starModels[typeId][animIndex][4] + effectTimer * starModels[typeId][animIndex][9] / 2, Graphics.TOP|Graphics.LEFT);
            g.drawRegion(starImages[starModels[typeId][animIndex][12 + imageVariant]], 0, 0, starImages[starModels[typeId][animIndex][12 + imageVariant]].getWidth(), starImages[starModels[typeId][animIndex][12 + imageVariant]].getHeight(), Sprite.TRANS_ROT180,
                starModels[typeId][animIndex][5] + effectTimer * starModels[typeId][animIndex][9] / 2, starModels[typeId][animIndex][6] + effectTimer * starModels[typeId][animIndex][9] / 2, Graphics.TOP|Graphics.LEFT);
            g.drawRegion(starImages[starModels[typeId][animIndex][12 + imageVariant]], 0, 0, starImages[starModels[typeId][animIndex][12 + imageVariant]].getWidth(), starImages[starModels[typeId][animIndex][12 + imageVariant]].getHeight(), Sprite.TRANS_ROT90,
                starModels[typeId][animIndex][7] + effectTimer * starModels[typeId][animIndex][9] / 2, starModels[typeId][animIndex][8] - effectTimer * starModels[typeId][animIndex][9] / 2, Graphics.TOP|Graphics.LEFT);
        } else if (starModels[typeId][animIndex][0] == 5) {
            // The upright image moves by the full step while the two copies of the next image move
            // by half of it, plain and mirrored, like the mode 5 branch of mode 2.
            g.drawImage(starImages[starModels[typeId][animIndex][10 + imageVariant]], starModels[typeId][animIndex][1], starModels[typeId][animIndex][2] - effectTimer * starModels[typeId][animIndex][9], Graphics.TOP|Graphics.LEFT);
            
            g.drawRegion(starImages[starModels[typeId][animIndex][10 + imageVariant] + 1], 0, 0, starImages[starModels[typeId][animIndex][10 + imageVariant] + 1].getWidth(), starImages[starModels[typeId][animIndex][10 + imageVariant] + 1].getHeight(), Sprite.TRANS_NONE,
                starModels[typeId][animIndex][3] - effectTimer * starModels[typeId][animIndex][9] / 2, starModels[typeId][animIndex][4] + effectTimer * starModels[typeId][animIndex][9] / 2, Graphics.TOP|Graphics.LEFT);
            g.drawRegion(starImages[starModels[typeId][animIndex][10 + imageVariant] + 1], 0, 0, starImages[starModels[typeId][animIndex][10 + imageVariant] + 1].getWidth(), starImages[starModels[typeId][animIndex][10 + imageVariant] + 1].getHeight(), Sprite.TRANS_MIRROR,
                starModels[typeId][animIndex][5] + effectTimer * starModels[typeId][animIndex][9] / 2, starModels[typeId][animIndex][6] + effectTimer * starModels[typeId][animIndex][9] / 2, Graphics.TOP|Graphics.LEFT);
        }
    }
    
    /**
     * Rebuilds filteredGuns with guns whose typeId lies in a range chosen by playerMode, keeping
     * their order in allGuns.
     */
    public static void filterByStage() {
        filteredGuns.removeAllElements();

        Gun g;
        int minStage = 0, maxStage = 0;
        
        // Modes 3, 4 and 5 map to types 13–18, 19–24 and 7–12. Any other mode keeps the range
        // 0..0, which matches only guns of type 0, and the constructor keeps those out of allGuns.
        if (GameScreen.playerMode == 3) {
            minStage = 13;
            maxStage = 18;
        } else if (GameScreen.playerMode == 4) {
            minStage = 19;
            maxStage = 24;
        } else if (GameScreen.playerMode == 5) {
            minStage = 7;
            maxStage = 12;
        }

        for (int i=0; i < allGuns.size(); ++i) {
            g = (Gun) allGuns.elementAt(i);
            
            // Both bounds are inclusive, so mode 3 takes types 13 and 18 as well.
            if (g.typeId >= minStage && g.typeId <= maxStage)
                filteredGuns.addElement(g);
        }
    }

    /**
     * Rebuilds filteredGuns, in allGuns order, with the guns that can still be chosen.
     */
    public static void filterAvailable() {
        filteredGuns.removeAllElements();

        Gun g;

        for (int i=0; i < allGuns.size(); ++i) {
            g = (Gun) allGuns.elementAt(i);
            
            // A gun is kept only if it is active, sits in neither slot (slotIndex below 0) and its
            // allGuns position differs from excludedSlot.
            if (!g.inactive && g.slotIndex < 0 && g.listIndex != excludedSlot)
                filteredGuns.addElement(g);
        }
    }
}

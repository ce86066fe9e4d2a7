package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;
import unnamed.Assets;
import unnamed.Callback;

/**
 * Persists game state per slot in record stores named "fps2_rms" plus the slot number and
 * "fps2_sp" plus the slot number. Record 1 holds progress, record 2 item states, record 3 guns or
 * settings, and record 4 the player.
 */
public abstract class GameScreen extends Assets implements Callback {
  
  public static int counter = 0;
  public static byte saveSlot = 0;
  public static byte legacySlot = 0;
  public static boolean[] flags = { false, false, false };
  public static long[][] scoreTable = { { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 }, { 0, 0, 0, 0, 0 } };
  private int skyColor;
  private int extraCount;
   
   public static Target[] enemies;
   protected static ShooterScreen player;
   private static int slotLimit = 3;
   protected static byte playerMode;
   protected static int chapter;
   protected static int cellIndex;
   protected static int bonus;
   protected static int baseDamage;
   protected static int ammo;
   protected static long playTime;
   protected static long bitFlags;
   protected int offsetX2;
   protected int delay;
   public static short difficulty2;
   public int selectedIndex = -1;
   
   /**
    * Starts a fresh game in the current slot. Grid values are zeroed before saveUnlocks so that
    * the zeros are what it writes.
    */
   public final void resetSaveData() {
    for (int i = 0; i < gridPositions.length; i++) {
      gridPositions[i][0] = 0;
    }
    this.dirty2 = false;
    this.lastSelected2 = -1;
    // saveSpecial runs first because it is the only step that can create the "fps2_sp" store.
    // saveUnlocks opens that store without creating it.
    saveSpecial();
    saveUnlocks();
    // initSaveRecord is the only step that creates the "fps2_rms" store. The item, settings and
    // player steps after it fail silently if the store is missing.
    initSaveRecord();
    // Records are added in index order, so later records only land at ids 2, 3 and 4 if every
    // earlier step succeeded.
    initItems();
    initSettings();
    initPlayerRecord();
    saveStats();
    // The slot is marked used regardless of whether the record writes succeeded, since every
    // step's boolean result is ignored.
    flags[saveSlot] = true;
    saveConfig();
  }
   
   /**
    * Builds the current slot from legacySlot. Player and gun records are copied, while progress
    * and unlocks start fresh.
    */
   public final void restoreSaveData() {
    saveSpecial();
    saveUnlocks();
    initSaveRecord();
    initItems();
    // migrateEntities runs before migrateSlot because migrateEntities writes record 3 and
    // migrateSlot writes record 4, keeping the add order.
    migrateEntities();
    migrateSlot();
    migrateRecords();
    // Overwrites record 1 with the live progress fields, replacing the zeros written by
    // initSaveRecord.
    saveProgress2();
    flags[saveSlot] = true;
    saveConfig();
  }
   
   /**
    * Writes every record of the current slot. It returns true even when a step fails, because the
    * step results are discarded.
    */
   public final boolean saveGameState() {
    saveScore();
    saveProgress2();
    // Runs after saveProgress2, so a record this method writes takes precedence over anything
    // saveProgress2 wrote to the same record.
    saveProgress();
    saveItems();
    savePlayer();
    saveEntities();
    savePlayer2();
    flags[saveSlot] = true;
    saveConfig();
    return true;
  }
   
   /**
    * Writes the zeroed progress record 1 and resets the slot's score row. It uses the same field
    * layout that loadProgress reads.
    */
   private static boolean initSaveRecord() {
    byte[] data = null;
    try {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);
      int version = 0;
      out.writeInt(version);
      // Column 0 takes the chapter value of cell 0, matching what loadProgress derives from the
      // saved cell index.
      scoreTable[saveSlot][0] = stageData[0][0][8];
      int chapter = 0;
      out.writeInt(chapter);
      scoreTable[saveSlot][1] = 0L;
      
      int cellIndex = 0;
      out.writeInt(cellIndex);
      // The same zero is written for both the bonus field and the baseDamage field.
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
   
   /**
    * Saves progress to record 1 and mirrors the values into scoreTable. Column 3 stores play time
    * divided by 10, so 1234 becomes 123.
    */
   private boolean saveProgress() {
    byte[] data = null;
    try {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);
      out.writeInt(cellIndex);
      scoreTable[saveSlot][0] = stageData[0][cellIndex][8];
      // When pendingAdjust is set, bonus and baseDamage are saved one lower, and the flag is
      // cleared so the decrement happens only once.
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
   
   /**
    * Reads record 1 in write order: cell, bonus, damage, ammo, time, then difficulty. Any read or
    * store failure returns false with the fields only partly updated.
    */
   private static boolean loadProgress() {
    try {
      RecordStore store = RecordStore.openRecordStore("fps2_rms" + saveSlot, false);
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
      cellIndex = in.readInt();
      // The chapter is not read from the record but is recomputed from the cell's stage data
      // column 8.
      chapter = stageData[0][cellIndex][8];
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
    * Item record 2 holds a count byte followed by one byte per enemy, each set to 100 here. With
    * no enemies it is the single byte 0.
    */
   private static boolean initItems() {
    try {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);
      if (enemies != null) {
        // The count is written as a byte, so more than 127 enemies would read back negative.
        out.writeByte(enemies.length);
        for (int i = 0; i < enemies.length; i++)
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
      if (enemies != null) {
        out.writeByte(enemies.length);
        for (int i = 0; i < enemies.length; i++)
          out.writeByte(enemies[i].state); 
      } else {
        out.writeByte(0);
      } 
      out.close();
      byte[] data = buffer.toByteArray();
      RecordStore store = RecordStore.openRecordStore("fps2_rms" + saveSlot, false);
      // setRecord fails if record 2 has never been added. The exception is swallowed and false is
      // returned.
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
      // States are applied only when the saved count equals the current enemy count. Otherwise the
      // record is silently ignored.
      if (dataLength == enemies.length) {
        for (int i = 0; i < enemies.length; i++) {
          enemies[i].state = in.readByte();
          enemies[i].refresh();
        } 
      } 
      in.close();
      rs.closeRecordStore();
    } catch (Exception ex) {
      return false;
    } 
    return true;
  }
   
   /**
    * Player record 4 layout: six floats for position and target, a long for experience, an int for
    * the weapon index, then the magazine and burst counts.
    */
   private static boolean initPlayerRecord() {
    try {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);
      for (int i = 2; i <= 7; i++)
        out.writeFloat(stageData[0][0][i]); 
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
      out.writeFloat(player.camera.eye.x);
      out.writeFloat(player.camera.eye.y);
      out.writeFloat(player.camera.eye.z);
      // In playerMode 1 a fixed target of (-1, 0, 0) is stored instead of the camera target.
      if (playerMode != 1) {
        out.writeFloat(player.camera.target.x);
        out.writeFloat(player.camera.target.y);
        out.writeFloat(player.camera.target.z);
      } else {
        out.writeFloat(-1.0F);
        out.writeFloat(0.0F);
        out.writeFloat(0.0F);
      } 
      out.writeLong(player.experience);
      out.writeInt(player.currentWeapon.listIndex);
      out.writeInt(player.magazine);
      out.writeInt(player.burstCount);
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
      short[] playerData = stageData[9][0];
      float[] playerPos = new float[6];
      for (int i = 0; i < 6; i++)
        playerPos[i] = in.readFloat(); 
      player.loadLevel(playerPos, playerData);
      player.experience = in.readLong();
      
      // Levels are scanned in order, so the last level whose threshold (stage value × 100) has
      // been reached wins. This assumes the thresholds ascend.
      for (int i = 0; i < stageData[10].length; i++) {
        if (player.experience >= (stageData[10][i][1] * 100)) {
          player.level2 = i;
        }
      } 
      player.updateExpHud();
      player.selectWeapon(in.readInt());
      player.magazine = in.readInt();
      player.burstCount = in.readInt();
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
      // The magazine and burst counts of the live player are set to 1000 as a side effect, and the
      // saved values are dropped.
      player.magazine = 1000;
      player.burstCount = 1000;
      in.close();
      store.closeRecordStore();
      
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);
      // The saved position is discarded. The slot restarts at the position of stage cell 0.
      for (int j = 2; j <= 7; j++)
        out.writeFloat(stageData[0][0][j]); 
      out.writeLong(exp);
      out.writeInt(weapon);
      out.writeInt(player.magazine);
      out.writeInt(player.burstCount);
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
   
   /**
    * Writes default settings to record 3. saveEntities and migrateEntities also write their gun
    * data to record 3, so they overwrite each other.
    */
   private static boolean initSettings() {
    try {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);
      out.writeByte(1);
      out.writeInt(1);
      out.writeByte(0);
      out.writeInt(Assets.stageData[3][1][0]);
      out.writeInt(Assets.stageData[4][1][0]);
      out.writeInt(Assets.stageData[5][1][0]);
      out.writeInt(stageData[2][1][2]);
      out.writeInt(stageData[2][1][3]);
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
   
   /**
    * Gun record layout per gun: type, slot byte, three levels, range, ammo, an inactive flag, and
    * three owned bytes. The gun count is written first as a byte.
    */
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
        out.writeInt(gun.savedAmmo);
        out.writeBoolean(gun.inactive);
        for (int j = 0; j < 3; j++) {
          out.writeByte(gun.ownedTypes[j]);
        } 
      } 
      out.writeInt(Gun.selectedCount);
      out.writeInt(Gun.selectedMode);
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
      // Reading reuses the gun-record layout, so any change to field order has to match
      // saveEntities and migrateEntities.
      int count = in.readByte();
      for (int i = 0; i < count; i++) {
        Gun gun = new Gun(in.readInt());
        gun.slotIndex = in.readByte();
        // Only slot indexes 0 and 1 are equipped. Any other slot index leaves the gun unattached
        // to a slot.
        if (gun.slotIndex == 0) {
          Gun.slots[0] = gun;
        } else if (gun.slotIndex == 1) {
          Gun.slots[1] = gun;
        } 
        gun.setLevels(in.readInt(), in.readInt(), in.readInt());
        gun.savedRange = in.readInt();
        gun.savedAmmo = in.readInt();
        gun.inactive = in.readBoolean();
        for (int j = 0; j < 3; j++) {
          gun.ownedTypes[j] = in.readByte();
        } 
      } 
      new Gun(0);
      Gun.selectedCount = in.readInt();
      Gun.selectedMode = in.readInt();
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
      // Each row stores the fields in write order. Column 7 holds the boolean as 1 or 0, and
      // columns 8 to 10 hold the owned bytes.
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
      Gun.selectedCount = in.readInt();
      Gun.selectedMode = in.readInt();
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
        // The gun type id indexes achieved2 directly, so ids must stay below its length of 32.
        if (!achieved2[guns[k][0]]) {
          achieved2[guns[k][0]] = true;
        } 
        if (guns[k][7] == 1) {
          out.writeBoolean(true);
        } else {
          out.writeBoolean(false);
        } 
        for (int j = 0; j < 3; j++)
          out.writeByte(guns[k][j + 8]); 
      } 
      out.writeInt(Gun.selectedCount);
      out.writeInt(Gun.selectedMode);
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
   
   /**
    * Resets the cycle counter and writes it to record 1 of the special store, creating that store
    * if it is missing.
    */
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
    * store. The grid values and unlock flags are written as they are, without being reset.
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
      for (i = 0; i < achieved2.length; i++) {
        achieved2[i] = false;
        out.writeBoolean(achieved2[i]);
      } 
      bitFlags = 0L;
      out.writeLong(bitFlags);
      for (i = 0; i < counters.length; i++) {
        counters[i] = 0;
        out.writeInt(counters[i]);
      } 
      for (i = 0; i < gridPositions.length; i++) {
        out.writeInt(gridPositions[i][0]);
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
   
   private static int baseId = 178;
   private static int cycles = 0;
   private static int[] counters = new int[41];
   protected static boolean[] achieved = new boolean[58];
   protected static boolean[] achieved2 = new boolean[32];
   private static boolean[] unlocked = new boolean[] { false, false, true, true };
   
   public boolean dirty2;
   
   public byte lastSelected2 = -1;
   /**
    * Column 0 is the saved value, reset and persisted by the unlock record. Column 1 holds fixed
    * numbers that are never written to storage.
    */
   private static int[][] gridPositions = new int[][] { 
       { 0, 179 }, { 0, 180 }, { 0, 181 }, { 0, 182 }, { 0, 183 }, { 0, 184 }, { 0, 185 } };
   
   private int fadeCounter = 0;
   
   private int fadeColor = -2013265920;
   
   public int mode;
   
   public int elapsed;
   
   public int scrollOffset;
   
   public static byte chunkIndex;
   
   protected byte fileIndex2 = -1;
   
   public boolean pendingAdjust;
   
   protected byte offset;
   
   protected byte itemTotal = 5;
   
   protected int currentPage;
   
   protected int firstIndex = 0;
   
   protected int selectedIndex2 = 0;
   
   public static byte mode2;
   
   public int objectCount = 0;
   
   public int inputMask = 0;
  
}

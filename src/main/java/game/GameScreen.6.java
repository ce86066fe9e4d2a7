package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Timer;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;
import unnamed.Assets;
import unnamed.Callback;
import unnamed.ImageCache;
import unnamed.ModelRenderer;
import unnamed.Sprite;

public abstract class GameScreen extends Assets implements Callback
{
  protected static Image helpImage;
  private static Vector activeUnits;
  protected static ImageCache uiTree;
  private static int cycles;
  private static Timer timer;
  private static boolean[] unlocked = {false, false, true, true};
  public static boolean anyStageCleared = false;
  public static boolean soundOn = true;
  public static boolean visible = true;
  public static boolean debugMode = false;
  public static float cameraZoom = 1.0F;
  public static boolean[] flags = {false, false, false};
  public static int count = 0;
  public static int counter = 0;
  public static boolean enabled = true;
  public static byte difficulty = 1;
  public static byte controlMode = 2;
  public static byte musicStopped = 0;
  public static byte saveSlot = 0;
  public static byte legacySlot = 0;
  
  public static long[][] scoreTable = { { 0L, 0L, 0L, 0L, 0L }, { 0L, 0L, 0L, 0L, 0L }, { 0L, 0L, 0L, 0L, 0L } };
  private static int[][] gridPositions = { { 0, 179 }, { 0, 180 }, { 0, 181 }, { 0, 182 }, { 0, 183 }, { 0, 184 }, { 0, 185 } };
  private static int[] counters = new int[41];
  protected static boolean[] achieved = new boolean[58];
  protected static boolean[] achieved2 = new boolean[32];
  private static int baseId = 178;
  private static boolean active;
  private int fadeCounter = 0;
  private int fadeSteps = 20;
  private int fadeColor = -2013265920;
  private byte lives = 5;
  public int inputMask;
  private ModelRenderer renderer;
  protected static Player player;
  protected int phase;
  protected static int frameCount = 0;
  protected int subPhase;
  private String[] planeNames = { 
    "飞船", "废墟", "塔内", "飞船抢滩", "废墟抢滩", 
    "塔内抢滩" };
  
  public static boolean saveScore()
  {
    byte[] arrayOfByte = null;
    try
    {
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);
      localDataOutputStream.writeInt(cycles);
      arrayOfByte = localByteArrayOutputStream.toByteArray();
      
      RecordStore localRecordStore = RecordStore.openRecordStore("fps2_sp" + saveSlot, false);
      // setRecord needs record 1 to exist already; the store is only created below, when opening
      // with create=false fails.
      localRecordStore.setRecord(1, arrayOfByte, 0, arrayOfByte.length);
      localRecordStore.closeRecordStore();
    }
    catch (RecordStoreNotFoundException localRecordStoreNotFoundException1)
    {
      try
      {
        RecordStore localRecordStore = RecordStore.openRecordStore("fps2_sp" + saveSlot, true);
        // A new store gives its first added record id 1, which is the id setRecord targets on
        // later saves.
        localRecordStore.addRecord(arrayOfByte, 0, arrayOfByte.length);
        localRecordStore.closeRecordStore();
      }
      catch (Exception localObject)
      {
        return false;
      }
    }
    catch (Exception localException1)
    {
      return false;
    }
    return true;
  }
  
  /**
   * Writes the progress record (id 2) of the current save slot. The layout must stay in step with
   * loadProgress2.
   */
  public static boolean saveProgress2()
  {
    byte[] arrayOfByte = null;
    try
    {
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);
      for (int i = 0; i < achieved.length; i++)
      {
        localDataOutputStream.writeBoolean(achieved[i]);
      }
      for (int i = 0; i < achieved2.length; i++)
      {
        localDataOutputStream.writeBoolean(achieved2[i]);
      }
      // bitFlags sits between the two boolean arrays and the counters. Its position is part of the
      // record layout.
      localDataOutputStream.writeLong(bitFlags);
      for (int i = 0; i < counters.length; i++)
      {
        // slot 7 is stored from the bonus field instead of the counter table
        if (i == 7) {
          localDataOutputStream.writeInt(bonus);
        } else {
          localDataOutputStream.writeInt(counters[i]);
        }
      }
      for (int i = 0; i < gridPositions.length; i++)
      {
        // Only column 0 of each grid entry is saved; column 1 keeps its initial value.
        localDataOutputStream.writeInt(gridPositions[i][0]);
      }
      for (int i = 0; i < unlocked.length; i++)
      {
        localDataOutputStream.writeBoolean(unlocked[i]);
      }
      arrayOfByte = localByteArrayOutputStream.toByteArray();
      
      RecordStore localRecordStore = RecordStore.openRecordStore("fps2_sp" + saveSlot, false);
      // setRecord(2) fails when the store exists but has only record 1; the general catch then
      // returns false without adding record 2.
      localRecordStore.setRecord(2, arrayOfByte, 0, arrayOfByte.length);
      localRecordStore.closeRecordStore();
    }
    catch (RecordStoreNotFoundException localRecordStoreNotFoundException1)
    {
      try
      {
        RecordStore localRecordStore = RecordStore.openRecordStore("fps2_sp" + saveSlot, true);
        // If the store had to be created here, this add yields id 1, not 2, so loadProgress2 would
        // read this progress data as the cycles record.
        localRecordStore.addRecord(arrayOfByte, 0, arrayOfByte.length);
        localRecordStore.closeRecordStore();
      }
      catch (Exception localObject)
      {
        return false;
      }
    }
    catch (Exception localException1)
    {
      return false;
    }
    return true;
  }
  
  public static boolean loadProgress2()
  {
    try
    {
      RecordStore localRecordStore = RecordStore.openRecordStore("fps2_sp" + saveSlot, false);
      
      DataInputStream localDataInputStream = new DataInputStream(new ByteArrayInputStream(localRecordStore.getRecord(1)));
      cycles = localDataInputStream.readInt();
      localDataInputStream.close();
      // Record 2 is read in the same open as record 1, so a store holding only record 1 throws,
      // and the catch below skips all progress fields yet still reports success.
      localDataInputStream = new DataInputStream(new ByteArrayInputStream(localRecordStore.getRecord(2)));
      // The read order must match saveProgress2 field for field: 58 booleans, 32 booleans, one
      // long, 41 ints, 7 ints, 4 booleans. Adding a field on one side only shifts every later
      // value.
      for (int i = 0; i < achieved.length; i++)
      {
        achieved[i] = localDataInputStream.readBoolean();
      }
      for (int i = 0; i < achieved2.length; i++)
      {
        achieved2[i] = localDataInputStream.readBoolean();
      }
      bitFlags = localDataInputStream.readLong();
      for (int i = 0; i < counters.length; i++)
      {
        counters[i] = localDataInputStream.readInt();
      }
      for (int i = 0; i < gridPositions.length; i++)
      {
        gridPositions[i][0] = localDataInputStream.readInt();
      }
      for (int i = 0; i < unlocked.length; i++)
      {
        unlocked[i] = localDataInputStream.readBoolean();
      }
      localDataInputStream.close();
      localRecordStore.closeRecordStore();
    }
    catch (RecordStoreNotFoundException localObject)
    {
      // On first run no per-slot store exists, so defaults are written out and false tells the
      // caller nothing was loaded.
      saveSpecial();
      saveUnlocks();
      return false;
    }
    catch (Exception localException1) {}
    return true;
  }
  
  /**
   * Writes the stats record (id 5) of the "fps2_rms" store: score, a zero, then 30 when the bonus
   * is locked or a value from gameData otherwise. The store must already exist.
   */
  private static boolean saveStats()
  {
    try
    {
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);
      localDataOutputStream.writeInt(gameData[9][0][6]);
      // Mirrors the saved score into scoreTable so the archive screen can show it without
      // reopening the store.
      scoreTable[saveSlot][2] = gameData[9][0][6];
      localDataOutputStream.writeInt(0);
      if (!bonusUnlocked) {
        localDataOutputStream.writeInt(30);
      } else {
        localDataOutputStream.writeInt(gameData[9][0][0]);
      }
      localDataOutputStream.close();
      byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
      
      RecordStore localRecordStore = RecordStore.openRecordStore("fps2_rms" + saveSlot, false);
      // Ids are handed out in order, so with fewer than 5 records this add is only id 5 when
      // exactly four exist already.
      if (localRecordStore.getNumRecords() < 5) {
        localRecordStore.addRecord(arrayOfByte, 0, arrayOfByte.length);
      } else {
        localRecordStore.setRecord(5, arrayOfByte, 0, arrayOfByte.length);
      }
      localRecordStore.closeRecordStore();
    }
    catch (Exception localException1)
    {
      return false;
    }
    return true;
  }
  
  /**
   * Unlike saveStats, this assumes record 5 already exists, then persists the config so the
   * mirrored score reaches "fps2_con".
   */
  public static boolean savePlayer2()
  {
    try
    {
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);
      localDataOutputStream.writeInt(player.score);
      scoreTable[saveSlot][2] = player.score;
      localDataOutputStream.writeInt(player.healthBonus);
      localDataOutputStream.writeInt((int)player.getHealth((byte)0));
      localDataOutputStream.close();
      byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
      
      RecordStore localRecordStore = RecordStore.openRecordStore("fps2_rms" + saveSlot, false);
      localRecordStore.setRecord(5, arrayOfByte, 0, arrayOfByte.length);
      localRecordStore.closeRecordStore();
    }
    catch (Exception localException1)
    {
      return false;
    }
    return saveConfig();
  }
  
  private static boolean loadPlayer2()
  {
    try
    {
      RecordStore localRecordStore = RecordStore.openRecordStore("fps2_rms" + saveSlot, false);
      DataInputStream localDataInputStream = new DataInputStream(new ByteArrayInputStream(localRecordStore.getRecord(5)));
      // Fields are read in the order savePlayer2 writes them: score, healthBonus, health.
      player.score = localDataInputStream.readInt();
      // A zero addition is used for its side effects on the score display, not to change the
      // score.
      player.addScore(0);
      scoreTable[saveSlot][2] = player.score;
      player.healthBonus = localDataInputStream.readInt();
      player.stats[0] = localDataInputStream.readInt();
      // The stored health is clamped to the current maximum, because the maximum may be lower than
      // it was at save time.
      if (player.stats[0] > player.getMaxHealth()) {
        player.stats[0] = player.getMaxHealth();
      }
      player.updateHealthHud(0);
      localDataInputStream.close();
      localRecordStore.closeRecordStore();
    }
    catch (Exception localException1)
    {
      return false;
    }
    return true;
  }
  
  // Copies record 5 of the legacy slot into the current save slot.
  private static boolean migrateRecords()
  {
    try
    {
      // Reads from the legacySlot store and writes to the saveSlot store; when both are equal the
      // record is rewritten with itself.
      RecordStore localRecordStore1 = RecordStore.openRecordStore("fps2_rms" + legacySlot, false);
      DataInputStream localDataInputStream = new DataInputStream(
        new ByteArrayInputStream(localRecordStore1.getRecord(5)));
      int i = localDataInputStream.readInt();
      scoreTable[saveSlot][2] = i;
      int j = localDataInputStream.readInt();
      int k = localDataInputStream.readInt();
      localDataInputStream.close();
      localRecordStore1.closeRecordStore();
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);
      localDataOutputStream.writeInt(i);
      localDataOutputStream.writeInt(j);
      localDataOutputStream.writeInt(k);
      localDataOutputStream.close();
      byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
      
      RecordStore localRecordStore2 = RecordStore.openRecordStore("fps2_rms" + saveSlot, false);
      if (localRecordStore2.getNumRecords() < 5) {
        localRecordStore2.addRecord(arrayOfByte, 0, arrayOfByte.length);
      } else {
        localRecordStore2.setRecord(5, arrayOfByte, 0, arrayOfByte.length);
      }
      localRecordStore2.closeRecordStore();
    }
    catch (Exception localException1)
    {
      return false;
    }
    return true;
  }
  
  /**
   * Restores config defaults and clears every slot's score table, then persists them, so all
   * archive slots show as empty.
   */
  private static boolean resetState()
  {
    anyStageCleared = false;
    soundOn = true;
    // controlMode defaults to 2, or to 0 while musicStopped is 1. Other musicStopped values keep
    // the current mode.
    if (musicStopped == 0) {
      controlMode = 2;
    } else if (musicStopped == 1) {
      controlMode = 0;
    }
    visible = true;
    difficulty = 1;
    cameraZoom = 1.0F;
    for (int i = 0; i < flags.length; i++) {
      flags[i] = false;
    }
    for (int i = 0; i < scoreTable.length; i++) {
      for (int j = 0; j < scoreTable[i].length; j++) {
        scoreTable[i][j] = 0L;
      }
    }
    enabled = true;
    debugMode = false;
    return saveConfig();
  }
  
  public static boolean saveConfig()
  {
    byte[] arrayOfByte = null;
    try
    {
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);
      // anyStageCleared is always recomputed from flags before saving, so the stored value is true
      // only when some slot flag is set.
      anyStageCleared = false;
      for (int i = 0; i < flags.length; i++)
      {
        if (flags[i]) {
          anyStageCleared = true;
        }
        localDataOutputStream.writeBoolean(flags[i]);
      }
      localDataOutputStream.writeBoolean(anyStageCleared);
      // 3 by 5 longs are written row by row; loadConfig reads them back in the same order.
      for (int i = 0; i < scoreTable.length; i++) {
        for (int j = 0; j < scoreTable[i].length; j++) {
          localDataOutputStream.writeLong(scoreTable[i][j]);
        }
      }
      localDataOutputStream.writeBoolean(soundOn);
      localDataOutputStream.writeByte(difficulty);
      localDataOutputStream.writeByte(controlMode);
      localDataOutputStream.writeFloat(cameraZoom);
      localDataOutputStream.writeBoolean(visible);
      localDataOutputStream.writeBoolean(enabled);
      localDataOutputStream.writeBoolean(debugMode);
      
      arrayOfByte = localByteArrayOutputStream.toByteArray();
      
      RecordStore localRecordStore = RecordStore.openRecordStore("fps2_con", false);
      localRecordStore.setRecord(1, arrayOfByte, 0, arrayOfByte.length);
      localRecordStore.closeRecordStore();
    }
    catch (RecordStoreNotFoundException localRecordStoreNotFoundException1)
    {
      try
      {
        RecordStore localRecordStore = RecordStore.openRecordStore("fps2_con", true);
        localRecordStore.addRecord(arrayOfByte, 0, arrayOfByte.length);
        localRecordStore.closeRecordStore();
      }
      catch (Exception localObject)
      {
        return false;
      }
    }
    catch (Exception localException1)
    {
      return false;
    }
    return true;
  }
  
  public static boolean loadConfig()
  {
    try
    {
      RecordStore localRecordStore = RecordStore.openRecordStore("fps2_con", false);
      
      DataInputStream localDataInputStream = new DataInputStream(new ByteArrayInputStream(localRecordStore.getRecord(1)));
      for (int i = 0; i < flags.length; i++)
      {
        flags[i] = localDataInputStream.readBoolean();
      }
      anyStageCleared = localDataInputStream.readBoolean();
      for (int i = 0; i < scoreTable.length; i++) {
        for (int j = 0; j < scoreTable[i].length; j++) {
          scoreTable[i][j] = localDataInputStream.readLong();
        }
      }
      soundOn = localDataInputStream.readBoolean();
      difficulty = localDataInputStream.readByte();
      controlMode = localDataInputStream.readByte();
      // This override is applied after reading, so the stored controlMode is ignored while
      // musicStopped is 1.
      if (musicStopped == 1) {
        controlMode = 0;
      }
      cameraZoom = localDataInputStream.readFloat();
      visible = localDataInputStream.readBoolean();
      enabled = localDataInputStream.readBoolean();
      debugMode = localDataInputStream.readBoolean();
      
      localDataInputStream.close();
      localRecordStore.closeRecordStore();
    }
    catch (RecordStoreNotFoundException localException)
    {
      // With no config store, defaults are written out and false is returned. Any other read error
      // still returns true, possibly with some fields already changed.
      resetState();
      return false;
    }
    catch (Exception localException1) {}
    return true;
  }
  
  public static void refreshArchive(int paramInt)
  {
    uiTree.loadLayout("rms", true);
    uiTree.getLayout("rms").getChild("st0").getItem(0).getChild("st1").setStyle((byte)1);
    uiTree.getLayout("rms").getChild("st0").getItem(0).getChild("st2").setStyle((byte)3);
    uiTree.getLayout("rms").getChild("st0").getItem(0).getChild("st3").setStyle((byte)2);
    uiTree.getLayout("rms").getChild("st8").getItem(0).getChild("st1").setFrame(0, paramInt);
    uiTree.getLayout("rms").getChild("st2").getItem(0).getChild("st1").setFrame(0, 96);
    uiTree.getLayout("rms").getChild("st3").getItem(0).getChild("st1").setFrame(0, 95);
    for (int i = 0; i < 3; i++) {
      if (flags[i]) {
        // A saved slot shows frame 57, 56 or 55 chosen by scoreTable[i][0] % 3. For example, value
        // 1 gives 56. An empty slot shows frame 54.
        uiTree.getLayout("rms").getChild("st" + (4 + i)).getItem(0).getChild("st2").setFrame(0, 57 - (int)(scoreTable[i][0] % 3L));
      } else {
        uiTree.getLayout("rms").getChild("st" + (4 + i)).getItem(0).getChild("st2").setFrame(0, 54);
      }
    }
    uiTree.getLayout("rms").getChild("st4").getItem(0).getChild("st1").setText("档案一");
    uiTree.getLayout("rms").getChild("st5").getItem(0).getChild("st1").setText("档案二");
    uiTree.getLayout("rms").getChild("st6").getItem(0).getChild("st1").setText("档案三");
  }
  
  public final void selectArchive(int paramInt)
  {
    for (int i = 0; i < 3; i++) {
      if (paramInt == i)
      {
        uiTree.getLayout("rms").getChild("st" + (4 + i)).setOffset((short)50);
        uiTree.getLayout("rms").getChild("st" + (4 + i)).getItem(0).getChild("st3").setVisible(true);
        uiTree.getLayout("rms").getChild("st" + (4 + i)).getItem(0).getChild("st1").setColor(16777215);
      }
      else
      {
        uiTree.getLayout("rms").getChild("st" + (4 + i)).setOffset((short)0);
        uiTree.getLayout("rms").getChild("st" + (4 + i)).getItem(0).getChild("st3").setVisible(false);
        if (!flags[i]) {
          uiTree.getLayout("rms").getChild("st" + (4 + i)).getItem(0).getChild("st1").setColor(0);
        } else {
          uiTree.getLayout("rms").getChild("st" + (4 + i)).getItem(0).getChild("st1").setColor(10145791);
        }
      }
    }
    uiTree.getLayout("rms").getChild("ta0").setColor(10066329);
    // scoreTable[i][0] indexes planeNames, which has 6 entries, and [1] and [4] are shown plus
    // one. A [4] of 0 hides the cycle text, and [2] is shown as the money.
    uiTree.getLayout("rms").getChild("ta0").setText(
      !flags[paramInt] ? "\\   无记录" : 
      new StringBuffer( 
      new StringBuffer( " ").append(planeNames[((int)scoreTable[paramInt][0])]).toString() + "  第" + (scoreTable[paramInt][1] + 1L) + "批").append(scoreTable[paramInt][4] > 0L ? "  第" + (scoreTable[paramInt][4] + 1L) + "循环" : "").append("\\  金钱：" + scoreTable[paramInt][2]).toString());
  }
  
  protected byte offset;
  protected byte itemTotal = 5;
  protected int glowLevel;
  protected int currentPage;
  protected static int bonus;
  public byte selected;
  private int lastSelected = 0;
  public static boolean bonusUnlocked;
  public static byte mode2;
  protected static long bitFlags;
  
  public void handleInput2()
  {
    // Rows are 44 pixels high, starting 47 pixels apart from y=50. A tap on the selected row
    // confirms it; a tap on any other row only moves the selection.
    if (isPointerIn(90, 50, 385, 44))
    {
      if (offset == 0)
      {
        setSystem(false);
        inputMask = 131072;
        return;
      }
      offset = 0;
      refreshMenu();
    }
    else if (isPointerIn(90, 97, 385, 44))
    {
      if (offset == 1)
      {
        setSystem(false);
        inputMask = 131072;
        return;
      }
      offset = 1;
      refreshMenu();
    }
    else if (isPointerIn(90, 144, 385, 44))
    {
      if (offset == 2)
      {
        setSystem(false);
        inputMask = 131072;
        return;
      }
      offset = 2;
      refreshMenu();
    }
    else if (isPointerIn(90, 191, 385, 44))
    {
      if (offset == 3)
      {
        setSystem(false);
        inputMask = 131072;
        return;
      }
      offset = 3;
      refreshMenu();
    }
    else if (isPointerIn(90, 238, 385, 44))
    {
      if (offset == 4)
      {
        // Row 4 confirms only once the bonus is unlocked; otherwise a message screen is shown
        // instead.
        if (!bonusUnlocked)
        {
          setScreen((byte)1, getText(325));
          return;
        }
        setSystem(false);
        inputMask = 131072;
        return;
      }
      offset = 4;
      refreshMenu();
    }
    else if ((bonusUnlocked) && (isPointerIn(90, 285, 385, 44)))
    {
      if (offset == 5)
      {
        setScreen((byte)1, getText(325));
        return;
      }
      offset = 5;
      refreshMenu();
    }
    // Key navigation wraps at both ends, so offset stays within 0 to itemTotal-1.
    if (isKeyPressed(4100))
    {
      if (offset <= 0) {
        offset = ((byte)(itemTotal - 1));
      } else {
        offset -= 1;
      }
      refreshMenu();
      return;
    }
    if (isKeyPressed(8448))
    {
      if (offset >= itemTotal - 1) {
        offset = 0;
      } else {
        offset += 1;
      }
      refreshMenu();
    }
  }
  
  public final void refreshMenu()
  {
    for (int i = 0; i < itemTotal; i++) {
      if (offset == i)
      {
        uiTree.getLayout("system").getChild("st" + (4 + i)).setOffset((short)50);
        uiTree.getLayout("system").getChild("st" + (4 + i)).getItem(0).getChild("st2").setFrame(0, 121);
        uiTree.getLayout("system").getChild("st" + (4 + i)).getItem(0).getChild("st3").setVisible(true);
        uiTree.getLayout("system").getChild("st" + (4 + i)).getItem(0).getChild("st1").setColor(16777215);
      }
      else
      {
        uiTree.getLayout("system").getChild("st" + (4 + i)).setOffset((short)0);
        uiTree.getLayout("system").getChild("st" + (4 + i)).getItem(0).getChild("st3").setVisible(false);
        uiTree.getLayout("system").getChild("st" + (4 + i)).getItem(0).getChild("st2").setFrame(0, 51);
        uiTree.getLayout("system").getChild("st" + (4 + i)).getItem(0).getChild("st1").setColor(10145791);
      }
    }
    // With six items, rows st5 and st6 get their own colours. This overrides the highlight colour
    // set in the loop, even on the selected row.
    if (itemTotal == 6)
    {
      uiTree.getLayout("system").getChild("st5").getItem(0).getChild("st1").setColor(16724787);
      uiTree.getLayout("system").getChild("st6").getItem(0).getChild("st1").setColor(16776192);
    }
    else
    {
      uiTree.getLayout("system").getChild("st5").getItem(0).getChild("st1").setColor(16776192);
    }
  }
  
  public void handleHelpInput()
  {
    // Taps on the right half or the lower-right area move to the next page, and taps on the left
    // half or the lower-left area move back. Both directions wrap, using glowLevel as the page
    // count.
    if ((isKeyPressed(32832)) || (isPointerIn(320, 0, 320, 260)) || 
      (isPointerIn(320, 260, 180, 100)))
    {
      if (currentPage >= glowLevel - 1) {
        currentPage = 0;
      } else {
        currentPage += 1;
      }
      refreshHelp();
      return;
    }
    if ((isKeyPressed(16400)) || (isPointerIn(0, 0, 320, 260)) || 
      (isPointerIn(140, 260, 180, 100)))
    {
      if (currentPage <= 0) {
        currentPage = (glowLevel - 1);
      } else {
        currentPage -= 1;
      }
      refreshHelp();
    }
  }
  
  public final void refreshHelp()
  {
    // Page 0 shows the help image. Page n scrolls the text sprite by (n-1) page heights, so page 2
    // scrolls by one page height.
    if (currentPage == 0)
    {
      uiTree.getLayout("help").getChild("st6").setImage(helpImage);
      uiTree.getLayout("help").getChild("st6").setVisible(true);
      uiTree.getLayout("help").getChild("ta0").setVisible(false);
    }
    else
    {
      uiTree.getLayout("help").getChild("st6").setVisible(false);
      uiTree.getLayout("help").getChild("ta0").setVisible(true);
      ((Sprite)uiTree.getLayout("help").getChild("ta0")).scrollTo((currentPage - 1) * ((Sprite)uiTree.getLayout("help").getChild("ta0")).getPageHeight());
    }
    uiTree.getLayout("help").getChild("st9").setLabel(27, 
      String.valueOf(currentPage + 1) + "/" + String.valueOf(glowLevel), 8, 13);
  }
}

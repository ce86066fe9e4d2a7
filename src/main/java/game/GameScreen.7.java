package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.TimerTask;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;
import unnamed.Assets;
import unnamed.Callback;
import unnamed.Layout;
import unnamed.PointerState;
import unnamed.ScrollBar;

/**
 * Shared base for the settings, success, gun and stat screens. Most state is static, so every
 * screen instance sees the same option values and save flags.
 */
public abstract class GameScreen extends Assets implements Callback {
	private static TimerTask timerTask;
	public static int gameState = 0;
	private static int cycles = 0;
	private static int[] counters = new int[41];
	protected static boolean[] achieved = new boolean[58];
	protected static boolean[] achieved2 = new boolean[32];

	public static boolean soundOn = true;
	public static boolean visible = true;
	public static boolean debugMode = false;
	public static byte difficulty = 1;
	// 0=off(skip music), 1=quiet(30), 2=mid(60), 3=loud(90)
	public static byte controlMode = 2;
	public static byte musicStopped = 0;
	public static float cameraZoom = 1.0f;
	protected static byte attackMode;
	protected static int chapter;
	protected static int bonus;
	protected int boundsLeft;
	protected int boundsTop;
	protected int boundsRight;
	protected int boundsBottom;
	protected int boundsWidth;
	protected int boundsHeight;
	protected static Layout uiTree;
	public static boolean bonusUnlocked;
	public static boolean bonusUnlocked2;
	public static boolean hideStatus;
	public byte selected;
	private int[] barPositions = { 52, 102, 152, 202, 252, 302 };
	private boolean dirty3;
	private boolean pressedRight = false;
	private boolean pressedLeft = false;
	private int lastSelected = 0;

	// list scroll offset and selected entry on the success, gun and stat screens
	protected int firstIndex = 0;
	protected int selectedIndex2 = 0;

	public void handleInput3() {
		for (int i = 0; i < barPositions.length; i++) {
			if (hitTest(90, barPositions[i], 385, 44)) {
				selected = (byte) i;

				// The first tap on a row only selects it. The arrow zones (x 311..388 left,
				// 423..500 right) act only on a row that was already selected.
				if (lastSelected == selected) {// already selected, check arrows
					if (PointerState.pointerX >= 311 && PointerState.pointerX <= 388
							&& PointerState.pointerY >= barPositions[i]
							&& PointerState.pointerY <= barPositions[i] + 50) {
						pressedLeft = true;
					} else if (PointerState.pointerX >= 423 && PointerState.pointerX <= 500
							&& PointerState.pointerY >= barPositions[i]
							&& PointerState.pointerY <= barPositions[i] + 50) {
						pressedRight = true;
					}
				} else { // new selection
					lastSelected = selected;
				}

				refreshSettings();
			}
		}
		// key navigation between rows
		if (isKeyDown(8448)) {
			// Keys wrap over rows 0..4 only. Row 5 is reachable only by pointer at
			// barPositions[5].
			if (selected >= 4) {
				selected = 0;
			} else {
				selected++;
			}
			refreshSettings();
		} else if (isKeyDown(4100)) {
			if (selected <= 0) {
				selected = 4;
			} else {
				selected--;
			}
			refreshSettings();
		}
		
		if (isKeyDown(32832) || pressedRight) {// right
			pressedRight = false;
			switch (selected) {
			case 0:
				if (soundOn)
					soundOn = false;
				else
					soundOn = true;
				break;
			case 1:
				// Difficulty wraps within 0..2.
				if (difficulty >= 2)
					difficulty = 0;
				else
					difficulty++;
				break;
			case 2:
				// While debugMode is set, the music row cannot change, and refreshSettings greys
				// it out.
				if (!debugMode) {
					byte previous = controlMode;
					if (controlMode >= 3)
						controlMode = 0;
					else
						controlMode++;

					// musicStopped tracks controlMode. It is 1 only when music is set to off, so
					// playMusic refuses to start while it is 1.
					if (controlMode != 0) {
						musicStopped = 0;
					} else {
						musicStopped = 1;
						stopMusic();
					}
					// Coming back from 0 the player was stopped, so the track is restarted.
					// Otherwise only the level changes on the running player.
					if (previous == 0 && controlMode != 0) {
						// The track follows the screen: "open" while attackMode is 0, else the
						// chapter track. Chapters above 2 reuse tracks by subtracting 3, so
						// chapter 4 plays "cj1".
						if (attackMode == 0)
							playMusic("open");
						else if (chapter > 2)
							playMusic("cj" + (chapter - 3));
						else
							playMusic("cj" + chapter);
					} else {
						setVolume(controlMode);
					}
				}
				break;
			case 3:
				// Zoom cycles 0.5 -> 1.0 -> 2.0 -> 0.5 to the right, and the left branch runs the
				// reverse. Any other value is left unchanged.
				if (cameraZoom == 0.5f)
					cameraZoom = 1.0f;
				else if (cameraZoom == 2.0f)
					cameraZoom = 0.5f;
				else if (cameraZoom == 1.0f)
					cameraZoom = 2.0f;
				break;
			case 4:
				if (visible)
					visible = false;
				else
					visible = true;
				break;
			case 5:
				// Both branches force music off. Flipping debugMode in either direction leaves
				// controlMode at 0 and the player stopped.
				if (debugMode) {
					debugMode = false;
					controlMode = 0;
					musicStopped = 1;
					stopMusic();
				} else {
					debugMode = true;
					controlMode = 0;
					musicStopped = 1;
					stopMusic();
				}
				break;
			}
			refreshSettings();
		} else if (isKeyDown(16400) || pressedLeft) {// left
			pressedLeft = false;
			switch (selected) {
			case 0:
				if (soundOn)
					soundOn = false;
				else
					soundOn = true;
				break;
			case 1:
				if (difficulty <= 0)
					difficulty = 2;
				else
					difficulty--;
				break;
			case 2:
				if (!debugMode) {
					byte previous = controlMode;
					if (controlMode <= 0)
						controlMode = 3;
					else
						controlMode--;

					if (controlMode != 0) {
						musicStopped = 0;
					} else {
						musicStopped = 1;
						stopMusic();
					}
					if (previous == 0 && controlMode != 0) {
						if (attackMode == 0)
							playMusic("open");
						else if (chapter > 2)
							playMusic("cj" + (chapter - 3));
						else
							playMusic("cj" + chapter);
					} else {
						setVolume(controlMode);
					}
				}
				break;
			case 3:
				if (cameraZoom == 0.5f)
					cameraZoom = 2.0f;
				else if (cameraZoom == 2.0f)
					cameraZoom = 1.0f;
				else if (cameraZoom == 1.0f)
					cameraZoom = 0.5f;
				break;
			case 4:
				if (visible)
					visible = false;
				else
					visible = true;
				break;
			case 5:
				if (debugMode) {
					debugMode = false;
					controlMode = 0;
					musicStopped = 1;
					stopMusic();
				} else {
					debugMode = true;
					controlMode = 0;
					musicStopped = 1;
					stopMusic();
				}
				break;
			}
			refreshSettings();
		}
	}

	public final void buildSettingsScreen() {
		uiTree.setVisible("setting", true);
		// settings rows
		for (int i = 0; i < 5; i++) {
			// Never true, because i stops at 4. Rows st4..st8 take texts 327..331.
			if (i == 5)
				uiTree.getItem("setting").getItem("st9").getSubSprite(0).getItem("st1").setText(getText(382));
			else
				uiTree.getItem("setting").getItem("st" + (i + 4)).getSubSprite(0).getItem("st1")
						.setText(getText(327 + i));
		}
		uiTree.getItem("setting").getItem("st9").setVisible(false);
		uiTree.getItem("setting").getItem("st2").getSubSprite(0).getItem("st1").setFrame(0, 93);
		uiTree.getItem("setting").getItem("st3").getSubSprite(0).getItem("st1").setFrame(0, 96);

		refreshSettings();
	}

	// update settings display only
	private void refreshSettings() {
		// highlight selected row
		for (int i = 0; i < 5; i++) {
			if (selected == i) {
				uiTree.getItem("setting").getItem("st" + (i + 4)).setPosX((short) 50);
				uiTree.getItem("setting").getItem("st" + (i + 4)).getSubSprite(0).getItem("st1").setColor(0xffffff);
				uiTree.getItem("setting").getItem("st" + (i + 4)).getSubSprite(0).getItem("st2").setColor(0xffffff);
				uiTree.getItem("setting").getItem("st" + (i + 4)).getSubSprite(0).getItem("st3").setVisible(true);
				uiTree.getItem("setting").getItem("st" + (i + 4)).getSubSprite(0).getItem("st4").setVisible(true);
				uiTree.getItem("setting").getItem("st" + (i + 4)).getSubSprite(0).getItem("st5").setVisible(true);
			} else {
				uiTree.getItem("setting").getItem("st" + (i + 4)).setPosX((short) 0);
				uiTree.getItem("setting").getItem("st" + (i + 4)).getSubSprite(0).getItem("st1").setColor(0x9ACFFF);
				uiTree.getItem("setting").getItem("st" + (i + 4)).getSubSprite(0).getItem("st2").setColor(0x9ACFFF);
				uiTree.getItem("setting").getItem("st" + (i + 4)).getSubSprite(0).getItem("st3").setVisible(false);
				uiTree.getItem("setting").getItem("st" + (i + 4)).getSubSprite(0).getItem("st4").setVisible(false);
				uiTree.getItem("setting").getItem("st" + (i + 4)).getSubSprite(0).getItem("st5").setVisible(false);
			}
		}

		if (soundOn)
			uiTree.getItem("setting").getItem("st4").getSubSprite(0).getItem("st2").setText("<\u5f00>");
		else
			uiTree.getItem("setting").getItem("st4").getSubSprite(0).getItem("st2").setText("<\u5173>");
		if (difficulty == 1)
			uiTree.getItem("setting").getItem("st5").getSubSprite(0).getItem("st2").setText("<\u7ea2>");
		else if (difficulty == 2)
			uiTree.getItem("setting").getItem("st5").getSubSprite(0).getItem("st2").setText("<\u7eff>");
		else
			uiTree.getItem("setting").getItem("st5").getSubSprite(0).getItem("st2").setText("<\u5173>");
		if (debugMode) {
			uiTree.getItem("setting").getItem("st6").getSubSprite(0).getItem("st2").setText("<\u5173>");
			uiTree.getItem("setting").getItem("st6").getSubSprite(0).getItem("st1").setColor(0x476A99);
			uiTree.getItem("setting").getItem("st6").getSubSprite(0).getItem("st2").setColor(0x476A99);
		} else {
			if (controlMode == 1)
				uiTree.getItem("setting").getItem("st6").getSubSprite(0).getItem("st2").setText("<\u5c0f>");
			else if (controlMode == 2)
				uiTree.getItem("setting").getItem("st6").getSubSprite(0).getItem("st2").setText("<\u4e2d>");
			else if (controlMode == 3)
				uiTree.getItem("setting").getItem("st6").getSubSprite(0).getItem("st2").setText("<\u5927>");
			else
				uiTree.getItem("setting").getItem("st6").getSubSprite(0).getItem("st2").setText("<\u5173>");
		}
		if (cameraZoom == 0.5f)
			uiTree.getItem("setting").getItem("st7").getSubSprite(0).getItem("st2").setText("<\u6162>");
		else if (cameraZoom == 1.0f)
			uiTree.getItem("setting").getItem("st7").getSubSprite(0).getItem("st2").setText("<\u4e2d>");
		else if (cameraZoom == 2.0f)
			uiTree.getItem("setting").getItem("st7").getSubSprite(0).getItem("st2").setText("<\u5feb>");
		if (visible)
			uiTree.getItem("setting").getItem("st8").getSubSprite(0).getItem("st2").setText("<\u5f00>");
		else
			uiTree.getItem("setting").getItem("st8").getSubSprite(0).getItem("st2").setText("<\u5173>");
		// description text
		if (selected == 5)
			uiTree.getItem("setting").getItem("ta0").setText(getText(383));
		else if (debugMode && selected == 2)
			uiTree.getItem("setting").getItem("ta0").setText(getText(384));
		else
			uiTree.getItem("setting").getItem("ta0").setText(getText(332 + selected));
		uiTree.getItem("setting").getItem("ta0").setColor(0x999999);
	}

	private Player audioPlayer;
	private VolumeControl volumeControl;

	/**
	 * While attackMode is 0, only musicStopped gates playback. Elsewhere, controlMode 0 also
	 * blocks it. Any running player is stopped before a new one is created.
	 */
	public final void playMusic(String name) {
		if (attackMode == 0) {
			if (musicStopped == 1)
				return;
		} else {
			if (musicStopped != 0 || controlMode == 0)
				return;
		}
		if (audioPlayer != null) {
			stopMusic();
		}
		InputStream stream = null;
		// A missing resource is logged and leaves the previous player, already stopped, in place.
		if ((stream = Midlet.getInstance().getClass().getResourceAsStream(midiPaths[4] + name + ".mid")) != null) {
			try {
				audioPlayer = Manager.createPlayer(stream, "audio/midi");
				audioPlayer.prefetch();
				// The volume control is fetched after realize, and the level is applied before
				// start, so the track starts at the chosen level.
				audioPlayer.realize();
				volumeControl = (VolumeControl) audioPlayer.getControl("VolumeControl");
				// set volume based on controlMode
				setVolume(controlMode);
				audioPlayer.prefetch();
				// -1 loops the track until stopMusic is called.
				audioPlayer.setLoopCount(-1);
				stream.close();
				audioPlayer.start();
			} catch (MediaException e) {
				logError(e, "startMusic");
			} catch (Exception e) {
				logError(e, "startMusic");
			}
		} else
			logError(null, "ERROR! Cannot find music");
	}

	/**
	 * Level is mode * 30, so controlMode 1, 2 and 3 give 30, 60 and 90, and 0 gives silence.
	 */
	private void setVolume(int mode) {
		if (volumeControl != null)
			volumeControl.setLevel(mode * 30);
	}

	/**
	 * Stops playback but keeps the player, so resumeMusic can restart it from where it stopped.
	 */
	public final void stopMusic() {
		if (audioPlayer == null)
			return;
		try {
			audioPlayer.stop();
		} catch (MediaException e) {
			logError(e, "stopMusic");
		}
	}

	public final void resumeMusic() {
		if (audioPlayer == null)
			return;
		try {
			audioPlayer.start();
		} catch (MediaException e) {
			logError(e, "openMusic");
		}
	}

	protected final void buildSuccessScreen() {
		uiTree.getItem("suc").getItem("st15").setVisible(false);

		uiTree.getItem("suc").getItem("st20").setVisible(false);
		uiTree.getItem("suc").getItem("st26").setVisible(false);
		uiTree.getItem("suc").getItem("st31").setVisible(false);
		uiTree.getItem("suc").getItem("st36").setVisible(false);

		// Shows four entries starting at firstIndex. Callers must keep firstIndex + 3 inside
		// achieved and textTable[13].
		for (int i = 0; i < 4; i++) {
			// Locked entries show "? ? ?" and hide their icon. The count in st27.. is shown either
			// way.
			if (!achieved[firstIndex + i]) {
				uiTree.getItem("suc").getItem("st" + (22 + i)).setText("? ? ?");
				uiTree.getItem("suc").getItem("st" + (32 + i)).setVisible(false);
			} else {
				uiTree.getItem("suc").getItem("st" + (22 + i)).setText(getText(textTable[13][firstIndex + i][0]));
				uiTree.getItem("suc").getItem("st" + (32 + i)).setVisible(true);
			}
			uiTree.getItem("suc").getItem("st" + (27 + i)).setText("" + textTable[13][firstIndex + i][1]);

			// The cursor sits at 104 + row * 50, so selectedIndex2 - firstIndex must be 0..3. For
			// example, row 2 gives y 204.
			if (selectedIndex2 - firstIndex == i) {
				uiTree.getItem("suc").getItem("st" + (32 + i)).setFrame(1, 81);
				uiTree.getItem("suc").getItem("ta0").setText(getText(textTable[13][firstIndex + i][2]));
			} else {
				uiTree.getItem("suc").getItem("st" + (32 + i)).setFrame(1, -1);
				uiTree.getItem("suc").getItem("st" + (32 + i)).resetFrame(0);
			}
		}

		uiTree.getItem("suc").getItem("st21").setPosY((short) (104 + (selectedIndex2 - firstIndex) * 50));
		ScrollBar s = (ScrollBar) uiTree.getItem("suc").getItem("sb0");
		s.setItemCount(textTable[13].length);
		s.advanceScroll(selectedIndex2);
	}

	protected final void buildGunScreen() {
		uiTree.getItem("gun").getItem("st16").setVisible(false);

		for (int i = 0; i < 4; i++) {
			if (!achieved2[firstIndex + i]) {
				uiTree.getItem("gun").getItem("st" + (23 + i)).setText("? ? ?");
			} else {
				uiTree.getItem("gun").getItem("st" + (23 + i)).setText(getText(textTable[2][firstIndex + i][0]));
			}
			if (selectedIndex2 - firstIndex == i) {
				// Entry 0 shows no gun image. Other unlocked entries take the image index from
				// column 12 and the description from column 13.
				if (achieved2[selectedIndex2]) {
					if (selectedIndex2 != 0)
						uiTree.getItem("gun").getItem("st27").setImage(
								Sprites.gunImages[textTable[2][selectedIndex2][12]]);
					else
						uiTree.getItem("gun").getItem("st27").setImage((Image) null);
					uiTree.getItem("gun").getItem("ta0").setText(getText(textTable[2][selectedIndex2][13]));
				} else {
					uiTree.getItem("gun").getItem("st27").setFrame(0, -1);
					uiTree.getItem("gun").getItem("ta0").setText("？？？");
				}
				uiTree.getItem("gun").getItem("st" + (23 + i)).setColor(0xffffff);
			} else {
				uiTree.getItem("gun").getItem("st" + (23 + i)).setColor(0x99CDFF);
			}
		}

		uiTree.getItem("gun").getItem("st21").setPosY((short) (114 + (selectedIndex2 - firstIndex) * 40));
		uiTree.getItem("gun").getItem("st22").setPosY((short) (109 + (selectedIndex2 - firstIndex) * 40));
		ScrollBar s = (ScrollBar) uiTree.getItem("gun").getItem("sb0");
		// The last achieved2 slot is left out of the scroll count.
		s.setItemCount(achieved2.length - 1);
		s.advanceScroll(selectedIndex2);
	}

	protected final void buildStatScreen() {
		uiTree.getItem("stat").getItem("st16").setVisible(false);

		uiTree.getItem("stat").getItem("st21").setVisible(false);
		uiTree.getItem("stat").getItem("st22").setVisible(false);
		uiTree.getItem("stat").getItem("st23").setVisible(false);
		uiTree.getItem("stat").getItem("st30").setVisible(false);
		uiTree.getItem("stat").getItem("st31").setVisible(false);
		uiTree.getItem("stat").getItem("st37").setVisible(false);
		uiTree.getItem("stat").getItem("st38").setVisible(false);

		// Stat rows skip textTable[14] entries. Rows 0..4 read index +1, and rows from 5 on read
		// index +2, so index 6 is never listed. Index 7 shows bonus instead of a counter.
		for (int i = 0; i < 5; i++) {
			if (firstIndex + i >= 5) {
				// Rows whose index would pass 40 keep their old text. 40 is the last valid
				// counters slot, since the array has 41 entries.
				if (firstIndex + i + 2 <= 40) {
					uiTree.getItem("stat").getItem("st" + (25 + i)).setText(
							getText(textTable[14][firstIndex + i + 2][0]));
				}
			} else {
				uiTree.getItem("stat").getItem("st" + (25 + i)).setText(
						getText(textTable[14][firstIndex + i + 1][0]));
			}

			// Row 0 maps its counter through textTable[10] to a text. Row 2 shows cycles instead
			// of a counter.
			if (firstIndex + i == 0) {
				uiTree.getItem("stat").getItem("st" + (32 + i)).setText(
						getText(textTable[10][counters[firstIndex + i + 1]][0]));
			} else if (firstIndex + i == 2) {
				uiTree.getItem("stat").getItem("st" + (32 + i)).setText("" + cycles);
			} else if (firstIndex + i >= 5) {
				if (firstIndex + i + 2 <= 40) {
					if (firstIndex + i + 2 == 7) {
						uiTree.getItem("stat").getItem("st" + (32 + i)).setText("" + bonus);
					} else {
						uiTree.getItem("stat").getItem("st" + (32 + i)).setText(
								"" + counters[firstIndex + i + 2]);
					}
				}
			} else {
				uiTree.getItem("stat").getItem("st" + (32 + i)).setText("" + counters[firstIndex + i + 1]);
			}

			if (selectedIndex2 - firstIndex == i) {
				uiTree.getItem("stat").getItem("st" + (25 + i)).setColor(0xffffff);
				uiTree.getItem("stat").getItem("st" + (32 + i)).setColor(0xffffff);
			} else {
				uiTree.getItem("stat").getItem("st" + (25 + i)).setColor(0x99CDFF);
				uiTree.getItem("stat").getItem("st" + (32 + i)).setColor(0x99CDFF);
			}
		}

		// Cursor y is 102 + row * 45. For example, row 3 gives 237.
		uiTree.getItem("stat").getItem("st24").setPosY((short) (102 + (selectedIndex2 - firstIndex) * 45));
		ScrollBar s = (ScrollBar) uiTree.getItem("stat").getItem("sb0");
		s.setItemCount(textTable[14].length - 2);
		s.advanceScroll(selectedIndex2);
	}

	// record store

	private static byte[] progressData;

	/**
	 * Record 1 holds three booleans, then progressData.length bytes. Reading must match the order
	 * in saveProgress3.
	 */
	public final boolean loadProgress3() {
		try {
			RecordStore recordStore = RecordStore.openRecordStore("fps2_sms", false);
			DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(recordStore
					.getRecord(1)));

			// three flags followed by the progress bytes
			bonusUnlocked = dataInputStream.readBoolean();
			hideStatus = dataInputStream.readBoolean();
			bonusUnlocked2 = dataInputStream.readBoolean();
			// progressData must be allocated before this runs. A shorter record throws, and the
			// method then returns false.
			for (int i = 0; i < progressData.length; i++) {
				progressData[i] = dataInputStream.readByte();
			}

			dataInputStream.close();
			recordStore.closeRecordStore();
			return true;
		} catch (RecordStoreNotFoundException re) {
			// no save file yet
			bonusUnlocked = false;
			hideStatus = false;
			bonusUnlocked2 = false;
			for (int i = 0; i < progressData.length; i++) {
				progressData[i] = 0;
			}
			GameScreen.saveProgress3();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Builds the buffer before opening the store, so buf is filled when the not-found branch
	 * reuses it.
	 */
	public static boolean saveProgress3() {
		byte[] buf = null;
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

			// three flags followed by the progress bytes
			dataOutputStream.writeBoolean(bonusUnlocked);
			dataOutputStream.writeBoolean(hideStatus);
			dataOutputStream.writeBoolean(bonusUnlocked2);
			for (int i = 0; i < progressData.length; i++) {
				dataOutputStream.writeByte(progressData[i]);
			}

			dataOutputStream.close();

			buf = byteArrayOutputStream.toByteArray();
			// Opening without create throws RecordStoreNotFoundException on first save. The store
			// is then created and record 1 is added.
			RecordStore recordStore = RecordStore.openRecordStore("fps2_sms", false);
			recordStore.setRecord(1, buf, 0, buf.length);
			recordStore.closeRecordStore();
			return true;
		} catch (RecordStoreNotFoundException rnf) {
			try {
				// first time — create save file
				RecordStore recordStore = RecordStore.openRecordStore("fps2_sms", true);
				recordStore.addRecord(buf, 0, buf.length);
				recordStore.closeRecordStore();
				return true;
			} catch (Exception e) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}
}

package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.EmulatorRunner;
import unnamed.PaymentScreen;

/**
 * Issue 7, Done-when 3: each pay type opens the payment screen with its item, price and text; the
 * SMS stand-in refuses, so confirming ends on the failure text, and a key (or going back) returns
 * to the level. Only when the test makes the stand-in deliver is the purchase granted and saved in
 * "fps2_sms".
 */
@RunWith(EmulatorRunner.class)
@EmulatorRunner.Midlet("game.MIDlet3D")
public class LevelPurchaseTest {

	/**
	 * The payment screen's title for each pay type, by index 0 to 4.
	 */
	private static final String[] ITEMS = { "\u6b63\u7248\u9a8c\u8bc1", "\u539f\u5730\u590d\u6d3b", "\u8d2d\u4e70\u91d1\u94b1",
			"\u8d2d\u4e70\u751f\u547d\u4e0a\u9650", "\u4fee\u590d\u96f7\u8fbe" };

	/**
	 * Each pay type's text, kept for the check at the end that all five are non-empty and
	 * different.
	 */
	private final String[] texts = new String[5];

	/** Waits for the purchase to reach the mode (0 none); presses nothing meanwhile. */
	private static void awaitMode(int mode) throws Exception {
		// Up to 300 polls of 100 ms, 30 s.
		for (int i = 0; i < 300 && GameScreen.mode2 != mode; i++) {
			MenuDriver.sleep(100);
		}
		assertEquals(mode, GameScreen.mode2);
	}

	/** Confirms the offer: the payment screen of the pay type shows its item, price and text. */
	private void confirmOffer(int payType) throws Exception {
		// a support speech holds the fight, and so the offer, until it is heard
		for (int i = 0; i < 300 && GameScreen.mode2 != 1; i++) {
			// Speeches are only closed while no offer is up, so a key meant for a speech never
			// reaches the offer.
			if (GameScreen.mode2 == 0) {
				LevelDriver.hearSpeech();
			}
			MenuDriver.sleep(100);
		}
		assertEquals(1, GameScreen.mode2);
		assertTrue(GameScreen.uiTree.getChild("smspoint").isVisible());
		assertTrue(GameScreen.uiTree.getChild("smspoint").getChild("ta0").getText().length() > 0);
		MenuDriver.press(MenuDriver.LEFT_SOFT);
		PaymentScreen pay = (PaymentScreen) EmulatorRunner.waitFor(PaymentScreen.class);
		assertEquals(ITEMS[payType], pay.getTitle());
		// Pay type 0 has one price; every other pay type has the other.
		assertEquals(payType == 0 ? "4元" : "2元", ((StringItem) pay.get(2)).getText());
		texts[payType] = ((StringItem) pay.get(1)).getText();
	}

	/** Confirms or leaves the payment screen; the game, paused while it showed, is resumed. */
	private static void pay(String command, int result) throws Exception {
		EmulatorRunner.command(command);
		EmulatorRunner.waitFor(AppHost.class);
		// Back at the host, the game waits in state 2; the right soft key resumes it and returns
		// to state 10.
		MenuDriver.waitState(2, 10);
		MenuDriver.press(MenuDriver.RIGHT_SOFT);
		MenuDriver.waitState(10, 5);
		awaitMode(result);
		// paintState writes the result in white over the "smspoint" panel (near white where the
		// fonts are smoothed)
		Image screen = Image.createImage(640, 360);
		MenuDriver.flow().render(screen.getGraphics());
		int[] band = new int[400 * 30];
		screen.getRGB(band, 0, 400, 120, 175, 400, 30);
		boolean white = false;
		for (int i = 0; i < band.length; i++) {
			// A pixel counts as white when each channel has both top bits set, that is 192 or
			// more: 0xe0e0e0 passes, 0xb0ffff does not.
			white |= (band[i] & 0xc0c0c0) == 0xc0c0c0;
		}
		assertTrue(white);
		// The key dismisses the result, and the purchase goes back to mode 0.
		MenuDriver.press(MenuDriver.LEFT_SOFT);
		awaitMode(0);
	}

	/** The ready panel takes the left soft key once it has slid in, and the fight starts. */
	private static void startFight(ArchiveScreen level) throws Exception {
		// Up to 5 tries. Each waits 1200 ms for the panel to slide in, then up to 3 s for the
		// fight.
		for (int i = 0; i < 5 && level.screenState != 1; i++) {
			MenuDriver.sleep(1200);
			MenuDriver.press(MenuDriver.LEFT_SOFT);
			for (int j = 0; j < 30 && level.screenState != 1; j++) {
				MenuDriver.sleep(100);
			}
		}
		assertEquals(1, level.screenState);
		LevelDriver.hearSpeech();
	}

	/** Waits for the system panel to slide in. */
	private static void awaitPanel(ArchiveScreen level) throws Exception {
		// The panel counts as slid in from step 9. It is waited on for up to 5 s, with no assert.
		for (int i = 0; i < 50 && !(level.systemOn && (Integer) MenuDriver.get(level, "systemStep") >= 9); i++) {
			MenuDriver.sleep(100);
		}
	}

	@Test
	public void eachPayTypeEndsUnpaidUnlessTheServiceDelivers() throws Exception {
		ArchiveScreen level = LevelDriver.fight();
		LevelDriver.hearSpeech();
		// the slot is moved past the trial's batches (the first cycle), for the next load
		GameScreen.ammo = 1;
		level.saveGameState();
		GameScreen.ammo = 0;

		// out of health the revive is offered over the lose layer; its payment screen's back
		// ends on the failure text, and a key returns to the lose layer
		GameScreen.player.updateHealthHud(-10000);
		confirmOffer(1);
		// Leaving ends on mode 3, the failure text.
		pay("返回", 3);
		assertEquals(3, level.screenState);
		assertTrue(GameScreen.uiTree.getChild("lose").isVisible());
		assertFalse(GameScreen.uiTree.getChild("smspoint").isVisible());
		assertEquals(0, (int) GameScreen.player.getStat((byte) 0));

		// the retry loads the slot past the trial: the full version is offered; refused, the game
		// goes back to the menu, and the next start offers it again
		MenuDriver.press(MenuDriver.LEFT_SOFT);
		LevelDriver.waitState(9, 10);
		level = LevelDriver.level();
		confirmOffer(0);
		pay("确定", 3);
		// A refused full version goes to state 8 and then to the menu.
		MenuDriver.waitState(8, 10);
		MenuDriver.waitMenu(1, 40);
		assertFalse(GameScreen.bonusUnlocked);
		MenuDriver.choose(2);
		MenuDriver.waitList(2);
		MenuDriver.press(MenuDriver.FIRE);
		EmulatorRunner.key(MenuDriver.FIRE);
		level = LevelDriver.level();

		// delivered, the full version and 5000 money are given and saved
		Vector sent = EmulatorRunner.deliverSms(true);
		try {
			confirmOffer(0);
			int money = GameScreen.player.score;
			EmulatorRunner.command("确定");
			EmulatorRunner.waitFor(AppHost.class);
			MenuDriver.waitState(2, 10);
			MenuDriver.press(MenuDriver.RIGHT_SOFT);
			awaitMode(2);
			assertEquals(1, sent.size());
			assertTrue(GameScreen.bonusUnlocked);
			assertEquals(money + 5000, GameScreen.player.score);
			// Cleared and then read back from the record, which shows the unlock was saved.
			GameScreen.bonusUnlocked = false;
			assertTrue(level.loadProgress3());
			assertTrue(GameScreen.bonusUnlocked);
			MenuDriver.press(MenuDriver.LEFT_SOFT);
			awaitMode(0);
		} finally {
			EmulatorRunner.deliverSms(false);
		}
		assertEquals(0, level.screenState);
		startFight(level);

		// with the full version the system panel's row 4 opens the shop: money, maximum health and
		// the radar each end unpaid and return to it; it closes back to the panel
		for (int i = 0; i < 10 && level.screenState != 4; i++) {
			LevelDriver.hearSpeech();
			MenuDriver.press(MenuDriver.LEFT_SOFT);
		}
		awaitPanel(level);
		// DOWN is pressed until row 4 is chosen; there is no bound on this loop.
		while (level.systemRow != 4) {
			MenuDriver.press(MenuDriver.DOWN);
		}
		MenuDriver.press(MenuDriver.FIRE);
		for (int i = 0; i < 50 && !GameScreen.uiTree.getChild("smsshop").isVisible(); i++) {
			MenuDriver.sleep(100);
		}
		int health = GameScreen.player.getMaxHealth();
		// Rows 0 to 2 are pay types 2 to 4.
		for (int row = 0; row < 3; row++) {
			assertTrue(GameScreen.uiTree.getChild("smsshop").isVisible());
			MenuDriver.press(MenuDriver.FIRE);
			confirmOffer(2 + row);
			pay("确定", 3);
			MenuDriver.press(MenuDriver.DOWN);
		}
		MenuDriver.press(MenuDriver.RIGHT_SOFT);
		assertFalse(GameScreen.uiTree.getChild("smsshop").isVisible());
		assertEquals(4, level.screenState);
		awaitPanel(level);
		MenuDriver.press(MenuDriver.RIGHT_SOFT);
		for (int i = 0; i < 50 && level.screenState != 1; i++) {
			MenuDriver.sleep(100);
		}
		assertEquals(1, level.screenState);
		// Nothing was paid for, so the maximum health is unchanged.
		assertEquals(health, GameScreen.player.getMaxHealth());
		assertFalse(GameScreen.bonusUnlocked2);

		// a delivered revive puts the player back in the fight with 5 health, unharmed by hits
		EmulatorRunner.deliverSms(true);
		try {
			GameScreen.player.updateHealthHud(-10000);
			confirmOffer(1);
			pay("确定", 2);
		} finally {
			EmulatorRunner.deliverSms(false);
		}
		assertEquals(1, level.screenState);
		assertTrue(GameScreen.uiTree.getChild("world").isVisible());
		assertFalse(GameScreen.uiTree.getChild("lose").isVisible());
		GameScreen.player.takeHit(3, GameScreen.player.camera.position);
		// The revived player stays at 5 health after a hit of 3.
		assertEquals(5, (int) GameScreen.player.getStat((byte) 0));
		for (int i = 0; i < 5; i++) {
			// Each pay type's text must be non-empty and differ from every earlier one.
			for (int j = 0; j < i; j++) {
				assertFalse(texts[i].length() == 0 || texts[i].equals(texts[j]));
			}
		}
	}
}

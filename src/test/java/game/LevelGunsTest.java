package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.EmulatorRunner;

/**
 * Issue 7, Done-when 2 (and issue 6's win): before a stage the ready panel's second row opens the
 * gun slots and a gun of no slot is put in one; after a win the experience screen shows what the
 * kills brought, the upgrade screens buy a level for its price and change a fully upgraded gun to
 * its next model; all of it is saved with the slot and found when the next batch loads from it.
 */
@RunWith(EmulatorRunner.class)
@EmulatorRunner.Midlet("game.MIDlet3D")
public class LevelGunsTest {

	/** Presses the key and waits for the level's screen state. */
	private static void press(ArchiveScreen level, int key, int state) throws Exception {
		// A press followed by a wait for the level's screen state.
		MenuDriver.press(key);
		waitScreen(level, state);
	}

	private static void waitScreen(ArchiveScreen level, int state) throws Exception {
		// Up to 200 polls of 100 ms, 20 s, then the state is asserted.
		for (int i = 0; i < 200 && level.screenState != state; i++) {
			LevelDriver.sleep(100);
		}
		assertEquals(state, level.screenState);
	}

	/** Waits for the ready panel to have slid in: its text area shows at the last step. */
	private static void waitReady() throws Exception {
		for (int i = 0; i < 200 && !GameScreen.uiTree.getChild("ready").getChild("ta0").isVisible(); i++) {
			LevelDriver.sleep(100);
		}
		// A short extra pause after the text area shows, before keys go in.
		LevelDriver.sleep(200);
	}

	@Test
	public void gunsAreChosenBeforeAStageAndUpgradedAfterAWin() throws Exception {
		LevelDriver.newGame();
		final ArchiveScreen level = LevelDriver.level();
		waitReady();
		// the new game's gun in slot 0; two more guns: one takes slot 1, one waits in no slot
		ShooterScreen player = GameScreen.player;
		Gun first = Gun.slots[0];
		assertEquals(1, first.typeId);
		player.addWeapon(7);
		player.addWeapon(13);
		// The third gun, type 13, finds no free slot, so its slot index is -1.
		Gun spare = (Gun) Gun.allGuns.elementAt(2);
		assertEquals(-1, spare.slotIndex);

		// the second row of the ready panel opens the slots; right chooses slot 1, fire its guns
		MenuDriver.press(MenuDriver.DOWN);
		press(level, MenuDriver.FIRE, 10);
		assertTrue(GameScreen.uiTree.getChild("choicegun").isVisible());
		assertTrue(GameScreen.uiTree.getChild("shortcut").isVisible());
		MenuDriver.press(MenuDriver.RIGHT);
		assertEquals(GameScreen.getText(36), GameScreen.uiTree.getChild("choicegun").getChild("st5").getText());
		press(level, MenuDriver.FIRE, 11);
		// Only one gun is offered for the slot: the one with no slot.
		assertEquals(1, Gun.filteredGuns.size());
		assertEquals(GameScreen.getText(42), GameScreen.uiTree.getChild("changegun").getChild("st5").getText());
		press(level, MenuDriver.FIRE, 10);
		assertSame(spare, Gun.slots[1]);
		assertEquals(GameScreen.getText(42), GameScreen.uiTree.getChild("shortcut").getChild("st8").getText());
		// back on the ready panel, up and fire start the fight
		MenuDriver.press(MenuDriver.RIGHT_SOFT);
		waitScreen(level, 0);
		waitReady();
		MenuDriver.press(MenuDriver.UP);
		MenuDriver.press(MenuDriver.FIRE);
		waitScreen(level, 1);

		// a quick win: no more spawns, and the units on the field are felled
		GameScreen.remainingUnits = 0;
		final long experience = player.experience;
		assertTrue(LevelDriver.await(30, new LevelDriver.Condition() {
			public boolean holds() throws Exception {
				for (int i = 0; i < GameScreen.enemyCount; i++) {
					EnemyUnit u = GameScreen.enemyUnits[i];
					if (u.alive && !u.dead) {
						GameScreen.tryHit(100000, (byte) 0, u.animator.position, 5.0F, u);
					}
				}
				return level.screenState == 2;
			}
		}));
		assertTrue(player.experience >= experience);
		press(level, MenuDriver.FIRE, 12);
		assertTrue(GameScreen.uiTree.getChild("expup").isVisible());
		// The experience screen shows the gain with a "+": the experience now minus the snapshot.
		assertEquals("+" + (player.experience - experience), GameScreen.uiTree.getChild("expup").getChild("st9").getText());
		assertEquals(GameScreen.getText(GameScreen.dataTables[10][player.rank][0]), GameScreen.uiTree.getChild("expup").getChild("st4").getText());

		// the guns to upgrade: the slot-1 gun (row 1) buys a damage level for its price
		press(level, MenuDriver.FIRE, 13);
		// Sets the score to exactly 500, whatever it was. The price of 100 then leaves 400.
		player.addScore(500 - player.score);
		MenuDriver.press(MenuDriver.DOWN);
		press(level, MenuDriver.FIRE, 14);
		// upgradeGun is read reflectively, to show row 1 picked the slot-1 gun.
		assertSame(spare, MenuDriver.get(level, "upgradeGun"));
		assertEquals("100", GameScreen.uiTree.getChild("gunup").getChild("st11").getText());
		MenuDriver.press(MenuDriver.FIRE);
		assertEquals(1, spare.damageLevel);
		// The damage comes from table 3, row 13 (the gun's type) and column 1 (its new level).
		assertEquals(GameScreen.dataTables[3][13][1], spare.damage);
		assertEquals(400, player.score);
		// without the money the next level is not bought
		player.addScore(-player.score);
		MenuDriver.press(MenuDriver.FIRE);
		assertEquals(1, spare.damageLevel);
		player.addScore(400);

		// the new game's gun has all its levels: it changes to its next model
		press(level, MenuDriver.RIGHT_SOFT, 13);
		MenuDriver.press(MenuDriver.UP);
		press(level, MenuDriver.FIRE, 15);
		assertTrue(GameScreen.uiTree.getChild("gunevl").isVisible());
		// The text shows the type change, 1 to 2.
		assertEquals("1->2", GameScreen.uiTree.getChild("gunevl").getChild("st9").getText());
		press(level, MenuDriver.FIRE, 13);
		assertEquals(2, first.typeId);
		assertEquals(0, first.damageLevel);

		// done: the slot is saved and the next batch loads from it with the guns as they are now
		final long saved = player.experience;
		MenuDriver.press(MenuDriver.RIGHT_SOFT);
		assertFalse(GameScreen.uiTree.getChild("choiceup").isVisible());
		LevelDriver.waitState(9, 10);
		final ArchiveScreen next = LevelDriver.level();
		// The load builds a new level screen.
		assertTrue(next != level);
		// The guns keep their order in allGuns and their slots across the save and load.
		assertEquals(2, ((Gun) Gun.allGuns.elementAt(0)).typeId);
		assertSame(Gun.slots[0], Gun.allGuns.elementAt(0));
		assertEquals(13, Gun.slots[1].typeId);
		assertEquals(1, Gun.slots[1].damageLevel);
		assertEquals(7, ((Gun) Gun.allGuns.elementAt(2)).typeId);
		assertEquals(400, GameScreen.player.score);
		assertEquals(saved, GameScreen.player.experience);
		// The next batch, 1, is what was saved.
		assertEquals(1, GameScreen.bonus);
	}
}

package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.EmulatorRunner;

/**
 * Done-when 3: aiming and firing hit with the current gun's damage at its rate (a bug only with
 * the view tilted down onto it); each shot uses a round and an empty gun reloads from the spare
 * rounds; * switches guns; a shot oil tank bursts on the units around it; the charge attack (#)
 * strikes every unit, free three times, then for the money redeemCharge asks.
 */
@RunWith(EmulatorRunner.class)
@EmulatorRunner.Midlet("game.MIDlet3D")
public class LevelFireTest {

	/** A unit of the type placed at x, z, as spawnUnit places one. */
	private static EnemyUnit place(int type, float x, float z) {
		// Takes the first free unit, and throws when every unit is in use.
		for (int i = 0; i < GameScreen.enemyCount; i++) {
			EnemyUnit u = GameScreen.enemyUnits[i];
			if (!u.alive) {
				u.spawn(type, GameScreen.player);
				u.targetSlot = -1;
				u.setPosition(x, 0.0F, z);
				u.reset();
				return u;
			}
		}
		throw new AssertionError("no free unit");
	}

	private static void holdFire(int ms) throws InterruptedException {
		EmulatorRunner.keyDown(MenuDriver.FIRE);
		LevelDriver.sleep(ms);
		EmulatorRunner.keyUp(MenuDriver.FIRE);
		LevelDriver.sleep(300);
	}

	@Test
	public void shotsGunsOilAndTheChargeAttack() throws Exception {
		LevelDriver.fight();
		// the first support speech comes with the fight
		assertTrue(LevelDriver.await(10, new LevelDriver.Condition() {
			public boolean holds() {
				return GameScreen.getSlotState(0) == 2;
			}
		}));
		// the stage's own units wait: spawnDelay holds the next spawn off
		GameScreen.spawnDelay = 100000;
		// Every unit's turn is ended before the test places its own units.
		for (int i = 0; i < GameScreen.enemyCount; i++) {
			GameScreen.enemyUnits[i].endTurn();
		}
		// Written again once the turns are ended, so the delay is 100000 when the shots begin.
		GameScreen.spawnDelay = 100000;
		ShooterScreen player = GameScreen.player;
		Gun gun = player.currentWeapon;
		assertEquals(1, gun.typeId);

		// one shot at a unit straight ahead takes the gun's damage
		EnemyUnit unit = place(0, 20.0F, -30.0F);
		// Lets the placed unit settle before its health is read.
		LevelDriver.sleep(300);
		float health = unit.getStat((byte) 0);
		int load = gun.loadedAmmo;
		final int before = player.score;
		MenuDriver.press(MenuDriver.FIRE);
		LevelDriver.sleep(200);
		assertEquals(health - gun.damage, unit.getStat((byte) 0), 0.01F);
		assertEquals(load - 1, gun.loadedAmmo);

		// held fire keeps shooting until the unit falls (a shot in the head, the secondary value,
		// may already have felled it); it is paid for
		if (!unit.dead) {
			holdFire(2000);
		}
		assertTrue(unit.dead || !unit.alive);
		// The score may rise only after the kill is processed, so it is awaited. The failure
		// message dumps the state to show where it stalled.
		boolean paid = LevelDriver.await(10, new LevelDriver.Condition() {
			public boolean holds() {
				return GameScreen.player.score > before;
			}
		});
		assertTrue("dead " + unit.dead + " alive " + unit.alive + " hp " + unit.getStat((byte) 0) + " score " + before + "->" + player.score
				+ " queue " + MenuDriver.field(ShooterScreen.class, "eventQueue").get(null) + " state " + LevelDriver.screen().screenState
				+ " speak " + GameScreen.uiTree.getChild("speak").isVisible() + " chunk " + GameScreen.dialogType, paid);

		// a bug (type 7) 40 ahead keeps low: at the level view the shot passes over it; the view
		// held down until the aim falls on it (16 to 20 degrees at that distance), held fire kills it
		EnemyUnit bug = place(7, 60.0F, -30.0F);
		bug.setMoving(false);
		LevelDriver.sleep(300);
		float bugHealth = bug.getStat((byte) 0);
		MenuDriver.press(MenuDriver.FIRE);
		LevelDriver.sleep(300);
		// At the level view the shot misses the low unit entirely, so its health is unchanged.
		assertEquals(bugHealth, bug.getStat((byte) 0), 0.01F);
		EmulatorRunner.keyDown(MenuDriver.DOWN);
		// DOWN is held until the pitch passes -17, capped at 1000 polls of 10 ms. The range
		// asserted after key-up allows for the lag before the release takes.
		for (int i = 0; i < 1000 && player.rotationOffset > -17.0F; i++) {
			LevelDriver.sleep(10);
		}
		EmulatorRunner.keyUp(MenuDriver.DOWN);
		LevelDriver.sleep(300);
		assertTrue("pitch " + player.rotationOffset, player.rotationOffset <= -16.0F && player.rotationOffset >= -20.0F);
		holdFire(3000);
		assertTrue("bug hp " + bug.getStat((byte) 0), bug.dead || !bug.alive);
		EmulatorRunner.keyDown(MenuDriver.UP);
		// Brought back to exactly 0, so the later shots aim level.
		for (int i = 0; i < 1000 && player.rotationOffset < 0.0F; i++) {
			LevelDriver.sleep(10);
		}
		EmulatorRunner.keyUp(MenuDriver.UP);
		LevelDriver.sleep(300);
		assertEquals(0.0F, player.rotationOffset, 0.0F);

		// * takes up the gun of the other slot; it fires at its own rate (ticks between shots)
		player.addWeapon(7);
		Gun second = Gun.slots[1];
		MenuDriver.press(Canvas.KEY_STAR);
		assertSame(second, player.currentWeapon);
		assertEquals(5, second.fireRate);
		load = second.loadedAmmo;
		holdFire(2000);
		int shots = load - second.loadedAmmo;
		// Two seconds of held fire at a rate of 5 should give a few shots. The range 2 to 6 allows
		// for timing slack.
		assertTrue("shots " + shots, shots >= 2 && shots <= 6);

		// the last round empties the gun: it reloads for reloadTime from the spare rounds
		second.loadedAmmo = 1;
		int spare = player.magazine;
		MenuDriver.press(MenuDriver.FIRE);
		assertTrue(player.reloadTimer > 0);
		// the first reload brings the support speech about ammo, which holds the fight
		LevelDriver.sleep(500);
		assertEquals(2, GameScreen.getSlotState(5) == 1 ? 2 : 0);
		LevelDriver.hearSpeech();
		LevelDriver.sleep(2000);
		assertEquals(0, player.reloadTimer);
		assertEquals(second.ammo, second.loadedAmmo);
		// The reload takes a full load from the spare rounds: e.g. 60 spare and a load of 30 leave
		// 30.
		assertEquals(spare - second.ammo, player.magazine);
		MenuDriver.press(Canvas.KEY_STAR);
		assertSame(gun, player.currentWeapon);

		// an oil tank 5 degrees to the left: the shot bursts it, and the unit beside it is hurt
		EnemyUnit tank = GameScreen.oilTanks[0];
		// Placed beside the tank, which lies 5 degrees left of the view.
		EnemyUnit near = place(0, -69.0F, -5.0F);
		// it stands where it is, beside the tank and off the line of fire
		near.setMoving(false);
		LevelDriver.sleep(200);
		float nearHealth = near.getStat((byte) 0);
		MenuDriver.press(MenuDriver.LEFT);
		LevelDriver.sleep(200);
		MenuDriver.press(MenuDriver.FIRE);
		LevelDriver.sleep(500);
		assertTrue("tank " + tank.alive + " " + tank.dead + " " + tank.lastTarget + " near " + near.lastTarget + " dir " + player.camera.direction.x + "," + player.camera.direction.z, tank.dead);
		// The burst must take at least 25 health, or fell the unit.
		assertTrue(near.getStat((byte) 0) <= nearHealth - 25 || near.dead);
		// Turns the view back to where it was.
		MenuDriver.press(MenuDriver.RIGHT);

		// the charge: support slot 6 brings it full; # strikes every unit with gun 0's damage
		((ArchiveScreen) LevelDriver.screen()).setSlotState(6, (byte) 1);
		LevelDriver.hearSpeech();
		assertEquals(Gun.fullCharge, Gun.charge);
		EnemyUnit a = place(0, 0.0F, -10.0F);
		EnemyUnit b = place(1, -100.0F, -50.0F);
		int money = player.score;
		MenuDriver.press(Canvas.KEY_POUND);
		// Gives the charge attack time to strike every unit.
		LevelDriver.sleep(4500);
		assertTrue(a.dead || !a.alive);
		assertTrue(b.dead || !b.alive);
		assertEquals(1, Gun.chargesUsed);
		// The charge is spent after use.
		assertEquals(0, Gun.charge == Gun.fullCharge ? 1 : 0);
		assertEquals(1000, player.rechargeCost);
		assertTrue(player.score >= money);

		// past the three free ones a charge costs rechargeCost
		Gun.chargesUsed = 3;
		Gun.charge = Gun.fullCharge;
		player.score = 5000;
		MenuDriver.press(Canvas.KEY_POUND);
		LevelDriver.sleep(300);
		assertEquals(4000, player.score);
		assertEquals(1500, player.rechargeCost);
		assertFalse(GameScreen.uiTree.getChild("lose").isVisible());
	}
}

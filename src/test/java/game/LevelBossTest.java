package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.EmulatorRunner;

/**
 * Done-when 4: a boss stage (stage 3, player mode 2). The stage's boss patrols its waypoints with
 * its gauge shown and the stage clock running; the batch brings a boss of the boss model (unit type
 * 24) whose gauge follows its health, which at 70 percent enters its second phase (back to 90
 * percent, a new behaviour table) and then summons minions while the batch's other units keep
 * coming; beaten, it fells the batch. Meanwhile the player's health is kept full, as the first-aid
 * box fills it, so that the chief's walls and charges do not lose the stage while the test waits.
 */
@RunWith(EmulatorRunner.class)
@EmulatorRunner.Midlet("game.MIDlet3D")
public class LevelBossTest {

	/**
	 * The gauge's "value" comes back through reflection as a Long, so it is unboxed here. "max" in
	 * gaugeMax is read the same way.
	 */
	private static long gauge() throws Exception {
		return ((Long) MenuDriver.get(GameScreen.uiTree.getChild("world").getChild("gu6"), "value")).longValue();
	}

	private static long gaugeMax() throws Exception {
		return ((Long) MenuDriver.get(GameScreen.uiTree.getChild("world").getChild("gu6"), "max")).longValue();
	}

	/**
	 * Every wait in this test calls this on each poll, so the player is back at full health at
	 * least every 100 ms.
	 */
	private static void heal() {
		GameScreen.player.updateHealthHud(GameScreen.player.getMaxHealth());
	}

	@Test
	public void theBossStageHasPhasesAGaugeSummonsAndWaves() throws Exception {
		// A fight has to be running first, because toStage saves from the level screen that is
		// current.
		LevelDriver.fight();
		// Stage 3 at batch 4; the asserts below check the stage, chapter and player mode this load
		// brings.
		final ArchiveScreen level = LevelDriver.startFight(LevelDriver.toStage(3, 4));
		assertEquals(3, GameScreen.cellIndex);
		assertEquals(1, GameScreen.chapter);
		assertEquals(2, GameScreen.playerMode);

		// the stage's boss: at its first waypoint, with its gauge, and the clock running
		final EnemyUnit boss = GameScreen.boss;
		assertTrue(boss.alive);
		assertTrue(GameScreen.uiTree.getChild("world").getChild("gu6").isVisible());
		// The gauge's maximum is the boss's base stat 0, the same value as its full health.
		assertEquals((long) boss.getBaseStat((byte) 0), gaugeMax());
		final short clock = GameScreen.stageClock;
		final float x = boss.animator.position.x;
		final float z = boss.animator.position.z;
		assertTrue(LevelDriver.await(30, new LevelDriver.Condition() {
			public boolean holds() {
				heal();
				// Any change on x or z counts as patrolling. A boss that never leaves its first
				// waypoint fails after 30 s.
				return boss.animator.position.x != x || boss.animator.position.z != z;
			}
		}));
		// The stage clock counts down, so a running clock reads lower than the snapshot.
		assertTrue(GameScreen.stageClock < clock);

		// the batch's boss of the boss model comes, and its gauge follows it; three units on the
		// field hold the spawns back, so the others are felled as they come
		final EnemyUnit[] big = new EnemyUnit[1];
		assertTrue(LevelDriver.await(90, new LevelDriver.Condition() {
			public boolean holds() {
				heal();
				for (int i = 0; i < GameScreen.enemyCount; i++) {
					EnemyUnit u = GameScreen.enemyUnits[i];
					// The type is checked before the hit, so the boss-model unit is found and
					// never struck by this loop.
					if (u.alive && u.unitType == 24) {
						big[0] = u;
						return true;
					}
					// Units already dying (dead but still alive) are not hit again.
					if (u.alive && !u.dead) {
						GameScreen.tryHit(100000, (byte) 0, u.animator.position, 5.0F, u);
					}
				}
				return false;
			}
		}));
		final EnemyUnit chief = big[0];
		assertEquals(3, chief.category);
		assertEquals((long) chief.getBaseStat((byte) 0), gaugeMax());

		// a hit (the oil tank's burst, tryHit) brings it to 70 percent: the second phase; while it
		// charges or lays walls it takes no hits, so the hit is tried until one lands
		final float full = chief.getBaseStat((byte) 0);
		assertTrue(LevelDriver.await(20, new LevelDriver.Condition() {
			public boolean holds() throws Exception {
				heal();
				if (chief.phase == 0) {
					// A hit of 35 percent takes it from full to 65 percent, past the 70 percent
					// threshold: e.g. full 1000 takes 350, leaving 650, and the new phase resets
					// it to 900. The phase check stops the hits once the phase has changed.
					GameScreen.tryHit((int) (full * 0.35F), (byte) 0, chief.animator.position, 5.0F, chief);
				}
				return chief.phase == 1;
			}
		}));
		// A tolerance of 1 absorbs float rounding of 90 percent of full health.
		assertEquals(full * 0.9F, chief.getStat((byte) 0), 1.0F);
		// The gauge shows health truncated to a long.
		assertEquals((long) chief.getStat((byte) 0), gauge());

		// the batch's other units keep coming while it stands (unless it came last)
		final int left = GameScreen.remainingUnits;
		// If the chief came last, nothing is left to come and the wait is skipped.
		assertTrue(left == 0 || LevelDriver.await(30, new LevelDriver.Condition() {
			public boolean holds() {
				heal();
				return GameScreen.remainingUnits < left;
			}
		}));

		// hit now and then, it summons minions that count for nothing
		assertTrue(LevelDriver.await(60, new LevelDriver.Condition() {
			public boolean holds() throws Exception {
				heal();
				// A hit of 1 barely hurts it but still counts as being hit, so it keeps summoning.
				GameScreen.tryHit(1, (byte) 0, chief.animator.position, 5.0F, chief);
				for (int i = 0; i < GameScreen.enemyCount; i++) {
					EnemyUnit u = GameScreen.enemyUnits[i];
					if (u.alive && ((Boolean) MenuDriver.get(u, "uncounted")).booleanValue()) {
						return true;
					}
				}
				// Spaces the hits about 300 ms apart, counting await's own 100 ms.
				LevelDriver.sleep(200);
				return false;
			}
		}));

		// beaten (once it has done summoning), it fells every unit of the batch
		assertTrue(LevelDriver.await(20, new LevelDriver.Condition() {
			public boolean holds() {
				// Repeated because hits do not land while it charges or lays walls.
				GameScreen.tryHit(100000, (byte) 0, chief.animator.position, 5.0F, chief);
				return chief.dead;
			}
		}));
		assertTrue(LevelDriver.await(20, new LevelDriver.Condition() {
			public boolean holds() {
				for (int i = 0; i < GameScreen.enemyCount; i++) {
					if (GameScreen.enemyUnits[i].alive && !GameScreen.enemyUnits[i].dead) {
						return false;
					}
				}
				// Every unit must be down and the batch's count spent before the stage counts as
				// ended.
				return GameScreen.remainingUnits == 0 && !chief.alive;
			}
		}));
		// Either the fight or the won state is accepted, as the win screen may not have come up
		// yet.
		assertTrue(level.screenState == 1 || level.screenState == 2);
	}
}

package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.EmulatorRunner;
import unnamed.ProgressBar;

/**
 * Done-when 2: in a new game's first stage enemies come in batches from the spawn points outside
 * the windows, walk to the windows, break them, climb in, walk through the door to the player's
 * room and attack; the player's health drops and the world layer's health gauge shows it.
 */
@RunWith(EmulatorRunner.class)
@EmulatorRunner.Midlet("game.MIDlet3D")
public class LevelWaveTest {

	@Test
	public void enemiesBreakInThroughTheWindowsAndWoundThePlayer() throws Exception {
		LevelDriver.fight();
		// This is the first stage's unit budget. Units are taken from it as they spawn.
		final int budget = GameScreen.totalUnits;
		assertEquals(6, budget);
		final float health = GameScreen.player.getStat((byte) 0);

		// spawned outside a window, with that window as its target
		assertTrue(LevelDriver.await(20, new LevelDriver.Condition() {
			public boolean holds() {
				for (int i = 0; i < GameScreen.enemyCount; i++) {
					EnemyUnit u = GameScreen.enemyUnits[i];
					// A non-negative targetSlot marks a unit that has a window to head for.
					if (u.alive && u.targetSlot >= 0) {
						return true;
					}
				}
				return false;
			}
		}));
		// remainingUnits below the budget shows at least one unit came out of it.
		assertTrue(GameScreen.remainingUnits < budget);

		// a window is struck and broken
		assertTrue(LevelDriver.await(60, new LevelDriver.Condition() {
			public boolean holds() {
				for (int i = 0; i < GameScreen.targets.length; i++) {
					if (GameScreen.targets[i].value == 0) {
						return true;
					}
				}
				return false;
			}
		}));

		// a unit is inside the rooms, past the window
		assertTrue(LevelDriver.await(30, new LevelDriver.Condition() {
			public boolean holds() {
				for (int i = 0; i < GameScreen.enemyCount; i++) {
					EnemyUnit u = GameScreen.enemyUnits[i];
					// Only units with a room cell index of 0 or more count as inside.
					if (u.alive && u.cellIndex >= 0) {
						return true;
					}
				}
				return false;
			}
		}));

		// and reaches the player's room and strikes
		assertTrue(LevelDriver.await(60, new LevelDriver.Condition() {
			public boolean holds() {
				return GameScreen.player.getStat((byte) 0) < health;
			}
		}));
		float now = GameScreen.player.getStat((byte) 0);
		ProgressBar gauge = (ProgressBar) GameScreen.uiTree.getChild("world").getChild("gu0");
		// The gauge's value is a long and the health is truncated to it. For example, 87.6 health
		// shows as 87.
		assertEquals((long) now, ((Long) MenuDriver.get(gauge, "value")).longValue());
	}
}

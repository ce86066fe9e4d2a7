package game;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.World;

import unnamed.Assets;
import unnamed.Callback;
import unnamed.ImageCache;
import unnamed.ModelRenderer;
import unnamed.PerspectiveView;
import unnamed.Vector3;

public abstract class GameScreen extends Assets implements Callback{
	
	private static String dialogText = "";	//Text to display in dialog box
	private static Graphics3D graphics3D = null;	//Singleton instance of M3G.Graphics3D
	public static World scene = null;
	private static Timer timer;
	private static TimerTask timerTask;
	public static int count = 0;
	public static int counter = 0;
	private static boolean active;
	private static int[][] buttonPositions = {
		{289, 121},
		{357, 179},
		{213, 150}
	};
	public static boolean anyStageCleared = false;
	public static boolean soundOn = true;
	public static boolean visible = true;
	public static boolean[] flags = {
		false,
		false,
		false
	};
	public static long[][] scoreTable = {
		{0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0},
		{0, 0, 0, 0, 0}
	};
	public static boolean enabled = true;
	private static Image backgroundImage;
	
	public static int backgroundWidth;
	public static int backgroundHeight;

	private static short[][] oilPositions;
	
	private ModelRenderer overlay;
	protected ModelRenderer chqModel;
	public static Prop[] props;
	protected static ShooterScreen player;	//Reference to player instance
	public static EnemyUnit[] enemies;
	public static EnemyUnit[] oilTanks;
	public static EnemyUnit boss;
	public static EnemyUnit lockTarget = null;
	private static Vector activeUnits;	//Units that can currently be targeted, nearest first after sorting
	private static Vector3 aimPoint;
	private static Vector3 lightPoint;
	private static PerspectiveView activeCamera;	//Camera being used to render scene
	
	public static int enemyCount = 8;	//Number of enemies
	public static int spawnedCount = 0;
	protected static byte attackMode;
	protected static byte playerMode;
	protected static int cellIndex;
	protected static int levelIndex;
	protected static int bonus;
	protected static int phase;
	public static boolean missionFailed;
	public static int cameraAngle;
	protected int delay;
	protected static int killCount = 0;	//Count of enemies killed by player
	
	public static Vector effects = new Vector();	//Effects displayed on screen

	public static short[][][] meshData;
	
	public static int level;
	public static String[] labels;
	public int frames = 0;
	public int energy;
	protected static ImageCache uiTree;
	private static boolean[] unlocked = {false, false, true, true};
	private static int[] cooldowns = {0, 0, 0, 0};
	public boolean dirty2;
	public byte lastSelected2 = -1;
	private static int[][] gridPositions = {
		{0, 179},
		{0, 180},
		{0, 181},
		{0, 182},
		{0, 183},
		{0, 184},
		{0, 185}
	};

	protected static boolean setupStage() {
		// The spawn point index is chosen at random within a range from stageData columns 13 and
		// 14. If column 12 is non-zero, the camera angle is randomised by up to three times its
		// value above the base in column 11.
		int offset = stageData[0][cellIndex][14] +
		random(stageData[0][cellIndex][13]);
		lockTarget.setPosition(meshData[3][offset][0], 0.0f, meshData[3][offset][1]);
		lockTarget.targetSlot = -1;
		lockTarget.reset();
		if (stageData[0][cellIndex][12] == 0) cameraAngle = stageData[0][cellIndex][11];
		else {
			cameraAngle = random(stageData[0][cellIndex][12] * 3) + stageData[0][cellIndex][11];
		}
		return true;
	}
	
	public final void updateTargets() {
		//Runs a pick operation from the current camera

		activeUnits.removeAllElements();
		Gun.imageVariant = -1;
		player.lockTarget = scene.pick(
			1,
			0.5f, 0.5f,
			player.camera.getCamera(),
			player.pickResult
		);
		for (int i = 0; i < enemyCount; i++) {
			collectTarget(enemies[i]);
		}
		if (playerMode == 2) {
			collectTarget(boss);
		}

		if (playerMode == 1) {
			lockTarget.lastTarget = -1;
			if (lockTarget.alive && lockTarget.actor.inView && !lockTarget.dead) {
				Vector3 flat = lockTarget.actor.transform.copy();
				flat.y = 0.0f;
				// The lock target is tested against a point flattened to y = 0, and the pick point
				// is compared with the unit's full distance rather than its distance less its
				// range.
				Vector3 offset = flat.subtract(player.tempVector);
				float dist = offset.dot(player.camera.direction);
				float radiusSum = (lockTarget.getRangeFor((byte) 10) * lockTarget.getRangeFor((byte) 10)) -
					offset.length() * offset.length() +
					dist * dist;
				lightPoint = null;
				if (player.lockTarget && player.pickResult.getIntersected().isPickingEnabled() &&
					player.pickResult.getIntersected().isRenderingEnabled()) {
					lightPoint = player.tempVector.add(player.camera.direction.scale(-1 * player.pickResult.getDistance() * player.camera.distanceScale()));
					lightPoint = clampAim(lightPoint);
					lightPoint.y = 0;
				}
				if (radiusSum >= 0.0f) {
					lockTarget.heading = Math.abs((float)(dist - Math.sqrt(radiusSum)));
					if (player.currentWeapon.critMultiplier > 0 && lockTarget.heading > player.currentWeapon.critMultiplier) {
						lockTarget.heading = -1.0f;
					}
					else if (lightPoint != null && (lightPoint.subtract(player.tempVector)).length() < offset.length()) {
						lockTarget.heading = -1.0f;
					}
					else {
						float angle;
						if ((angle = computeDrift(lockTarget.actor.transform)) <= -15.0f || angle > -5.0f) {
							lockTarget.heading = -1.0f;
						}
						else {
							activeUnits.addElement(lockTarget);
						}
					}
				}
				else {
					lockTarget.heading = -1.0f;
				}
			}
		}
		else {
			for (int i = 0; i < oilTanks.length; i++) {
				collectTarget(oilTanks[i]);
			}
		}
		
		//Sort candidates by distance, nearest first
		for (int i = 0; i < (activeUnits.size()); i++) {
			for (int j = 0; j < (activeUnits.size()) - i - 1; j++) {
				if (((EnemyUnit) activeUnits.elementAt(j)).heading > ((EnemyUnit) activeUnits.elementAt(j + 1)).heading) {
					Object swap;
					swap = activeUnits.elementAt(j);
					activeUnits.setElementAt(activeUnits.elementAt(j + 1), j);
					activeUnits.setElementAt(swap, j + 1);
				}
			}
		}
		
		aimPoint = null;
		// A candidate is consumed only while critChance allows. Each pass takes the nearest
		// remaining unit, sets lastTarget to 0 or 1, and removes it, so at most critChance units
		// are marked per update.
		if (activeUnits.size() > 0 && !((EnemyUnit) activeUnits.firstElement()).dead) {

			aimPoint = ((EnemyUnit) activeUnits.firstElement()).actor.transform.copy();
			aimPoint.y += computeDrift(aimPoint);
			if (activeUnits.size() > 0) Gun.imageVariant = 0;
			for (int i = 0; i < player.currentWeapon.critChance; i++) {
				float drift;
				if (activeUnits.size() > 0) {
					EnemyUnit unit = (EnemyUnit) activeUnits.firstElement();
					drift = computeDrift(unit.actor.transform);
					if (unit.category >= 5) {
						unit.lastTarget = 0;
					}
					else if (unit.category == 1) {
						unit.lastTarget = 0;
					}
					else if (unit.category > 1) {
						unit.lastTarget = 0;
					}
					else if (unit.unitType == 6) {
						if (drift > 1.0f) unit.lastTarget = 1;
						else unit.lastTarget = 0;
					}
					else if (player.currentWeapon.soundId < 30 && player.autoTarget && drift == 0.0f) unit.lastTarget = 1;
					else if (drift > 0.0f) unit.lastTarget = 1;
					else if (drift == 0.0f) {
						// A zero drift with a manual weapon gives a 1 roll with the chance stored
						// in stageData[2][typeId][10], as a percentage.
						if (random(100) <= stageData[2][player.currentWeapon.typeId][10]) unit.lastTarget = 1;
						else unit.lastTarget = 0;
					}
					else if (drift < 0.0f) unit.lastTarget = 0;
					activeUnits.removeElement(unit);
				}
			}
		}
		else {
			// No unit was chosen, so the aim point falls back to the picked surface, or to the
			// weapon's reach along the view when nothing usable is hit.
			if (scene.pick(
				1,
				0.5f, 0.5f,
				player.camera.getCamera(),
				player.pickResult)) {
				if (player.pickResult.getIntersected().isPickingEnabled() && player.pickResult.getIntersected().isRenderingEnabled()) {
					if (player.currentWeapon.critMultiplier > 0 && player.pickResult.getDistance() * player.camera.distanceScale() > player.currentWeapon.critMultiplier) {
						// The pick lies past the weapon's reach, so the aim point is pinned at
						// reach distance and put on the ground.
						aimPoint = player.camera.position.add(player.camera.direction.scale(-player.currentWeapon.critMultiplier));
						aimPoint = clampAim(aimPoint);
						aimPoint.y = 0;
					}
					else {
						aimPoint = player.camera.position.add(player.camera.direction.scale(-player.pickResult.getDistance() * player.camera.distanceScale()));
						aimPoint = clampAim(aimPoint);
					}
				}
				else {
					if (player.currentWeapon.critMultiplier > 0) {
						aimPoint = player.camera.position.add(player.camera.direction.scale(-player.currentWeapon.critMultiplier));
					}
				}
			}
			else {
				if (player.currentWeapon.critMultiplier > 0) {
					aimPoint = player.camera.position.add(player.camera.direction.scale(-player.currentWeapon.critMultiplier));
				}
			}
		}

	}

	private void collectTarget(EnemyUnit unit) {
		unit.lastTarget = -1;
		if (unit.alive && unit.actor.inView && !unit.dead && unit.moveState != 8) {
			float dist = (unit.actor.transform.subtract(player.tempVector)).dot(player.camera.direction);
			// Ray-sphere test: range squared minus the squared distance to the unit, plus the
			// squared projection onto the view direction. A negative value means the aim ray
			// misses the unit's range sphere.
			float radiusSum = (unit.getRangeFor((byte) 9) * unit.getRangeFor((byte) 9)) -
				(unit.actor.transform.subtract(player.tempVector)).length() * (unit.actor.transform.subtract(player.tempVector)).length() +
				dist * dist;
			lightPoint = null;
			if (player.lockTarget && player.pickResult.getIntersected().isPickingEnabled() &&
				player.pickResult.getIntersected().isRenderingEnabled()) {
				lightPoint = player.tempVector.add(player.camera.direction.scale(-1 * player.pickResult.getDistance() * player.camera.distanceScale()));
				lightPoint = clampAim(lightPoint);
				lightPoint.y = 0;
			}
			if (radiusSum >= 0.0f) {
				// Distance along the ray to the near side of the sphere. For example, dist 20,
				// range 3 and perpendicular offset 0 give radiusSum 9 and heading 17.
				unit.heading = Math.abs((float)(dist - Math.sqrt(radiusSum)));
				// A unit is dropped if it lies beyond the weapon's reach (critMultiplier, where
				// positive), or if the picked surface is nearer to the camera than the unit's near
				// edge, so scenery hides it.
				if ((player.currentWeapon.critMultiplier > 0 && unit.heading > player.currentWeapon.critMultiplier) ||
					(lightPoint != null && (lightPoint.subtract(player.tempVector)).length() < (unit.actor.transform.subtract(player.tempVector)).length() - unit.getRangeFor((byte) 9))) {
					unit.heading = -1.0f;
				}
				else if (player.autoTarget) {
					float angle;
					if (unit.category == 5) {
						if ((angle = computeDrift(unit.actor.transform)) <= -15.0f || angle > 0.0f) {
							unit.heading = -1.0f;
						}
						else {
							activeUnits.addElement(unit);
						}
					}
					else if (unit.category == 6) {
						if ((angle = computeDrift(unit.actor.transform)) <= -15.0f || angle > -5.0f) {
							unit.heading = -1.0f;
						}
						else {
							activeUnits.addElement(unit);
						}
					}
					else if (unit.category == 1 && unit.subtype < 6) {
						if ((angle = computeDrift(unit.actor.transform)) <= -15.0f || angle > -11.0f) {
							unit.heading = -1.0f;
						}
						else {
							activeUnits.addElement(unit);
						}
					}
					else if (unit.category == 1) {
						if ((angle = computeDrift(unit.actor.transform)) <= -15.0f || angle > -10.0f) {
							unit.heading = -1.0f;
						}
						else {
							activeUnits.addElement(unit);
						}
					}
					else if (unit.category > 1) {
						if (unit.phase >= 2) {
							if ((angle = computeDrift(unit.actor.transform)) <= -15.0f || angle > 10.0f) {
								unit.heading = -1.0f;
							}
							else {
								activeUnits.addElement(unit);
							}
						}
						else {
							if ((angle = computeDrift(unit.actor.transform)) <= -15.0f || angle > 7.0f) {
								unit.heading = -1.0f;
							}
							else {
								activeUnits.addElement(unit);
							}
						}
					}
					else if (unit.unitType == 6) {
						if ((angle = computeDrift(unit.actor.transform)) <= -15.0f || angle > 6.0f) {
							unit.heading = -1.0f;
						}
						else {
							activeUnits.addElement(unit);
						}
					}
					else {
						if ((angle = computeDrift(unit.actor.transform)) <= -15.0f || angle > 4.0f) {
							unit.heading = -1.0f;
						}
						else {
							activeUnits.addElement(unit);
						}
					}
				}
				else if (unit.category == 1) {
					unit.heading = -1.0f;
				}
				else {
					activeUnits.addElement(unit);
				}
			}
			else {
				unit.heading = -1.0f;
			}
		}
	}

	public static void tickCharge() {
		if (unlocked[0]) {
			if (Gun.selectedMode < Gun.selectedRange) {
				Gun.selectedMode++;
			}
		}
	}

	public final boolean nextFrame() {
		// Ticks until tickLimit passes 30. At 29 the scene render is skipped for a frame, and from
		// 31 every living enemy takes the selected gun's damage once. The method returns true only
		// on that tick.
		if (Gun.tickLimit == 29) {
			EffectManager.trailActive = true;
		}
		else if (Gun.tickLimit >= 31) {
			player.weaponId++;
			player.shotTimer++;
			for (int i = 0; i < enemies.length; i++) {
				if (enemies[i].dead || !enemies[i].alive) continue;
				enemies[i].takeDamage(Gun.selectedGun.damage, false, (byte) Gun.selectedGun.cooldown, (byte) 1);
				if (enemies[i].dead) killCount++;
			}
			EffectManager.trailActive = true;
			return true;
		}
		// The counter is not advanced once the burst fires, so later calls keep repeating the
		// burst until something else resets tickLimit.
		Gun.tickLimit++;
		return false;
	}

	public static void redeemCharge() {
		// A charge can only be redeemed once selectedMode has reached selectedRange.
		if (Gun.selectedMode < Gun.selectedRange) {
			return;
		}
		if (Gun.bonusCount >= 3 && player.money < player.rechargeCost) {
			return;
		}
		Gun.selectedMode = 0;
		if (Gun.bonusCount < 3) {
			Gun.bonusCount++;
		}
		else {
			player.addMoney(-player.rechargeCost);
		}
		// Recharge cost grows by 500 per use and is capped at 5000. The first three recharges only
		// use up bonusCount and cost no money.
		if (player.rechargeCost < 5000) {
			player.rechargeCost += 500;
		}
		if (player.rechargeCost >= 5000) {
			player.rechargeCost = 5000;
		}
	}
	
	public final void resolveAttacks() {	//Routes the attack to the selected unit, if active
		boolean hit = false;			
		
		for (int i = 0; i < enemyCount; i++) {
			if (!enemies[i].alive || enemies[i].lastTarget < 0 || enemies[i].dead) continue;
			if (attackMode == 0) {
				// In attackMode 0 every marked enemy takes a fixed 100 damage. lastTarget 1 makes
				// the hit flagged as true.
				if (enemies[i].lastTarget == 0) {
					enemies[i].takeDamage(100, false, (byte) player.currentWeapon.cooldown, (byte) 0);
				}
				else if (enemies[i].lastTarget == 1) {
					enemies[i].takeDamage(100, true, (byte) player.currentWeapon.cooldown, (byte) 0);
				}
			}
			else {
				applyAttack(enemies[i]);
				hit = true;
			}
		}
		if (boss != null && boss.alive && boss.lastTarget >= 0 && !boss.dead) {
			applyAttack(boss);
			hit = true;
		}
		
		if (playerMode == 1) {
			if (lockTarget != null && lockTarget.alive) {
				applyAttack(lockTarget);
			}
		}
		else {
			for (int i = 0; i < oilTanks.length; i++) {
				if (!oilTanks[i].alive || oilTanks[i].lastTarget < 0 || oilTanks[i].dead) continue;

				if (oilTanks[i].lastTarget == 0) {
					oilTanks[i].takeDamage(player.currentWeapon.damage, false, (byte) player.currentWeapon.cooldown, (byte) 0);
					for (int j = 0; j < enemyCount; j++) {
						if (enemies[j].alive && !enemies[j].dead) {
							// A destroyed oil tank deals splash damage within 25 units, scaled as
							// 30 per level index step: 30 at level 0 and 60 at level 1.
							if (tryHit(30 * (levelIndex + 1), (byte) 5, oilTanks[i].actor.transform, 25.0f, enemies[j])) {
								hit = true;
							}
						}
					}
					if (tryHit(30 * (levelIndex + 1), (byte) 5, oilTanks[i].actor.transform, 25.0f, boss)) {
						hit = true;
					}
				}
			}
		}

		
		if (player.currentWeapon.projectileSpeed > 0 && aimPoint != null) {
			for (int i = 0; i < enemyCount; i++) {
				if (enemies[i].alive && !enemies[i].dead) {
					if (tryHit(player.currentWeapon.damage, (byte) player.currentWeapon.cooldown, aimPoint, player.currentWeapon.projectileSpeed, enemies[i])) {
						hit = true;
					}
				}
			}
			if (tryHit(player.currentWeapon.damage, (byte) player.currentWeapon.cooldown, aimPoint, player.currentWeapon.projectileSpeed, boss)) {
				hit = true;
			}
		}
		
		// weaponId is advanced on every resolve, but shotTimer only on a hit.
		missionFailed = false;
		player.weaponId++;
		if (hit) {
			player.shotTimer++;
			
			if (player.currentWeapon.projectileSpeed > 0) {
				if (aimPoint.y > 0.0f) EffectManager.spawnEffect((byte) 12, aimPoint, player.camera.direction);
				else {
					EffectManager.spawnEffect((byte) 11, aimPoint, player.camera.direction);
				}
			}
		}
		else if (aimPoint != null) {
			if (player.currentWeapon.projectileSpeed > 0) {
				if (aimPoint.y > 0.0f) EffectManager.spawnEffect((byte) 12, aimPoint, player.camera.direction);
				else {
					EffectManager.spawnEffect((byte) 11, aimPoint, player.camera.direction);
				}
			}
			else {
				if (aimPoint.y > 0.0f) EffectManager.spawnEffect((byte) 1, aimPoint, player.camera.direction);
				else {
					EffectManager.spawnEffect((byte) 4, aimPoint, player.camera.direction);
				}
			}
		}
		if (aimPoint != null && player.currentWeapon.projectileSpeed > 0) {
			Vector3 target;
			float range;
			
			target = aimPoint;
			range = player.currentWeapon.projectileSpeed;
			Vector3 point = target;
			if (player.tempVector.subtract(point).length() <= range) {
				player.aimAt(1,point);
			}
		}
	}

	private static void applyAttack(EnemyUnit unit) {
		// Manual, non-auto weapons with soundId of 30 or below deal 60% damage. For example, 50
		// becomes 30 after truncation.
		if (player.currentWeapon.soundId > 30 || player.autoTarget) {
			if (unit.lastTarget == 0) {
				unit.takeDamage(player.currentWeapon.damage, false, (byte) player.currentWeapon.cooldown, (byte) 0);
			}
			else if (unit.lastTarget == 1) {
				unit.takeDamage(player.currentWeapon.damage, true, (byte) player.currentWeapon.cooldown, (byte) 0);
			}
		}
		else {
			if (unit.lastTarget == 0) {
				unit.takeDamage((int)(player.currentWeapon.damage * 0.6f), false, (byte) player.currentWeapon.cooldown, (byte) 0);
			}
			else if (unit.lastTarget == 1) {
				unit.takeDamage((int)(player.currentWeapon.damage * 0.6f), true, (byte) player.currentWeapon.cooldown, (byte) 0);
			}
		}
		if (unit.dead) killCount++;
	}

	public static boolean tryHit(int damage, byte cooldown, Vector3 point, float radius, EnemyUnit unit) {
		if (unit == null) return false;
		boolean hit = false;
		// Kills are counted only for units alive on entry, and only here when this call's damage
		// finishes them.
		if (unit.dead) return false;
		float dist;
		if ((dist = (unit.actor.transform.subtract(point)).length()) <= radius) {
			// Damage falls off linearly with distance by Gun.critMultiplier per unit. With damage
			// 100, a multiplier of 2 and distance 10, the unit takes 80.
			unit.takeDamage((int)(damage - Gun.critMultiplier * dist), false, cooldown, (byte) 0);
			hit = true;
		}
		if (unit.dead) killCount++;
		return hit;
	}

	private static float computeDrift(Vector3 point) {
		// Vertical drift grows with horizontal distance from the player, scaled by the player's
		// tilt.
		return ((point.subtract(player.tempVector))).length() * Assets.angleFactor(player.tilt);
	}

	private Vector3 clampAim(Vector3 point) {
		if (point == null && player.tilt >= 0) {
			point.y += computeDrift(point);
			return point;
		}
		else if (player.tilt < 0) {
			float limit = -15.5f / Assets.angleFactor(player.tilt);
			if (point == null || limit < (point.subtract(player.tempVector)).length()) {
				return player.tempVector.subtract(player.camera.direction.scale(limit));
			}
			else {
				point.y += computeDrift(point);
				return point;
			}
		}
		else {
			point.y += computeDrift(point);
			return point;
		}
	}

	public static byte getSlotState(int slot) {
		return (byte) gridPositions[slot][0];
	}

	public final boolean setSlotState(int slot, byte state) {
		// Slot state 1 can only be set on a slot that is currently 0. The call returns false
		// without changing anything otherwise.
		if (state == 1 && gridPositions[slot][0] != 0) {
			return false;
		}
		gridPositions[slot][0] = state;
		dirty2 = false;
		lastSelected2 = -1;
		// dirty2 and lastSelected2 point at the first slot in state 1, or are cleared if none is.
		for (int i = 0; i < gridPositions.length; i++) {
			if (gridPositions[i][0] == 1) {
				dirty2 = true;
				lastSelected2 = (byte) i;
				break;
			}
		}
		if (state == 1) {
			showSpeech(labels[gridPositions[slot][1]], (byte) 0);
			// Activating slot 0 unlocks stage 1 and slot 6 unlocks stage 0, each with a 60-tick
			// cooldown. Slot 6 also fills the charge.
			if (slot == 0) {
				unlockStage(1, true);
				cooldowns[1] = 60;
			}
			else if (slot == 6) {
				unlockStage(0, true);
				cooldowns[0] = 60;
				Gun.selectedMode = Gun.selectedRange;
			}
		}
		return true;
	}

	protected final void renderScene(Graphics graphics) {
		// Graphics3D is a singleton, fetched on first use. Every bindTarget must be matched by the
		// releaseTarget at the end.
		if (graphics3D == null) graphics3D = Graphics3D.getInstance();
		graphics3D.bindTarget(graphics);
		graphics3D.setViewport(0, 0, width(), height());
		graphics3D.setCamera(activeCamera.getCamera(), activeCamera.transform);
		// The static scenery is skipped for one frame after trailActive is set, and the flag is
		// cleared. Units, effects and the player model still render.
		if (EffectManager.trailActive) {
			EffectManager.trailActive = false;
		}
		else {
			if (scene != null && scene.getChildCount() > 0) {
				graphics3D.render(scene);
			}
			if (oilTanks != null) {
				// Dead oil tanks draw their oil sprite in place of the actor. The loop follows
				// oilPositions, which must be no longer than oilTanks.
				for (int i = 0; i < oilPositions.length; i++) {
					if (oilTanks[i].dead) {
						oilTanks[i].oilSprite.render(graphics3D, false);
					}
					else {
						oilTanks[i].actor.render(graphics3D, false);
					}
				}
			}
			if (lockTarget != null && lockTarget.alive) lockTarget.actor.render(graphics3D, false);
			if (chqModel != null) {
				chqModel.render(graphics3D, false);
			}
			if (props != null) {
				for (int i = 0; i < props.length; i++) {
					if (props[i].node == null) continue;
					props[i].node.render(graphics3D, true);
				}
			}
			if (overlay != null) {
				overlay.render(graphics3D, false);
			}
		}
		if (enemies != null) {
			for (int i = 0; i < enemies.length; i++) {
				if (enemies[i].actor == null || !enemies[i].alive) continue;
				enemies[i].actor.render(graphics3D, true);
			}
		}
		if (boss != null && boss.alive) boss.actor.render(graphics3D, true);
		
		if (effects.size() > 0) {					
			for (int i = 0; i < effects.size(); i++) {
				((ModelRenderer)effects.elementAt(i)).render(graphics3D, true);
			}
		}
		EffectManager.renderEffects(graphics3D);
		if (player != null) {
			if (player.node != null) {
				player.node.render(graphics3D, false);
			}
		}
		graphics3D.releaseTarget();
	}

	public final void drawFrame(Graphics graphics) {
		// While ammoCooldowns[2] is running, only the overlay and HUD are drawn.
		if (player.ammoCooldowns[2] > 0) {
			drawOverlay(graphics);
			drawHud(graphics);
			return;
		}
		if (player.reloadTimer > 0 || player.getLoadProgress((byte) 0) == 1.0f) {
			// One image is drawn into four quadrants with transforms 0 to 3, mirrored around
			// centerX and centerY to fill the screen.
			graphics.drawImage(uiTree.getImage(0), 0, 0, Graphics.TOP | Graphics.LEFT);
			graphics.drawRegion(uiTree.getImage(0), 0, 0, uiTree.getImage(0).getWidth(), uiTree.getImage(0).getHeight(), 2, centerX(), 0, Graphics.TOP | Graphics.LEFT);
			graphics.drawRegion(uiTree.getImage(0), 0, 0, uiTree.getImage(0).getWidth(), uiTree.getImage(0).getHeight(), 1, 0, centerY(), Graphics.TOP | Graphics.LEFT);
			graphics.drawRegion(uiTree.getImage(0), 0, 0, uiTree.getImage(0).getWidth(), uiTree.getImage(0).getHeight(), 3, centerX(), centerY(), Graphics.TOP | Graphics.LEFT);
			drawHud(graphics);
		}
	}

}

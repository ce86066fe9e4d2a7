/*
 * Moves a character across a floor made of rectangular cells, drives its model through frame
 * sequences, and keeps its live stats. tryMove picks a direction from the actor's facing or axis,
 * casts pick rays against GameScreen.scene at height 0.1, and slides along an axis or stops when a
 * wall is nearer than stats[8]. It then checks that the target point lies inside a rectangle of
 * GameScreen.meshData[0]. setSequence selects a state and advanceFrame, called once per tick,
 * steps the animator through that state's frame segments.
 */
package game;

import javax.microedition.m3g.RayIntersection;

import unnamed.Actor;
import unnamed.ModelRenderer;
import unnamed.Vector3;

public class Character{
	protected float[] baseStats;
	protected float[] stats;//index 8 is used as the collision distance
	private RayIntersection xWallHit;
	private RayIntersection wallHit;
	protected Vector3 position;
	protected int moveState = 0;
	protected Actor actor;
	protected float speed;
	public byte cellIndex;
	public boolean sprinting = false;
	protected ModelRenderer animator;
	protected byte animState;
	/**
	 * Each row is a segment of frames: [0] is the first frame and [1] the last.
	 */
	protected short frameRanges[][];
	/**
	 * For each animation state, the frameRanges rows it plays in order. frameIndex is the position
	 * within this list.
	 */
	protected short sequences[][];
	protected byte frameIndex;
	/**
	 * What advanceFrame does after the last segment: 0 returns to the idle or sprint state, 1
	 * repeats the last segment, 2 holds the last frame and 3 restarts the sequence.
	 */
	private byte endAction;
	private int xSign;
	private int zSign;
	/**
	 * Set by tryMove to the step length along moveDirection, or 0 when the move is refused.
	 */
	public float moveDistance;
	public Vector3 moveDirection;
	private boolean hitXWall;
	private boolean hitZWall;
	public Character(){
		baseStats = new float[12];
		stats = new float[12];
		xWallHit = new RayIntersection();
		wallHit = new RayIntersection();
		position = new Vector3();
	}

	public void release(){
		if(animator != null){
			animator.onRelease();
			animator = null;
		}
		if(actor != null){
			actor.onRelease();
		}
	}
	/**
	 * Type 0 moves against actor.direction, 1 along it, 2 along actor.axis and 3 against it.
	 * Returns false when blocked or when the target lies in no cell. position is updated in that
	 * second case but not when a wall refuses the move.
	 */
	public final boolean tryMove(byte type, float speed){
		xSign = zSign = 0;
		hitXWall = hitZWall = false;
		switch(type){
		case 0:
			moveDirection = actor.direction.scale(-1);
			break;
		case 1:
			moveDirection = actor.direction;
			break;
		case 2:
			moveDirection = actor.axis;
			break;
		case 3:
			moveDirection = actor.axis.scale(-1);
			break;
		}
		// Normalizing here mutates the shared direction or axis when type is 1 or 2; a type
		// outside 0 to 3 leaves the previous direction in use.
		moveDirection.normalize();

		if(moveDirection.z > 0) zSign = 1;
		else if(moveDirection.z < 0) zSign = -1;
		else zSign = 0;
		if(moveDirection.x > 0) xSign = 1;
		else if(moveDirection.x < 0) xSign = -1;
		else xSign = 0;
		// A diagonal move probes each axis on its own, so one blocked axis turns the move into a
		// slide along the other.
		if(xSign != 0 && zSign != 0){
			hitXWall = GameScreen.scene.pick(1, actor.position.x, 0.1f, actor.position.z, xSign, 0.1f, 0, xWallHit);
			hitZWall = GameScreen.scene.pick(1, actor.position.x, 0.1f, actor.position.z, 0, 0.1f, zSign, wallHit);
			// Both axis probes are closer than stats[8], so it is a corner and the move is
			// refused.
			if(hitZWall && wallHit.getDistance() < stats[8] && hitXWall && xWallHit.getDistance() < stats[8]){
				moveDistance = 0;
				return false;//撞墙了
			}else if(hitZWall && wallHit.getDistance() < stats[8]){
				if(xSign > 0){
					// The step is speed times the cosine between the move and the axis. For a
					// direction of (0.6, 0, 0.8) blocked on z, the slide is 0.6 × speed along +X.
					moveDistance = speed * (float)(moveDirection.dot(Vector3.unitX)/Math.sqrt(moveDirection.lengthSquared() * Vector3.unitX.lengthSquared()));
					moveDirection = Vector3.unitX;
				}else{
					moveDistance = speed * (float)(moveDirection.dot(Vector3.unitX.scale(-1))/Math.sqrt(moveDirection.lengthSquared() * Vector3.unitX.scale(-1).lengthSquared()));
					moveDirection = Vector3.unitX.scale(-1);
				}
			}else if(hitXWall && xWallHit.getDistance() < stats[8]){
				if(zSign > 0){
					moveDistance = speed * (float)(moveDirection.dot(Vector3.unitZ)/Math.sqrt(moveDirection.lengthSquared() * Vector3.unitZ.lengthSquared()));
					moveDirection = Vector3.unitZ;
				}else{
					moveDistance = speed * (float)(moveDirection.dot(Vector3.unitZ.scale(-1))/Math.sqrt(moveDirection.lengthSquared() * Vector3.unitZ.scale(-1).lengthSquared()));
					moveDirection = Vector3.unitZ.scale(-1);
				}
			}else if(GameScreen.scene.pick(1, actor.position.x, 0.1f, actor.position.z, moveDirection.x, 0.1f, moveDirection.z, wallHit) && wallHit.getDistance() < stats[8]){
				if(Math.abs(moveDirection.x) > Math.abs(moveDirection.z)){
					if(moveDirection.x > 0){
						moveDistance = speed;
						moveDirection = Vector3.unitX;
					}else{
						moveDistance = speed;
						moveDirection = Vector3.unitX.scale(-1);
					}
				}else if(Math.abs(moveDirection.x) < Math.abs(moveDirection.z)){
					if(moveDirection.z > 0){
						moveDistance = speed;
						moveDirection = Vector3.unitZ;
					}else{
						moveDistance = speed;
						moveDirection = Vector3.unitZ.scale(-1);
					}
				}else{
					moveDistance = 0;
					return false;
				}
			}else moveDistance = speed;
		}else{
			// The move runs along one axis, so the (xSign, zSign) ray and the moveDirection ray
			// point the same way. The second test can only succeed if the first one did.
			if(GameScreen.scene.pick(1, actor.position.x, 0.1f, actor.position.z, xSign, 0.1f, zSign, wallHit) && wallHit.getDistance() < stats[8]){
				moveDistance = 0;
				return false;//撞墙了
			}else if(GameScreen.scene.pick(1, actor.position.x, 0.1f, actor.position.z, moveDirection.x, 0.1f, moveDirection.z, wallHit) && wallHit.getDistance() < stats[8]){
				if(Math.abs(moveDirection.x) > Math.abs(moveDirection.z)){
					if(moveDirection.x > 0){
						moveDistance = speed;
						moveDirection = Vector3.unitX;
					}else{
						moveDistance = speed;
						moveDirection = Vector3.unitX.scale(-1);
					}
				}else if(Math.abs(moveDirection.x) < Math.abs(moveDirection.z)){
					if(moveDirection.z > 0){
						moveDistance = speed;
						moveDirection = Vector3.unitZ;
					}else{
						moveDistance = speed;
						moveDirection = Vector3.unitZ.scale(-1);
					}
				}else{
					moveDistance = 0;
					return false;
				}
			}else moveDistance = speed;
		}
		position = actor.position.add(moveDirection.scale(moveDistance));
		// Only x and z matter for the cell test, so y is dropped.
		position.y = 0;
		byte cell = -1;
		byte idx = 0;
		// The comparisons treat each row as [maxX, maxZ, minX, minZ], with edges counted inside.
		// The first matching row wins.
		while(idx < GameScreen.meshData[0].length && cell < 0){
			if(GameScreen.meshData[0][idx][0] >= position.x && GameScreen.meshData[0][idx][1] >= position.z &&
				GameScreen.meshData[0][idx][2] <= position.x && GameScreen.meshData[0][idx][3] <= position.z){
				cell = idx;
			}
			idx++;
		}
		if(cell < 0) return false;
		return true;
	}
	/**
	 * Mode 0 is refused while any state above 0 is playing, and mode 2 restarts the current state.
	 * Without reset, the frame and segment position carry over into the new state.
	 */
	public final boolean setSequence(byte state, byte mode, byte endWith, boolean reset){
		if(mode == 0 && animState > 0) return false;
		if(animState == state && mode != 2) return false;
		animState = state;
		endAction = endWith;
		if(reset){
			frameIndex = 0;
			animator.setFrame(frameRanges[sequences[animState][frameIndex]][0]);
		}
		return true;
	}
	protected final void advanceFrame(){
		if(animState < 0) return;
		// Elapsed time is frame times frameStep shifted right by 10, a fixed-point scale of
		// frameStep/1024.
		animator.time = animator.getFrame() * animator.frameStep>>10;
		animator.setFrame(animator.getFrame() + 1);
		// Keeps frameIndex inside the sequence when the new state has fewer segments than the old
		// one.
		if(frameIndex >= sequences[animState].length) frameIndex = (byte)(sequences[animState].length - 1);
		int key = sequences[animState][frameIndex];
		// Past the segment's last frame, the animation moves to the next segment's first frame.
		if(animator.getFrame() > frameRanges[key][1]){
			frameIndex++;
			if(frameIndex >= sequences[animState].length){
				if(endAction == 0){//switch to another sequence
					if(sprinting && GameScreen.attackMode != 0)
						setSequence((byte)1, (byte)1, (byte)3, true);//	 控制方式，强制设置
					else
						setSequence((byte)0, (byte)1, (byte)3, true);//	 控制方式，强制设置
				}else if(endAction == 1){//repeat last segment
					frameIndex--;
					animator.setFrame(frameRanges[sequences[animState][frameIndex]][0]);
				}else if(endAction == 2){//freeze
					frameIndex--;
					// Stepping the frame back cancels the increment above, so the last frame
					// holds.
					animator.setFrame(animator.getFrame() - 1);
				}else if(endAction == 3){//reset
					frameIndex = 0;
					animator.setFrame(frameRanges[sequences[animState][frameIndex]][0]);
				}
			}else{
				key = sequences[animState][frameIndex];
				animator.setFrame(frameRanges[key][0]);
			}
		}
	}
	/**
	 * Reports whether the next advanceFrame will pass the end of the current segment. For a
	 * segment of [10, 20] at frame 20, 21 > 20 gives true.
	 */
	protected final boolean isFrameEnd(){
		if(frameIndex >= sequences[animState].length) frameIndex = (byte)(sequences[animState].length - 1);
		int frame = sequences[animState][frameIndex];
		if(animator.getFrame() + 1 > frameRanges[frame][1])
			return true;
		else
			return false;
	}


	/**
	 * Must run before tryMove, which reads the collision distance from stats[8].
	 */
	public final void resetStats(){
		stats[0] = baseStats[0];
		stats[1] = baseStats[1];
		stats[2] = baseStats[2];
		stats[3] = baseStats[3];
		stats[4] = baseStats[4];
		stats[5] = baseStats[5];
		stats[6] = baseStats[6];
		stats[7] = baseStats[7];
		stats[8] = baseStats[8];
		stats[9] = baseStats[9];
		stats[10] = baseStats[10];
		stats[11] = baseStats[11];
	}
	public final float getBaseStat(byte index) {
		return baseStats[index];
	}


	public final float getStat(byte index) {
		return stats[index];
	}
	/**
	 * Uses the same rectangle test as tryMove, but on the actor's current position. Returns -1
	 * when no cell contains it.
	 */
	public final byte findCellIndex(){
		for(byte index = 0;index < GameScreen.meshData[0].length; index++)
			if(GameScreen.meshData[0][index][0] >= actor.position.x && GameScreen.meshData[0][index][1] >= actor.position.z &&
				GameScreen.meshData[0][index][2] <= actor.position.x && GameScreen.meshData[0][index][3] <= actor.position.z)
				return index;
		return -1;
	}
}

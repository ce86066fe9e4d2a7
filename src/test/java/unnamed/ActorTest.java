/*
 * Checks that an actor aimed at a point faces it, walks onto it, then turns a right angle.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ActorTest {

	private final Actor actor = new Actor() {
	};

	@Test
	public void facesAndWalksToAPoint() {
		actor.setPosition(1, 0, 1);
		// The offset from (1, 0, 1) is (3, 0, 4), of length 5, so the facing is (0.6, 0, 0.8) and
		// moving 5 lands exactly on the point.
		actor.setTarget(new Vector3(4, 0, 5));
		actor.moveForward(5);
		float[] m = new float[16];
		actor.transform.get(m);
		// translation column, then the -Z column facing the point
		assertEquals(4, m[3], 1e-4f);
		assertEquals(5, m[11], 1e-4f);
		assertEquals(-0.6f, m[2], 1e-4f);
		assertEquals(-0.8f, m[10], 1e-4f);
		// Turning 90 takes the facing (0.6, 0.8) in x and z to (0.8, -0.6).
		actor.turn(90);
		assertEquals(0.8f, actor.direction.x, 1e-4f);
		assertEquals(-0.6f, actor.direction.z, 1e-4f);
	}
}

/*
 * Checks PathFinder on a 3 by 3 grid indexed [y][x], where 1 marks a wall. Paths come back as
 * vectors of {x, y} byte pairs running from start to goal.
 */
package unnamed;

import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PathFinderTest {
	private static final byte[][] WALLED = {
		{0, 1, 0},
		{0, 1, 0},
		{0, 0, 0}
	};

	@Test
	public void pathGoesRoundAWallOneTileAStep() {
		// Going from (0,0) to (2,0) means down to row 2, across, and back up: six steps plus the
		// start.
		Vector path = new PathFinder().findPath(0, 0, 2, 0, WALLED);
		assertEquals("start, six steps round the wall", 7, path.size());
		assertArrayEquals(new byte[] {0, 0}, (byte[]) path.elementAt(0));
		assertArrayEquals(new byte[] {1, 2}, (byte[]) path.elementAt(3));
		assertArrayEquals(new byte[] {2, 0}, (byte[]) path.elementAt(6));
	}

	@Test
	public void noPathThroughAClosedWallNorToTheStartItself() {
		byte[][] closed = {{0, 1, 0}, {0, 1, 0}, {0, 1, 0}};
		assertNull(new PathFinder().findPath(0, 0, 2, 0, closed));
		assertNull(new PathFinder().findPath(1, 2, 1, 2, WALLED));
	}
}

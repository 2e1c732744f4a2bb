package unnamed;

/**
 * Where the fighters stand in a battle on a 240 x 320 screen: heroPoint[n - 1] and
 * enemyPoint[n - 1] hold x, y pairs for n heroes or n enemies. Enemies stand on the left, heroes
 * on the right.
 */
public final class Position {
	/**
	 * Row n - 1 holds 2n values, x then y for each fighter. The values are fixed pixels and do not
	 * follow canvasWidth.
	 */
	public static final int[][] heroPoint = {
		{185, 160},
		{175, 130, 200, 190},
		{170, 110, 205, 155, 170, 200},
		{165, 100, 205, 135, 165, 170, 205, 205}
	};

	public static final int[][] enemyPoint = {
		{60, 160},
		{65, 130, 45, 190},
		{70, 110, 40, 155, 70, 200},
		{75, 100, 35, 135, 75, 170, 35, 205}
	};
}

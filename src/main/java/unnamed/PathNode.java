package unnamed;

/**
 * A tile of PathFinder's search: its place, cost so far (g), estimate to the goal (h), their sum
 * (f) and the tile it was reached from.
 */
final class PathNode {
	int x;
	int y;
	int g;
	int h;
	int f;
	PathNode parent;
}

/*
 * Finds a shortest path with A* on a grid indexed [y][x], where cell value 0 is walkable and moves
 * go only left, right, up or down at cost 1. The heuristic is the Manhattan distance to the
 * target. Open and closed nodes are kept in Vectors scanned linearly and stored in fields, so each
 * findPath call clears them, and one instance can serve only one search at a time. The result is a
 * Vector of byte[2] {x, y} pairs from start to goal, or null.
 */
package unnamed;

import java.util.Vector;

public final class PathFinder {
    private int mapWidth = 0;
    private int mapHeight = 0;
    private int lastMapHeight = 0;
    private int targetX;
    private int targetY;
    private Vector closedNodes = new Vector();
    private Vector openNodes = new Vector();
    private byte[][] walkGrid;

    /**
     * Returns null when start equals goal or the goal cannot be reached; obstacleMap needs at
     * least one row, and coordinates above 127 wrap when stored as bytes.
     */
    public final Vector findPath(int srcX, int srcY, int destX, int destY, byte[][] obstacleMap) {
        if (srcX == destX && srcY == destY) {
            return null;
        }
        this.walkGrid = obstacleMap;
        this.lastMapHeight = this.mapHeight = obstacleMap.length;
        this.mapWidth = obstacleMap[0].length;
        // Clears the leftovers of the previous search, because the lists are reused fields.
        this.closedNodes.removeAllElements();
        this.openNodes.removeAllElements();
        this.targetX = destX;
        this.targetY = destY;
        PathNode startNode = new PathNode();
        startNode.x = srcX;
        startNode.y = srcY;
        startNode.g = 0;
        startNode.h = this.manhattanDistance(startNode.x, startNode.y);
        startNode.f = startNode.g + startNode.h;
        this.openNodes.addElement(startNode);

        while (true) {
            PathNode bestNode = null;
            // Larger than any reachable f; the strict < in the scan means the earliest-added node
            // wins ties.
            int bestF = 999999999;

            // pick the open node with the lowest f score
            for(int i = 0; i < this.openNodes.size(); ++i) {
                if(((PathNode)this.openNodes.elementAt(i)).f < bestF) {
                    bestF = ((PathNode)this.openNodes.elementAt(i)).f;
                    bestNode = (PathNode)this.openNodes.elementAt(i);
                }
            }

            // Empty open list: every reachable cell was closed without reaching the goal.
            if(bestNode == null) {
                System.out.println(new StringBuffer().append("没有找到路径 srcTile:").append(srcX).append("destTile:").append(srcY).toString());
                return null;
            }

            // The goal is tested when a node is selected, not when it is generated, so a shorter
            // route found later can still replace its parent.
            if(bestNode.x == destX && bestNode.y == destY) {
                return buildPath(bestNode);
            }

            // Neighbours are tried left, right, up, down; the start cell itself is never checked
            // for walkability.
            if(this.isWalkable(bestNode.x - 1, bestNode.y)) {
                this.relaxNode(bestNode, bestNode.x - 1, bestNode.y);
            }

            if(this.isWalkable(bestNode.x + 1, bestNode.y)) {
                this.relaxNode(bestNode, bestNode.x + 1, bestNode.y);
            }

            if(this.isWalkable(bestNode.x, bestNode.y - 1)) {
                this.relaxNode(bestNode, bestNode.x, bestNode.y - 1);
            }

            if(this.isWalkable(bestNode.x, bestNode.y + 1)) {
                this.relaxNode(bestNode, bestNode.x, bestNode.y + 1);
            }

            this.closedNodes.addElement(bestNode);
            this.openNodes.removeElement(bestNode);
        }
    }

    /**
     * Follows parent links back from the goal; the start node has no parent, so it is added after
     * the loop. Start (2,3) to goal (4,3) gives [(2,3),(3,3),(4,3)].
     */
    private static Vector buildPath(PathNode endNode) {
        Vector path = new Vector();
        Vector pairs = new Vector();
        PathNode current;
        for (current = endNode; current.parent != null; current = current.parent) {
            pairs.addElement(new byte[] {(byte) current.x, (byte) current.y});
        }
        pairs.addElement(new byte[] {(byte) current.x, (byte) current.y});
        if(pairs.size() > 1) {
            // reverse so the path runs from start to goal
            for(int i = pairs.size() - 1; i > -1; --i) {
                path.addElement(pairs.elementAt(i));
            }

            return path;
        } else {
            return null;
        }
    }

    /**
     * Closed cells are skipped; an open cell is re-parented only if this route is shorter;
     * otherwise a new open node is created.
     */
    private void relaxNode(PathNode current, int x, int y) {
        int newG = current.g + 1;
        int i = 0;

        int inClosed;
        while(true) {
            if(i >= this.closedNodes.size()) {
                inClosed = 0;
                break;
            }

            if(((PathNode)this.closedNodes.elementAt(i)).x == x && ((PathNode)this.closedNodes.elementAt(i)).y == y) {
                inClosed = 1;
                break;
            }

            ++i;
        }

        if(inClosed == 0) {
            int j = 0;

            PathNode existing;
            while(true) {
                if(j >= this.openNodes.size()) {
                    existing = null;
                    break;
                }

                if(((PathNode)this.openNodes.elementAt(j)).x == x && ((PathNode)this.openNodes.elementAt(j)).y == y) {
                    existing = (PathNode)this.openNodes.elementAt(j);
                    break;
                }

                ++j;
            }

            if(existing != null) {
                // For example, an open node with g 5 reached now with g 4 takes current as its
                // parent, and f becomes 4 + h.
                if(newG < existing.g) {
                    existing.parent = current;
                    existing.g = newG;
                    existing.f = newG + existing.h;
                }
            } else {
                PathNode node = new PathNode();
                node.parent = current;
                node.g = newG;
                node.h = this.manhattanDistance(x, y);
                node.f = node.g + node.h;
                node.x = x;
                node.y = y;
                this.openNodes.addElement(node);
            }
        }
    }

    private int manhattanDistance(int x, int y) {
        return Math.abs(this.targetX - x) + Math.abs(this.targetY - y);
    }

    /**
     * Cells outside the grid count as blocked, so border cells need no special case.
     */
    private boolean isWalkable(int x, int y) {
        if(y >= 0 && y < this.mapHeight) {
            if(x >= 0 && x < this.mapWidth) {
                if(this.walkGrid[y][x] == (byte)0) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}

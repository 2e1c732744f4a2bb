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
     * Runs A* over 4-connected tiles with unit step cost; cells holding 0 are walkable. Returns
     * start-to-goal byte pairs, or null when start equals goal or no path exists.
     */
    public final Vector findPath(int srcX, int srcY, int destX, int destY, byte[][] obstacleMap) {
        if (srcX == destX && srcY == destY) {
            return null;
        }
        PathFinder self = this;
        this.walkGrid = obstacleMap;
        // Grid rows are y and columns are x, so the height is the row count and the width is the
        // length of row 0.
        self.lastMapHeight = self.mapHeight = obstacleMap.length;
        self.mapWidth = obstacleMap[0].length;
        // The lists are reused across calls and must be emptied, or nodes from the last search
        // would leak in.
        self.closedNodes.removeAllElements();
        self.openNodes.removeAllElements();
        System.currentTimeMillis();
        this.targetX = destX;
        this.targetY = destY;
        PathNode startNode;
        (startNode = new PathNode()).x = srcX;
        startNode.y = srcY;
        startNode.g = 0;
        startNode.h = this.manhattanDistance(startNode.x, startNode.y);
        startNode.f = startNode.g + startNode.h;
        this.openNodes.addElement(startNode);

        while (true) {
            PathFinder scanner = this;
            PathNode bestNode = null;
            int bestF = 999999999;

            // pick the open node with the lowest f score
            for(int i = 0; i < scanner.openNodes.size(); ++i) {
                if(((PathNode)scanner.openNodes.elementAt(i)).f < bestF) {
                    bestF = ((PathNode)scanner.openNodes.elementAt(i)).f;
                    bestNode = (PathNode)scanner.openNodes.elementAt(i);
                }
            }

            PathNode currentNode = bestNode;
            // An empty open list means every reachable tile was expanded without reaching the
            // goal.
            if(bestNode == null) {
                // The second value printed after "destTile:" is srcY, not a destination
                // coordinate.
                System.out.println(new StringBuffer().append("没有找到路径 srcTile:").append(srcX).append("destTile:").append(srcY).toString());
                return null;
            }

            if(currentNode.x == destX && currentNode.y == destY) {
                return buildPath(currentNode);
            }

            PathNode body = currentNode;
            PathFinder expander = this;
            int nextX = body.x - 1;
            int nextY = body.y;
            int checkY = nextY;
            int checkX = nextX;
            if(expander.isWalkable(checkX, checkY)) {
                expander.relaxNode(body, checkX, checkY);
            }

            nextX = body.x + 1;
            nextY = body.y;
            checkY = nextY;
            checkX = nextX;
            if(expander.isWalkable(checkX, checkY)) {
                expander.relaxNode(body, checkX, checkY);
            }

            nextX = body.x;
            nextY = body.y - 1;
            checkY = nextY;
            checkX = nextX;
            if(expander.isWalkable(checkX, checkY)) {
                expander.relaxNode(body, checkX, checkY);
            }

            nextX = body.x;
            nextY = body.y + 1;
            checkY = nextY;
            checkX = nextX;
            if(expander.isWalkable(checkX, checkY)) {
                expander.relaxNode(body, checkX, checkY);
            }

            // The node is closed only after its neighbours are relaxed, so relaxNode never sees it
            // as closed while expanding it.
            expander.closedNodes.addElement(body);
            expander.openNodes.removeElement(body);
        }
    }

    /**
     * Walks the parent links back from the goal; coordinates are cast to byte, so values above 127
     * wrap to negative numbers.
     */
    private static Vector buildPath(PathNode endNode) {
        Vector path = new Vector();
        Vector pairs = new Vector();
        PathNode current;
        for (current = endNode; current.parent != null; current = current.parent) {
            byte[] pair;
            (pair = new byte[2])[0] = (byte) current.x;
            pair[1] = (byte) current.y;
            pairs.addElement(pair);
        }
        byte[] pair;
        (pair = new byte[2])[0] = (byte) current.x;
        pair[1] = (byte) current.y;
        pairs.addElement(pair);
        // A single-pair path holds only the start; findPath already returns null when start equals
        // goal.
        if(pairs.size() > 1) {
            int last;
            // reverse so the path runs from start to goal
            for(int i = last = pairs.size() - 1; i > -1; --i) {
                path.addElement(pairs.elementAt(i));
            }

            return path;
        } else {
            return null;
        }
    }

    /**
     * Closed tiles are ignored. An open tile is re-parented only if the new cost is strictly
     * lower; an unseen tile is added with g equal to the parent's g plus 1.
     */
    private void relaxNode(PathNode current, int x, int y) {
        int newG = current.g + 1;
        int searchY = y;
        int searchX = x;
        PathFinder self = this;
        int i = 0;

        int inClosed;
        while(true) {
            if(i >= self.closedNodes.size()) {
                inClosed = 0;
                break;
            }

            if(((PathNode)self.closedNodes.elementAt(i)).x == searchX && ((PathNode)self.closedNodes.elementAt(i)).y == searchY) {
                inClosed = 1;
                break;
            }

            ++i;
        }

        if(inClosed == 0) {
            Vector open = this.openNodes;
            int openY = y;
            int openX = x;
            int j = 0;

            PathNode existing;
            while(true) {
                if(j >= open.size()) {
                    existing = null;
                    break;
                }

                if(((PathNode)open.elementAt(j)).x == openX && ((PathNode)open.elementAt(j)).y == openY) {
                    existing = (PathNode)open.elementAt(j);
                    break;
                }

                ++j;
            }

            if(existing != null) {
                if(newG < existing.g) {
                    existing.parent = current;
                    existing.g = newG;
                    existing.f = newG + existing.h;
                }
            } else {
                PathNode node;
                (node = new PathNode()).parent = current;
                node.g = newG;
                node.h = this.manhattanDistance(x, y);
                node.f = node.g + node.h;
                node.x = x;
                node.y = y;
                this.openNodes.addElement(node);
            }
        }
    }

    /**
     * Admissible for 4-way moves with cost 1; for example, from (2,3) to (5,1) the estimate is 3 +
     * 2 = 5.
     */
    private int manhattanDistance(int x, int y) {
        return Math.abs(this.targetX - x) + Math.abs(this.targetY - y);
    }

    /**
     * Out-of-bounds coordinates count as blocked, so the caller never indexes outside the grid.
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

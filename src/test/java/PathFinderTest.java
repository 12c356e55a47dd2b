/*
 * Runs PathFinder on empty or barrel-marked 10x6 grids, indexed [column][row]. It checks the
 * returned path arrays and the cost of 10 per step. It also checks that a blocked step is replaced
 * by a detour and that a boxed-in cell gives null both leaving and entering.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The spacemen's A* on the 10x6 board: x is the column, y the row; a diagonal step goes up in even columns. */
public class PathFinderTest {

    static PathFinder on(byte[][] grid) {
        PathFinder finder = new PathFinder();
        finder.setMap(grid, 6, 10);
        return finder;
    }

    @Test
    public void theShortestWayAroundABarrelAndItsCost() {
        byte[][] grid = new byte[10][6];
        grid[1][1] = 1;
        PathFinder finder = on(grid);
        assertNotNull(finder.findPath(0, 2, 2, 1));
        assertEquals(30, finder.pathLength);
        // from the pod back to the first step; the start is not listed
        assertArrayEquals(new int[] { 1, 2, 2 }, finder.pathX);
        assertArrayEquals(new int[] { 2, 2, 1 }, finder.pathY);
    }

    @Test
    public void aSearchAgainListsOnlyItsOwnPathEvenAlongColumnZero() {
        byte[][] grid = new byte[10][6];
        PathFinder finder = on(grid);
        assertNotNull(finder.findPath(0, 5, 0, 8));
        finder.setMap(grid, 6, 10);
        assertNotNull(finder.findPath(5, 0, 2, 0));
        assertArrayEquals(new int[] { 0, 0, 0 }, finder.pathX);
        assertArrayEquals(new int[] { 2, 3, 4 }, finder.pathY);
    }

    /**
     * findPath takes each point row first and then column, so cost swaps each pair. From (3,0) to
     * (4,1) is one diagonal step, costing 10, while (3,1) to (4,0) needs two steps, costing 20.
     */
    static int cost(int fromX, int fromY, int toX, int toY) {
        PathFinder finder = on(new byte[10][6]);
        assertNotNull(finder.findPath(fromY, fromX, toY, toX));
        return finder.pathLength;
    }

    @Test
    public void aDiagonalStepGoesDownFromOddColumnsAndUpFromEvenOnes() {
        assertEquals(10, cost(3, 0, 4, 1));
        assertEquals(10, cost(4, 1, 3, 0));
        assertEquals(20, cost(4, 1, 3, 2));
        assertEquals(20, cost(3, 1, 4, 0));
    }

    @Test
    public void noPathWhenWalledIn() {
        byte[][] grid = new byte[10][6];
        // These six cells are every neighbour of column 5, row 3: above, below, both sides, and
        // the two lower diagonals an odd column steps to.
        int[][] around = { { 5, 2 }, { 5, 4 }, { 4, 3 }, { 6, 3 }, { 4, 4 }, { 6, 4 } };
        for (int i = 0; i < around.length; i++) {
            grid[around[i][0]][around[i][1]] = 1;
        }
        assertNull(on(grid).findPath(3, 5, 3, 8));
        assertNull(on(grid).findPath(3, 8, 3, 5));
    }
}

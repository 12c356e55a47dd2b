/*
 * Drives the game through Phone to check one turn on a seeded board with barrels cleared: a barrel
 * on a harmless cell ends the turn, and each of the two spacemen steps one cell nearer a pod.
 * After that, pressing FIRE and waiting 15 frames must leave every cell unchanged.
 * costToNearestPod measures pod distance with PathFinder, and copy snapshots the board for that
 * final comparison.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;
import java.util.Vector;

import org.junit.Test;

public class TurnTest {

    /** The cost from this cell to its nearest pod, around the barrels. */
    static int costToNearestPod(int[] from) {
        int[][] cells = Phone.midlet.gameCanvas.cellState;
        // The grid is indexed [col][row] over 10 by 6 cells; state 3, the value placeBarrel sets,
        // blocks as 1 and every other state is open as 0.
        byte[][] grid = new byte[10][6];
        for (int col = 0; col < 10; col++) {
            for (int row = 0; row < 6; row++) {
                grid[col][row] = (byte) (cells[col][row] == 3 ? 1 : 0);
            }
        }
        // Stays Integer.MAX_VALUE when there are no pods or none is reachable.
        int best = Integer.MAX_VALUE;
        Vector pods = Phone.cells(5);
        for (int i = 0; i < pods.size(); i++) {
            int[] pod = (int[]) pods.elementAt(i);
            PathFinder finder = new PathFinder();
            finder.setMap(grid, 6, 10);
            // Cells are {col, row}, so row is passed first; pathLength is read only when a path
            // was found.
            if (finder.findPath(from[1], from[0], pod[1], pod[0]) != null) {
                best = Math.min(best, finder.pathLength);
            }
        }
        return best;
    }

    static int[][] copy(int[][] cells) {
        int[][] copy = new int[cells.length][];
        for (int i = 0; i < cells.length; i++) {
            // Each row is cloned so later board changes cannot alter the snapshot.
            copy[i] = (int[]) cells[i].clone();
        }
        return copy;
    }

    @Test
    public void aBarrelOnAnEmptyCellPassesTheTurnAndOneOnABarrelDoesNot() {
        final Fama midlet = Phone.startToMenu();
        // a fixed board: the two spacemen do not step into one cell, and started beside a pod before the start-up sort was mended
        Phone.set(midlet.gameCanvas, "random", new Random(40));
        Phone.startGame(true);
        Phone.clearBarrels();
        Vector before = Phone.cells(4);
        assertEquals(2, before.size());
        Vector pods = Phone.cells(5);
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < pods.size(); j++) {
                int[] man = (int[]) before.elementAt(i), pod = (int[]) pods.elementAt(j);
                // Manhattan distance must exceed 3, e.g. man (2,1) and pod (5,2) give 4.
                assertTrue("pods start far from the spacemen", Math.abs(man[0] - pod[0]) + Math.abs(man[1] - pod[1]) > 3);
            }
        }
        int[] cell = Phone.harmlessCell();
        Phone.placeBarrel(cell[0], cell[1]);
        assertEquals(3, midlet.gameCanvas.cellState[cell[0]][cell[1]]);
        Phone.waitForTurnEnd();

        Vector after = Phone.cells(4);
        assertEquals(2, after.size());
        for (int i = 0; i < 2; i++) {
            int[] from = (int[]) before.elementAt(i);
            boolean stepped = false;
            for (int j = 0; j < 2; j++) {
                int[] to = (int[]) after.elementAt(j);
                // The side neighbours' row offset depends on column parity: from even column 4
                // they sit one row up, from odd column 3 one row down.
                int[][] around = { { 0, -1 }, { 0, 1 }, { -1, 0 }, { 1, 0 }, { -1, from[0] % 2 == 0 ? -1 : 1 }, { 1, from[0] % 2 == 0 ? -1 : 1 } };
                for (int k = 0; k < around.length; k++) {
                    // A move counts only if it lands beside the start and cuts the pod cost by
                    // exactly 10.
                    stepped |= to[0] == from[0] + around[k][0] && to[1] == from[1] + around[k][1]
                            && costToNearestPod(to) == costToNearestPod(from) - 10;
                }
            }
            assertTrue("spaceman at " + from[0] + "," + from[1] + " stepped along his path", stepped);
        }

        Phone.waitForTurn();
        int[][] board = copy(midlet.gameCanvas.cellState);
        Phone.press(Phone.FIRE);
        final int frame = midlet.gameCanvas.frame + 15;
        Phone.waitFor("frames", new Phone.Condition() {
            public boolean holds() { return midlet.gameCanvas.frame > frame; }
        });
        assertTrue(Arrays.deepEquals(board, midlet.gameCanvas.cellState));
    }
}

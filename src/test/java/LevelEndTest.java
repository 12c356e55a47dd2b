/*
 * Plays one level to its end and then loses a game, in name order, so the second test goes on with
 * the MIDlet the first leaves running. Walling the spaceman in with barrels clears the level, and
 * its screen offers only Next Level. A spaceman reaching a pod ends the game and offers Submit
 * Score or Menu. The second of these brings back the main menu with level and score at 0.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelEndTest {

    /** Puts barrels on the empty cells around this one. */
    static void wallIn(int[] cell) {
        // The bounds clamp the 3x3 block to columns 0 to 9 and rows 0 to 5, so a cell on an edge
        // stays on the board; for column 0 the block covers columns 0 to 1. State 3 is what
        // clearBarrels takes off as a barrel.
        for (int col = Math.max(0, cell[0] - 1); col <= Math.min(9, cell[0] + 1); col++) {
            for (int row = Math.max(0, cell[1] - 1); row <= Math.min(5, cell[1] + 1); row++) {
                if (Phone.midlet.gameCanvas.cellState[col][row] == 0) {
                    Phone.midlet.gameCanvas.cellState[col][row] = 3;
                }
            }
        }
    }

    @Test
    public void a_aWalledInSpacemanClearsTheLevelAndNextLevelPlaysOn() throws Exception {
        Fama midlet = Phone.startToMenu();
        // A fixed seed, set before the game starts, gives the same random choices on each run.
        Phone.set(midlet.gameCanvas, "random", new Random(7));
        Phone.startGame(false);
        Phone.clearBarrels();
        int[] man = (int[]) Phone.cells(4).elementAt(0);
        // the pod he checks first walled in: he walks on to another
        wallIn(new int[] { midlet.gameCanvas.targetCols[0], ((int[]) Phone.get(midlet.gameCanvas, "targetRows"))[0] });
        int[] cell = Phone.harmlessCell();
        // A barrel on a harmless cell only spends the turn, so the spaceman gets to move without
        // being walled in any further.
        Phone.placeBarrel(cell[0], cell[1]);
        Phone.waitForTurnEnd();
        assertEquals(1, midlet.gameCanvas.level);
        assertFalse(Arrays.equals(man, (int[]) Phone.cells(4).elementAt(0)));

        wallIn((int[]) Phone.cells(4).elementAt(0));
        cell = Phone.harmlessCell();
        Phone.placeBarrel(cell[0], cell[1]);
        Phone.waitForScreen(41);
        assertFalse(midlet.gameCanvas.gameOver);
        assertArrayEquals(new String[] { "Next Level" }, (String[]) Phone.get(midlet.menuCanvas, "items"));
        assertEquals(2, midlet.gameCanvas.level);
        assertEquals(1, midlet.gameCanvas.score);

        Phone.press(Phone.FIRE);
        Phone.waitForTurn();
        assertEquals(2, midlet.gameCanvas.level);
        // The new level again holds a single spaceman, state 4.
        assertEquals(1, Phone.cells(4).size());
        assertSame(midlet.gameCanvas, SuspendTest.suspendAndResume());
    }

    @Test
    public void b_aSpacemanOnAPodEndsTheGameAndMenuResetsIt() {
        Fama midlet = Phone.midlet;
        Phone.loseGame();
        assertTrue(midlet.gameCanvas.gameOver);
        assertArrayEquals(new String[] { "Submit Score", "Menu" }, (String[]) Phone.get(midlet.menuCanvas, "items"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(3);
        assertEquals(0, midlet.gameCanvas.level);
        assertEquals(0, midlet.gameCanvas.score);
    }
}

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelEndTest {

    @Test
    public void a_aWalledInSpacemanClearsTheLevelAndNextLevelPlaysOn() throws Exception {
        Fama midlet = Phone.startToMenu();
        Phone.startGame(false);
        Phone.clearBarrels();
        int[] man = (int[]) Phone.cells(4).elementAt(0);
        for (int col = Math.max(0, man[0] - 1); col <= Math.min(9, man[0] + 1); col++) {
            for (int row = Math.max(0, man[1] - 1); row <= Math.min(5, man[1] + 1); row++) {
                if (midlet.gameCanvas.cellState[col][row] == 0) {
                    midlet.gameCanvas.cellState[col][row] = 3;
                }
            }
        }
        int[] cell = Phone.harmlessCell();
        Phone.placeBarrel(cell[0], cell[1]);
        Phone.waitForScreen(41);
        assertFalse(midlet.gameCanvas.transitioning);
        assertArrayEquals(new String[] { "Next Level" }, (String[]) Phone.get(midlet.menuCanvas, "items"));
        assertEquals(2, midlet.gameCanvas.level);
        assertEquals(1, midlet.gameCanvas.score);

        Phone.press(Phone.FIRE);
        Phone.waitForTurn();
        assertEquals(2, midlet.gameCanvas.level);
        assertEquals(1, Phone.cells(4).size());
        assertSame(midlet.gameCanvas, SuspendTest.suspendAndResume());
    }

    @Test
    public void b_aSpacemanOnAPodEndsTheGameAndMenuResetsIt() {
        Fama midlet = Phone.midlet;
        Phone.loseGame();
        assertTrue(midlet.gameCanvas.transitioning);
        assertArrayEquals(new String[] { "Submit Score", "Menu" }, (String[]) Phone.get(midlet.menuCanvas, "items"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(3);
        assertEquals(0, midlet.gameCanvas.level);
        assertEquals(0, midlet.gameCanvas.score);
    }
}

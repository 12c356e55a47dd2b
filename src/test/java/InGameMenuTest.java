/*
 * Opens the in-game menu with STAR three times on one game. Continue Game must leave the board
 * untouched. Main menu must keep the board and level for a later Start Game. New Game must reset
 * the level to 1 and the score to 0.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class InGameMenuTest {

    static void openInGameMenu() {
        Phone.waitForTurn();
        Phone.press(Phone.STAR);
        Phone.waitForScreen(4);
    }

    @Test
    public void starOpensTheMenuThatContinuesLeavesOrRestartsTheGame() {
        Fama midlet = Phone.startToMenu();
        Phone.startGame(false);
        // Level and score are set by hand so that a reset by New Game shows up as a change.
        midlet.gameCanvas.level = 3;
        midlet.gameCanvas.score = 7;
        // The copy is taken before the menu opens and is compared with the board after each return
        // to it.
        int[][] board = TurnTest.copy(midlet.gameCanvas.cellState);

        openInGameMenu();
        assertArrayEquals(new String[] { "Continue Game", "New Game", "Main menu", "Exit" },
                (String[]) Phone.get(midlet.menuCanvas, "items"));
        Phone.choose(0);
        Phone.waitForTurn();
        assertTrue(Arrays.deepEquals(board, midlet.gameCanvas.cellState));

        openInGameMenu();
        Phone.choose(2);
        Phone.waitForScreen(3);
        assertEquals("Continue Game", ((String[]) Phone.get(midlet.menuCanvas, "items"))[0]);
        Phone.startGame(false);
        assertTrue(Arrays.deepEquals(board, midlet.gameCanvas.cellState));
        assertEquals(3, midlet.gameCanvas.level);

        openInGameMenu();
        Phone.choose(1);
        Phone.waitForTurn();
        assertEquals(1, midlet.gameCanvas.level);
        assertEquals(0, midlet.gameCanvas.score);
    }
}

/*
 * Follows Start Game through the story screen (100) and the Normal or Hard choice (200), where
 * RIGHT and LEFT move the choice. It then reaches the loading canvas and a first board with one
 * spaceman, at least two pods, level 1 and score 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void startGameLeadsThroughStoryAndChoiceToANormalBoard() {
        final Fama midlet = Phone.startToMenu();
        Phone.choose(0);
        assertEquals(100, MenuCanvas.screen);
        Phone.press(Phone.FIRE);
        assertEquals(200, MenuCanvas.screen);
        Phone.press(Phone.RIGHT);
        assertEquals(1, midlet.menuCanvas.choice);
        Phone.press(Phone.LEFT);
        assertEquals(0, midlet.menuCanvas.choice);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the loading screen", new Phone.Condition() {
            public boolean holds() { return midlet.display.getCurrent() == midlet.loadingCanvas; }
        });
        Phone.waitForTurn();
        assertEquals(1, Phone.cells(4).size());
        assertTrue(Phone.cells(5).size() >= 2);
        assertEquals(1, midlet.gameCanvas.level);
        assertEquals(0, midlet.gameCanvas.score);
    }
}

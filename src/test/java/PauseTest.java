/*
 * Checks that POUND stops the frame counter until it is pressed again. It also checks that the key
 * codes '1' to '9', pressed one after another, set the game's private paused flag.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseTest {

    static boolean paused() {
        return ((Boolean) Phone.get(Phone.midlet.gameCanvas, "paused")).booleanValue();
    }

    @Test
    public void poundAndTheKeysOneToNineInQuickSuccessionPause() throws Exception {
        final Fama midlet = Phone.startToMenu();
        Phone.startGame(false);
        Phone.press(Phone.POUND);
        int frame = midlet.gameCanvas.frame;
        // Half a second without a frame change shows that the game loop is halted.
        Thread.sleep(500);
        assertEquals(frame, midlet.gameCanvas.frame);
        Phone.press(Phone.POUND);
        Phone.waitForTurn();

        for (int key = '1'; key <= '9'; key++) {
            Phone.press(key);
        }
        Phone.waitFor("the key sequence to pause", new Phone.Condition() {
            public boolean holds() { return paused(); }
        });
    }
}

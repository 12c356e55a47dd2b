/*
 * Saves scores through the score form and rebuilds the score objects from the record store to
 * check what was kept. It checks the Top Score screen after one lost game. It then checks that the
 * five best of seven scores are kept in falling order, along with the saved player.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.TextField;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TopScoreTest {

    /** What constructorMainApp builds on a new start: the scores read back from the record store. */
    static void restart() {
        Phone.midlet.scoreStore = new SaveData(Phone.midlet);
        Phone.midlet.scoreForm = new ScoreForm(Phone.midlet);
    }

    static void confirm(String name) throws Exception {
        ((TextField) Phone.midlet.scoreForm.get(0)).setString(name);
        ((TextField) Phone.midlet.scoreForm.get(1)).setString(name + "@example.org");
        Phone.command("OK");
    }

    @Test
    public void a_aSavedScoreIsListedAfterTheGameIsStartedAgain() throws Exception {
        Fama midlet = Phone.startToMenu();
        Phone.startGame(false);
        Phone.loseGame();
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(40);
        Phone.press(Phone.POUND);
        confirm("Cy");
        Phone.waitForScreen(3);

        restart();
        Phone.choose(3);
        Phone.waitForScreen(13);
        String[] listed = (String[]) Phone.get(midlet.menuCanvas, "rankScores");
        // The first entry is the column header, and unfilled places read 0.
        assertArrayEquals(new String[] { "Score", String.valueOf(midlet.gameCanvas.score), "0", "0", "0", "0" }, listed);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(3);
    }

    @Test
    public void b_theRecordStoreKeepsTheFiveBestInOrder() throws Exception {
        Fama midlet = Phone.midlet;
        // Seven scores in mixed order; 10 and 5 fall outside the five that are kept.
        int[] scores = { 30, 10, 50, 20, 40, 5, 60 };
        for (int i = 0; i < scores.length; i++) {
            midlet.gameCanvas.score = scores[i];
            // Showing the form directly stores the current score without playing a game.
            midlet.display.setCurrent(midlet.scoreForm);
            confirm("P" + scores[i]);
        }
        restart();
        assertArrayEquals(new int[] { 60, 50, 40, 30, 20 }, midlet.scoreStore.scores);
        assertArrayEquals(new String[] { "P60", "P50", "P40", "P30", "P20" }, midlet.scoreStore.names);
        // Name and email are stored each followed by '::', here those of P60, and the rebuilt form
        // takes the email back.
        assertEquals("P60::P60@example.org::", midlet.scoreStore.playerDetails);
        assertEquals("P60@example.org", midlet.scoreForm.email);

        // a name that holds the separator still lets the game start again
        midlet.gameCanvas.score = 0;
        midlet.display.setCurrent(midlet.scoreForm);
        // The restart after this confirm must not throw.
        confirm("Q::R::S");
        restart();
    }
}

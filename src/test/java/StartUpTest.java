import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartUpTest {

    @Test
    public void splashAndSoundQuestionLeadToTheMainMenu() {
        final Fama midlet = Phone.start();
        Phone.waitFor("the splash bar to fill", new Phone.Condition() {
            public boolean holds() { return midlet.menuCanvas.progress >= 50; }
        });
        Phone.waitFor("the sound question", new Phone.Condition() {
            public boolean holds() { return MenuCanvas.screen == 1; }
        });
        Phone.press(Phone.STAR);
        assertEquals(2, MenuCanvas.screen);
        assertTrue(Backdrop.active);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(3);
    }
}

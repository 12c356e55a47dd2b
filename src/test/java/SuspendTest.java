/*
 * Suspends and resumes the MIDlet through MicroEmulator's MIDletAccess and checks that the right
 * screen comes back. That is the main menu, the board during a game, and the menu again after
 * leaving a game by the in-game menu's third item.
 */
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class SuspendTest {

    /** Suspends and resumes the MIDlet as MicroEmulator does when its window is iconified and restored. */
    static Object suspendAndResume() throws Exception {
        MIDletAccess access = MIDletBridge.getMIDletAccess(Phone.midlet);
        access.pauseApp();
        access.startApp();
        // settle lets the events queued by startApp run before the current screen is read.
        Phone.settle();
        return Phone.midlet.display.getCurrent();
    }

    @Test
    public void startAppAfterPauseAppBringsBackTheMenuOrTheBoard() throws Exception {
        Fama midlet = Phone.startToMenu();
        assertSame(midlet.menuCanvas, suspendAndResume());
        Phone.startGame(false);
        assertSame(midlet.gameCanvas, suspendAndResume());
        Phone.waitForTurn();
        Phone.press(Phone.STAR);
        Phone.waitForScreen(4);
        Phone.choose(2);
        Phone.waitForScreen(3);
        assertSame(midlet.menuCanvas, suspendAndResume());
    }
}

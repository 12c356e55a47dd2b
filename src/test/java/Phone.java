import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs Fama headless in this JVM, as MicroEmulator runs it, and presses its keys. */
final class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, STAR = 42, POUND = 35;

    interface Condition {
        boolean holds();
    }

    static Fama midlet;

    static Fama start() {
        Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "Fama" });
        midlet = (Fama) MIDletBridge.getCurrentMIDlet();
        return midlet;
    }

    /** Starts the MIDlet and answers the sound question: the main menu. */
    static Fama startToMenu() {
        start();
        waitFor("the sound question", new Condition() {
            public boolean holds() { return MenuCanvas.screen == 1; }
        });
        press(POUND);
        press(FIRE);
        waitForScreen(3);
        return midlet;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void press(int key) {
        display().keyPressed(key);
        display().keyReleased(key);
        settle();
    }

    /** Fires the command with this label on the screen shown now. */
    static void command(String label) throws Exception {
        Displayable current = midlet.display.getCurrent();
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Vector list = (Vector) commands.invoke(current);
        for (int i = 0; i < list.size(); i++) {
            if (((Command) list.elementAt(i)).getLabel().equals(label)) {
                display().commandAction((Command) list.elementAt(i), current);
                settle();
                return;
            }
        }
        fail("no command " + label + " on " + current);
    }

    /** Waits until the events queued so far have been handled. */
    static void settle() {
        final boolean[] done = new boolean[1];
        midlet.display.callSerially(new Runnable() {
            public void run() { done[0] = true; }
        });
        waitFor("the event queue", new Condition() {
            public boolean holds() { return done[0]; }
        });
    }

    static void waitForScreen(final int screen) {
        waitFor("screen " + screen, new Condition() {
            public boolean holds() { return MenuCanvas.screen == screen && midlet.display.getCurrent() == midlet.menuCanvas; }
        });
    }

    static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                fail("interrupted");
            }
        }
    }
}

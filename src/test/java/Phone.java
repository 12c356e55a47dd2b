import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs Fama headless in this JVM, as MicroEmulator runs it, and presses its keys. */
final class Phone {

    /**
     * Key codes as MicroEmulator passes them: negative codes for the arrows and FIRE, and the
     * chars '*' and '#' for STAR and POUND.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, STAR = 42, POUND = 35;

    interface Condition {
        boolean holds();
    }

    /**
     * Set by start; every helper acts on this MIDlet.
     */
    static Fama midlet;

    static Fama start() {
        // The system class loader gives the test the very classes the game runs, so statics such
        // as MenuCanvas.screen are shared; record stores are kept in memory.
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
        // POUND answers the sound question with sound off, which MainMenuTest expects, and FIRE
        // goes on to the main menu.
        press(POUND);
        press(FIRE);
        waitForScreen(3);
        return midlet;
    }

    /** Main menu: Start Game, the story, Normal or Hard, then the board, ready for keys. */
    static void startGame(boolean hard) {
        choose(0);
        press(FIRE);
        press(hard ? RIGHT : LEFT);
        press(FIRE);
        waitForTurn();
    }

    /** Moves the main menu or in-game menu selection to this item and selects it. */
    static void choose(int item) {
        // Presses only DOWN; more than eight presses fails, since the main menu has seven items.
        for (int keys = 0; ((Integer) get(midlet.menuCanvas, "selectedIndex")).intValue() != item; keys++) {
            if (keys > 7) {
                fail("the selection does not reach item " + item);
            }
            press(DOWN);
        }
        press(FIRE);
    }

    /** Waits until the board takes the player's keys: a frame after the last turn, so the spacemen plan anew. */
    static void waitForTurn() {
        final BarrelGameCanvas game = midlet.gameCanvas;
        waitFor("the player's turn", new Condition() {
            public boolean holds() {
                // Ready only when the board is on screen, no walker is still on a path, more than
                // 30 frames have run, and phase and levelState are both 0.
                if (midlet.display.getCurrent() != game) {
                    return false;
                }
                SpriteRenderer[] walkers = (SpriteRenderer[]) get(game, "walkers");
                for (int i = 0; i < walkers.length; i++) {
                    if (walkers[i].pathDone != 0) {
                        return false;
                    }
                }
                return game.frame > 30 && ((Byte) get(game, "phase")).byteValue() == 0 && ((Integer) get(game, "levelState")).intValue() == 0;
            }
        });
    }

    /** Moves the cursor with the arrows (up/down step the column, left/right the row) and presses FIRE. */
    static void placeBarrel(int col, int row) {
        BarrelGameCanvas game = midlet.gameCanvas;
        waitForTurn();
        // UP and DOWN step the column and LEFT and RIGHT the row. More than 10 or 6 presses means
        // the cursor never gets there.
        for (int keys = 0; ((Integer) get(game, "cursorCol")).intValue() != col; keys++) {
            if (keys > 9) {
                fail("the cursor does not reach column " + col);
            }
            press(((Integer) get(game, "cursorCol")).intValue() > col ? UP : DOWN);
        }
        for (int keys = 0; ((Integer) get(game, "cursorRow")).intValue() != row; keys++) {
            if (keys > 5) {
                fail("the cursor does not reach row " + row);
            }
            press(((Integer) get(game, "cursorRow")).intValue() > row ? LEFT : RIGHT);
        }
        press(FIRE);
    }

    /** The cells holding this state, as {col, row}. */
    static Vector cells(int state) {
        Vector found = new Vector();
        int[][] cells = midlet.gameCanvas.cellState;
        for (int col = 0; col < cells.length; col++) {
            // Indexed [col][row], so cells[0].length is the number of rows.
            for (int row = 0; row < cells[0].length; row++) {
                if (cells[col][row] == state) {
                    found.addElement(new int[] { col, row });
                }
            }
        }
        return found;
    }

    static boolean near(int[] cell, int state) {
        int[][] cells = midlet.gameCanvas.cellState;
        // The 3x3 block round the cell, the cell itself included, clipped to the 10x6 board.
        for (int col = Math.max(0, cell[0] - 1); col <= Math.min(9, cell[0] + 1); col++) {
            for (int row = Math.max(0, cell[1] - 1); row <= Math.min(5, cell[1] + 1); row++) {
                if (cells[col][row] == state) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Takes the level's barrels off the board, so that every pod can be reached. */
    static void clearBarrels() {
        Vector barrels = cells(3);
        for (int i = 0; i < barrels.size(); i++) {
            int[] cell = (int[]) barrels.elementAt(i);
            midlet.gameCanvas.cellState[cell[0]][cell[1]] = 0;
        }
    }

    /** An empty cell on an edge row, not beside a pod or a spaceman: a barrel there walls nothing in. */
    static int[] harmlessCell() {
        Vector free = cells(0);
        for (int i = 0; i < free.size(); i++) {
            int[] cell = (int[]) free.elementAt(i);
            // Only rows 0 and 5; the first match in column order is returned.
            if ((cell[1] == 0 || cell[1] == 5) && !near(cell, 4) && !near(cell, 5)) {
                return cell;
            }
        }
        fail("no harmless cell");
        // fail throws, so this return is never reached; Java still needs it.
        return null;
    }

    static void waitForTurnEnd() {
        waitFor("the spacemen to step", new Condition() {
            // Checks phase 0 only, without the frame and walker checks of waitForTurn.
            public boolean holds() { return ((Byte) get(midlet.gameCanvas, "phase")).byteValue() == 0; }
        });
    }

    /** Plays turns, each barrel taken away again after its turn, till a spaceman reaches a pod: the level-end screen. */
    static void loseGame() {
        clearBarrels();
        // Plays until some cell holds state 50.
        while (cells(50).isEmpty()) {
            int[] cell = harmlessCell();
            placeBarrel(cell[0], cell[1]);
            waitForTurnEnd();
            // Each barrel is lifted after its turn, so the board stays open and the spacemen keep
            // walking.
            midlet.gameCanvas.cellState[cell[0]][cell[1]] = 0;
        }
        waitForScreen(41);
    }

    /** Reads a field the game keeps private. */
    static Object get(Object target, String name) {
        try {
            // getDeclaredField looks only at the target's own class, not its superclasses; any
            // failure comes back as a RuntimeException.
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void press(int key) {
        // A press and a release, then settle, so the key has been handled by the time press
        // returns.
        display().keyPressed(key);
        display().keyReleased(key);
        settle();
    }

    /** Fires the command with this label on the screen shown now. */
    static void command(String label) throws Exception {
        settle();
        Displayable current = midlet.display.getCurrent();
        // getCommands is called through reflection on Displayable, with access opened.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Vector list = (Vector) commands.invoke(current);
        for (int i = 0; i < list.size(); i++) {
            if (((Command) list.elementAt(i)).getLabel().equals(label)) {
                // Fired through the display as a softkey would be, then settled.
                display().commandAction((Command) list.elementAt(i), current);
                settle();
                return;
            }
        }
        fail("no command " + label + " on " + current);
    }

    /** Waits until the events queued so far have been handled. */
    static void settle() {
        // A one-element array, so the anonymous Runnable can set it.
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
            // The static screen can change before the menu canvas is shown, so both are checked.
            public boolean holds() { return MenuCanvas.screen == screen && midlet.display.getCurrent() == midlet.menuCanvas; }
        });
    }

    static void waitFor(String what, Condition condition) {
        // Polls every 20 ms and fails after 20 seconds.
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

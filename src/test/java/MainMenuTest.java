/*
 * Walks the main menu's Instructions, About, Sound and Exit items in name order on one running
 * MIDlet, checking screen numbers, headers, item labels and the volume setting. The volume is also
 * measured from pixels. drawnVolume paints the menu into an off-screen image on the event thread
 * and counts the bar's pixels, which come out at five per volume step.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {

    static String item(int index) {
        return ((String[]) Phone.get(Phone.midlet.menuCanvas, "items"))[index];
    }

    /** How many pixels of the volume bar the main menu draws now. */
    static int drawnVolume() {
        // The paint is queued with callSerially and settle waits for it, so it runs on the event
        // thread after every key already pressed.
        final Image image = Image.createImage(176, 208);
        Phone.midlet.display.callSerially(new Runnable() {
            public void run() { Phone.midlet.menuCanvas.paint(image.getGraphics()); }
        });
        Phone.settle();
        int[] row = new int[40];
        // Reads 40 pixels of row 107 starting at x 100 and counts those equal to the ninth pixel,
        // taken as the bar's filled colour: volume 5 gives 25 and volume 2 gives 10.
        image.getRGB(row, 0, 40, 100, 107, 40, 1);
        int drawn = 0;
        for (int i = 0; i < row.length; i++) {
            drawn += row[i] == row[8] ? 1 : 0;
        }
        return drawn;
    }

    @Test
    public void a_instructionsAndAboutShowTheirTextAndGoBack() {
        Fama midlet = Phone.startToMenu();
        Phone.choose(1);
        assertEquals(11, MenuCanvas.screen);
        assertEquals("Instructions", Phone.get(midlet.menuCanvas, "headerText"));
        assertEquals("Use your mobile keypad to", item(0));
        Phone.press(Phone.STAR);
        Phone.waitForScreen(3);
        Phone.choose(5);
        assertEquals(15, MenuCanvas.screen);
        assertEquals("About Nimbusoft", Phone.get(midlet.menuCanvas, "headerText"));
        assertEquals("Did you know that ", item(0));
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(3);
    }

    @Test
    public void b_soundTogglesItsLabelAndLeftRightSetTheDrawnVolume() {
        Fama midlet = Phone.midlet;
        assertEquals("Sound OFF", item(2));
        Phone.choose(2);
        assertTrue(Backdrop.musicOn);
        assertEquals("Sound ON", item(2));
        assertEquals(5, midlet.settings.volume);
        assertEquals(25, drawnVolume());
        // Seven LEFT presses from 5 stop at 0, and later seven RIGHT presses from 2 stop at 5, so
        // the volume is held within 0 to 5.
        for (int i = 0; i < 7; i++) {
            Phone.press(Phone.LEFT);
        }
        assertEquals(0, midlet.settings.volume);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        assertEquals(2, midlet.settings.volume);
        assertEquals(10, drawnVolume());
        for (int i = 0; i < 7; i++) {
            Phone.press(Phone.RIGHT);
        }
        assertEquals(5, midlet.settings.volume);
        Phone.press(Phone.FIRE);
        assertFalse(Backdrop.musicOn);
        assertEquals("Sound OFF", item(2));
    }

    @Test
    public void c_exitEndsTheMidlet() {
        Fama midlet = Phone.midlet;
        Phone.choose(6);
        Phone.waitFor("the MIDlet to end", new Phone.Condition() {
            public boolean holds() { return MIDletBridge.getCurrentMIDlet() != Phone.midlet; }
        });
        assertEquals(16, MenuCanvas.screen);
    }
}

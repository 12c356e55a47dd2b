/*
 * Starts the MIDlet from nothing and follows the splash screen and the sound question to the main
 * menu. Then it checks the bitmap font: every printable ASCII character has glyph metrics, and
 * frame 0 draws in white. Frame 1 draws the same pixels in black, and asking for a third frame
 * throws.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartUpTest {

    @Test
    public void a_splashAndSoundQuestionLeadToTheMainMenu() {
        final Fama midlet = Phone.start();
        Phone.waitFor("the splash bar to fill", new Phone.Condition() {
            public boolean holds() { return midlet.menuCanvas.progress >= 50; }
        });
        Phone.waitFor("the sound question", new Phone.Condition() {
            public boolean holds() { return MenuCanvas.screen == 1; }
        });
        // STAR answers yes to sound: screen 2 follows and music is on before FIRE moves on to the
        // menu.
        Phone.press(Phone.STAR);
        assertEquals(2, MenuCanvas.screen);
        assertTrue(Backdrop.musicOn);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(3);
        assertArrayEquals(new String[] { "Start Game", "Instructions", "Sound ON", "Top Score", "Global Scorecard",
                "About Nimbusoft", "Exit" }, (String[]) Phone.get(midlet.menuCanvas, "items"));
    }

    @Test
    public void b_theFontFileGivesEveryPrintableCharacterAGlyphInBothColours() {
        SpriteFont font = Phone.midlet.font;
        int[][] glyphs = (int[][]) Phone.get(font, "glyphMetrics");
        for (char c = ' '; c <= '~'; c++) {
            assertNotNull("glyph " + c, glyphs[c]);
        }
        // Mid-grey background: every pixel the two draws leave alone stays 0x808080, so any other
        // colour fails the test.
        Image image = Image.createImage(80, 20);
        Graphics g = image.getGraphics();
        g.setColor(0x808080);
        g.fillRect(0, 0, 80, 20);
        font.setFrame(0);
        font.drawString(g, "Wg", 0, 0, Graphics.TOP | Graphics.LEFT, 1);
        font.setFrame(1);
        font.drawString(g, "Wg", 40, 0, Graphics.TOP | Graphics.LEFT, 1);
        int[] rgb = new int[80 * 20];
        image.getRGB(rgb, 0, 80, 0, 0, 80, 20);
        int[] white = new int[2], black = new int[2];
        for (int i = 0; i < rgb.length; i++) {
            // Columns 0 to 39 hold the frame 0 draw and columns 40 to 79 the frame 1 draw; the
            // mask drops the alpha byte.
            int half = i % 80 < 40 ? 0 : 1;
            if ((rgb[i] & 0xffffff) == 0xffffff) {
                white[half]++;
            } else if ((rgb[i] & 0xffffff) == 0) {
                black[half]++;
            } else {
                assertEquals(0x808080, rgb[i] & 0xffffff);
            }
        }
        assertTrue(white[0] > 20 && black[0] == 0);
        // A black count equal to frame 0's white count shows that frame 1 draws the same shapes in
        // the other colour.
        assertTrue(black[1] == white[0] && white[1] == 0);
        try {
            font.setFrame(2);
            fail("a third frame");
        } catch (IndexOutOfBoundsException expected) {
        }
    }
}

/*
 * Keeps a background that scrolls diagonally and can change with the stage, as shared static
 * state. init must run first: it loads the stage images and builds a 3x3 grid of tile offsets.
 * Each update call moves the scroll position one pixel on both axes and, in phase 1, counts frames
 * towards the next stage. drawBackground then draws the current stage image at every grid cell,
 * shifted by the scroll.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Backdrop {
	static boolean musicOn;
	private static Image[] backgrounds = new Image[4];
	private static int[] rowOffsets;
	private static int[] colOffsets;
	private static int scrollX;
	private static int scrollY;
	static int stageIndex;
	static int frameCounter;
	static int stageLimit0 = 200;
	static int stageLimit3 = 200;
	static int stageLimit1 = 200;
	static int stageLimit2 = 200;

	/**
	 * Returns null if the image cannot be created, so callers should draw it through
	 * drawImageIfPresent.
	 */
	static Image loadImage(String path) {
		Image image = null;
		try {
			image = Image.createImage(path);
		} catch (Exception ex) {
			System.out.println(new StringBuffer("InstallImage err...").append(path).toString());
		}
		return image;
	}

	// Draws value as count digit images, left to right; a leading part above 9 is shown as 9.
	static void drawDigits(Graphics graphics, Image[] digits, int x, int y, int unused, int spacing, int value,
			int count) {
		for (int pos = 0; pos < count; pos++) {
			int place = 1;
			for (int exp = 0; exp < count - pos - 1; exp++) {
				place *= 10;
			}
			// With value 345 and count 3 the places are 100, 10 and 1, giving 3, 4, 5. With 1234
			// and count 3, 1234/100 is 12, so 9 is shown and value is not reduced, and every later
			// digit is also 9.
			int digit;
			if ((digit = value / place) > 9) {
				digit = 9;
			} else {
				value %= place;
			}
			// Anchor 20 is Graphics.TOP | Graphics.LEFT.
			graphics.drawImage(digits[digit], x + pos * spacing, y, 20);
		}
	}

	static void drawImageIfPresent(Graphics graphics, Image image, int x, int y, int anchor) {
		if (image != null) {
			graphics.drawImage(image, x, y, anchor);
		}
	}

	static void init() {
		try {
			// The earlier four-slot array is replaced with one slot, so only gameBG0 is loaded and
			// stageIndex wraps back to 0.
			backgrounds = new Image[1];
			for (int idx = 0; idx < backgrounds.length; idx++) {
				backgrounds[idx] = Image.createImage(new StringBuffer("/gameBG").append(idx).append(".png").toString());
			}
		} catch (Exception ex) {
		}
		colOffsets = new int[3];
		rowOffsets = new int[3];
		for (int idx = 0; idx < 3; idx++) {
			// A tile is 127 pixels tall. The offsets -127, 0 and 127 plus a scroll of 0 to 126
			// keep the visible area covered.
			rowOffsets[idx] = -127 + idx * 127;
		}
		for (int idx = 0; idx < 3; idx++) {
			colOffsets[idx] = -111 + idx * 111;
		}
	}

	static void drawBackground(Graphics graphics) {
		for (int row = 0; row < rowOffsets.length; row++) {
			for (int col = 0; col < colOffsets.length; col++) {
				drawImageIfPresent(graphics, backgrounds[stageIndex], colOffsets[col] + scrollX,
						rowOffsets[row] + scrollY, 20);
			}
		}
	}

	// Scrolls the tiled background and, in phase 1, advances the stage once its frame limit is reached.
	static void update(int phase) {
		// The scroll wraps at the tile size, 111 by 127, so the seam never shows.
		if (++scrollX >= 111) {
			scrollX = 0;
		}
		if (++scrollY >= 127) {
			scrollY = 0;
		}
		if (phase == 1) {
			frameCounter++;
			if (stageIndex == 0 && frameCounter >= stageLimit0 || stageIndex == 1 && frameCounter >= stageLimit1
					|| stageIndex == 2 && frameCounter >= stageLimit2 || stageIndex == 3 && frameCounter >= stageLimit3) {
				frameCounter = 0;
				if (++stageIndex == backgrounds.length) {
					stageIndex = 0;
				}
			}
		}
	}
}

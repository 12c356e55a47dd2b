/*
 * Holds a link to the game canvas and fields for board, grid position, target, step tables and
 * image arrays, and offers a static helper that paints an image mirrored through a short-lived
 * lcdui Sprite.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteRenderer {
	BarrelGameCanvas owner;
	GameBoard board;
	int state;
	int[] pathCosts;
	int col;
	int row;
	int targetCol;
	int targetRow;
	int index;
	int[] stepX = new int[] { 7, 7, 9, 1, 2, 9 };
	int pathDone;
	int walledIn;
	int[] stepY = new int[] { 3, 3, 2, 5, 5, 1 };
	Image[] frames;
	Image[] walkImages;
	Image[] backImages;

	public SpriteRenderer(BarrelGameCanvas owner) {
		this.owner = owner;
	}

	// Draws the image horizontally mirrored (transform 2) at the given position.
	public static void drawSprite(Graphics graphics, Image image, int x, int y, int unused1, int unused2) {
		// A new Sprite is built on every call, so no transform or position carries over between
		// draws; the last two int arguments are not read.
		Sprite sprite;
		(sprite = new Sprite(image)).setTransform(Sprite.TRANS_MIRROR);
		sprite.setPosition(x, y);
		sprite.paint(graphics);
	}
}

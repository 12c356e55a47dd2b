/*
 * Runs a turn-based board game on a staggered 10-by-6 grid with a horizontal scroll, and each
 * paint call both draws the board and advances the game by one frame. startLevel randomly places
 * one or two walkers, two to four flashing target cells and a few barrels. The player moves a
 * cursor with the direction keys and drops a barrel on an empty cell with FIRE, which sets phase
 * 1; each walker then asks a GameBoard for a path to its cheapest reachable target and takes one
 * step, animated over four move counts before phase returns to 0. cellState is the record that
 * drawing, input and path planning all read and write, so a cell's value decides how it is drawn
 * and whether it can take a barrel. A walker reaching a target ends the run, while a walker with
 * no path to any target clears the level; both cases, and quitting, hand control back to the
 * MIDlet through a BackgroundTask and the loading canvas. startLevel must run before loadImages,
 * because loadImages fills arrays that startLevel allocates.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main canvas for the barrel-placing mini game. Handles the board layout,
 * cursor input, walker logic, transitions, and all screen drawing.
 */
public final class BarrelGameCanvas extends Canvas {

    /**
     * Parent MIDlet. Its menu choice sets the walker count and its font draws the pause text. Its
     * screen, loadingTask, gameTask and display fields take the hand-off when a level ends or the
     * player quits.
     */
    private Fama midlet;

    /**
     * Unscrolled screen position of each board cell, indexed [col][row] like cellState and filled
     * by startLevel; scrollX is added to x when drawing, while y is used as is.
     */
    int[][] cellX;
    int[][] cellY;

    // Cell state values -------------------------------------
    //   0 = empty cell
    //   3 = cell with barrel
    //   4 = cell occupied by a standing walker
    //   5 = flashing target cell
    //  40 = walker moving to its next cell
    //  50 = walker reached a target cell
    int[][] cellState; // [col][row]

    /**
     * startLevel clears it, and the level-cleared hand-off sets it false again, so it is left true
     * only after the target-reached banner.
     */
    boolean gameOver;          // set when a walker reached a target and the game ends
    /**
     * Set together with the hand-off to MIDlet screen 4; nothing in this class clears it.
     */
    boolean quitting;          // player pressed '*' to leave the game
    /**
     * One SpriteRenderer per walker, rebuilt by startLevel; each holds its cell, its next cell,
     * its image sets and its planning results.
     */
    private SpriteRenderer[] walkers;
    /**
     * Parallel with targetRows; two to four entries, each a cell that startLevel marks with state
     * 5.
     */
    int[] targetCols;           // target cell columns
    private int[] targetRows;   // target cell rows

    // --- Image assets ---
    Image bgImage;
    Image barrelImage;
    /**
     * Loaded from /flash.png and drawn at the cursor cell with the flash offsets.
     */
    Image cursorImage;
    Image panelBgImage;
    Image goImage;              // banner shown when a walker reached a target
    Image levelOverImage;       // "Level Over" banner

    /**
     * Three target highlight frames, allocated by startLevel; paint picks one by frame % 3, so the
     * highlight cycles every three painted frames.
     */
    private Image[] flashImages;
    private Image[] panelImages;   // digit sprites for the HUD panel
    private Image[] scoreImages;   // digit sprites for score

    // --- Sprite drawing offsets (relative to cell position) ---
    private int barrelOffsetX = -3;
    /**
     * These offsets are added to a cell's position: barrels and flash overlays sit below the cell
     * point, and the appearing and arrival frames sit above and left of it. Standing and moving
     * walkers are drawn at the bare cell point.
     */
    private int barrelOffsetY = 30;
    private int flashOffsetX  = -4;
    private int flashOffsetY  = 43;
    private int walkerOffsetX = -9;
    private int walkerOffsetY = -23;

    // --- Board positions ---
    private int[] startCols;
    /**
     * Walker starting cells; with two walkers, startLevel orders them so walker 0 has the lower or
     * equal column.
     */
    private int[] startRows;
    /**
     * Candidate barrel cells drawn by startLevel; a pair becomes a barrel only if its cell is
     * still empty at that point.
     */
    private int[] obstacleCols;
    private int[] obstacleRows;
    /**
     * Cursor cell, kept within columns 0..9 and rows 0..5 by keyPressed; UP and DOWN change the
     * column, LEFT and RIGHT the row.
     */
    private int cursorCol;
    private int cursorRow;

    // --- Code-entry (pause) state ---
    private int codeStarted;
    /**
     * Each flag holds its own digit once that key is pressed and zero otherwise; paint compares
     * all eight to their digits, so the order of presses does not matter.
     */
    private int key2Pressed;
    private int key3Pressed;
    private int key4Pressed;
    private int key5Pressed;
    private int key6Pressed;
    private int key7Pressed;
    private int key8Pressed;
    private int key9Pressed;
    /**
     * Frames counted since '1' opened code entry; past 10 the attempt is dropped and every flag is
     * cleared.
     */
    private int codeTimer;

    // --- Gameplay state ---
    private int pendingMove;   // direction key being held
    /**
     * Starts at -60 each level, swings to -130 and back during the first 30 frames, then moves in
     * steps of 20 to keep the cursor on screen.
     */
    private int scrollX;       // horizontal scroll offset for the board
    private int spareCounter;  // cleared at level start, otherwise unused
    /**
     * Counts 0 to 3 while phase is 2, rising every second frame; a moving walker finishes its step
     * after the frame that draws it with count 3.
     */
    private int moveCounter;   // step counter of the walker move animation
    /**
     * Frames since the level ended; paint shows a banner while it counts, then hands off at 35
     * after a walker arrives or at 30 when the level is cleared.
     */
    private int endCounter;

    /**
     * One generator for the canvas's lifetime, shared by walker starts, target count and cells,
     * and barrel count and cells.
     */
    private Random random;
    /**
     * Painted frames since the level started. It drives the intro scroll, the appearing animation
     * (below 21), the input gate (above 30), and flash and idle image choice.
     */
    int frame;
    /**
     * Phase 1 is entered only by FIRE placing a barrel, phase 2 only once the last walker has
     * planned, and phase 0 again after four move counts.
     */
    private byte phase;        // 0=player turn, 1=walkers plan their step, 2=walkers moving
    /**
     * While true, paint draws only the pause bar and returns, so frame, walkers and the code timer
     * all stop; '#' or the full digit code changes it.
     */
    private boolean paused;
    // Game-state values ---------------------------------------
    //   0 = in progress
    //   1 = a walker reached a target cell
    //   2 = a walker found no path, level cleared
    private int levelState;
    /**
     * Menu choice plus one; startLevel has placement branches for one walker and for two walkers.
     */
    private int walkerCount;   // number of walkers this level
    boolean allArrived;        // target-reached animation has finished
    /**
     * Reset by startLevel. It rises once a frame for the first 20 frames and once per arrived
     * walker per frame after that; its value mod 21 picks the animation image.
     */
    int animCounter;           // global animation frame counter
    /**
     * Zero after resetGame; startLevel turns 0 into 1, and advanceLevel adds one for each cleared
     * level.
     */
    int level;
    /**
     * advanceLevel raises it by the number of the level just cleared.
     */
    int score;

    /** Creates the canvas and caches the MIDlet reference for callbacks. */
    public BarrelGameCanvas(Fama midlet) {
        this.midlet = midlet;
        // Created once, so every startLevel continues the same random sequence instead of
        // restarting it.
        this.random = new Random();
    }

    /** Loads the board, barrel, cursor, panel and banner images. */
    final void loadImages() {
        // startLevel must have run first: it allocates flashImages, panelImages and scoreImages.
        // It also replaces those arrays on every call, so images have to be reloaded after each
        // startLevel.
        bgImage = Backdrop.loadImage("/bg.png");
        barrelImage = Backdrop.loadImage("/barrel.png");
        cursorImage = Backdrop.loadImage("/flash.png");
        panelBgImage = Backdrop.loadImage("/panel/bg.png");
        // Load the flashing target frames
        for (int i = 0; i < flashImages.length; i++) {
            // Files /flash0.png to /flash2.png fill the three slots.
            flashImages[i] = Backdrop.loadImage("/flash" + i + ".png");
        }
        // Load digit frames 0-9 for the panel and score
        for (int i = 0; i < panelImages.length; i++) {
            panelImages[i] = Backdrop.loadImage("/panel/" + i + ".png");
        }
        for (int i = 0; i < scoreImages.length; i++) {
            scoreImages[i] = Backdrop.loadImage("/sc/" + i + ".png");
        }
        goImage = Backdrop.loadImage("/go.png");
        levelOverImage = Backdrop.loadImage("/levelover.png");
    }

    /** Advances the progression data and marks the next level to start. */
    final void advanceLevel() {
        this.level++;
        // Clearing phase, frame and endCounter makes the next level open in the player's turn with
        // the intro scroll and input gate timed from zero.
        this.levelState = 0;
        this.frame = 0;
        this.phase = 0;
        this.endCounter = 0;
        // level is raised first, so clearing level 1 adds 1 to the score and clearing level 3 adds
        // 3.
        this.score += this.level - 1;
        this.allArrived = false;
    }

    /** Restores the default game state before a new run begins. */
    final void resetGame() {
        // Level 0 makes the next startLevel begin at level 1.
        this.level = 0;
        this.levelState = 0;
        this.frame = 0;
        this.phase = 0;
        this.endCounter = 0;
        this.score = 0;
        this.allArrived = false;
    }

    /** Sets up a new level with random walkers, target cells and barrels. */
    final void startLevel() {
        boolean accepted = false;
        // A fresh run (level 0 after resetGame) starts at level 1; an advanced level keeps its
        // number.
        this.level = this.level == 0 ? 1 : this.level;
        this.scrollX = -60;
        this.spareCounter = 0;
        this.pendingMove = 0;
        this.animCounter = 0;
        this.gameOver = false;
        this.frame = 0;
        // Choice 0 gives one walker and choice 1 gives two.
        this.walkerCount = this.midlet.menuCanvas.choice + 1;

        this.startCols = new int[this.walkerCount];
        this.startRows = new int[this.walkerCount];
        this.walkers = new SpriteRenderer[this.walkerCount];

        // The remainder keeps the sign of nextInt(), so it is -2..2, and abs turns it into 0..2:
        // two to four targets. The barrel count below is three to five in the same way.
        this.targetCols = new int[Math.abs(this.random.nextInt() % 3) + 2];
        this.targetRows = new int[this.targetCols.length];

        this.obstacleCols = new int[Math.abs(this.random.nextInt() % 3) + 3];
        this.obstacleRows = new int[this.obstacleCols.length];
        // These arrays are created here rather than in loadImages, which is why loadImages works
        // only after this call.
        this.flashImages = new Image[3];
        // The board is 10 columns by 6 rows, and every per-cell array is indexed [col][row].
        this.cellX = new int[10][6];
        this.cellY = new int[10][6];
        this.cellState = new int[10][6];
        this.panelImages = new Image[10];
        this.scoreImages = new Image[10];

        Point[] cellList;
        accepted = false;
        // Holds the targets chosen so far, so each new pick can be checked against the earlier
        // ones.
        cellList = new Point[this.targetCols.length];
        if (this.walkerCount == 1) {
            Point startCell = this.randomCell();
            this.startCols[0] = startCell.x;
            this.startRows[0] = startCell.y;
            for (int i = 0; i < cellList.length; ++i) {
                accepted = false;
                // Redraw until the candidate is at least four steps (column difference plus row
                // difference) from the walker and differs from every earlier target; both kinds of
                // rejection leave accepted false.
                do {
                    cellList[i] = this.randomCell();
                    if (!BarrelGameCanvas.isValidSpacing(cellList[i], startCell)) continue;
                    for (int j = 0; j < i; ++j) {
                        if (!cellList[i].sameAs(cellList[j])) continue;
                        accepted = true;
                        break;
                    }
                    // With no earlier match, accepted stays false and flips to true, ending the
                    // loop; a match sets it true, it flips to false, and another cell is drawn.
                    accepted = !accepted;
                } while (!accepted);
                this.targetCols[i] = cellList[i].x;
                this.targetRows[i] = cellList[i].y;
                // Targets are marked before walkers and barrels, so the barrel pass below cannot
                // cover them.
                this.cellState[this.targetCols[i]][this.targetRows[i]] = 5;
            }
        } else if (this.walkerCount == 2) {
            Point startCell = this.randomCell();
            Point secondCell;
            // Redraw until the second start differs from the first.
            while ((secondCell = this.randomCell()).sameAs(startCell)) {}
            this.startCols[0] = startCell.x;
            this.startRows[0] = startCell.y;
            this.startCols[1] = secondCell.x;
            this.startRows[1] = secondCell.y;
            int i = 0;
            // Orders the two starts by column and swaps rows along with columns so each pair stays
            // together; startCell and secondCell keep their drawn values for the spacing checks.
            while (i < this.walkerCount) {
                int j = i;
                while (j < this.walkerCount) {
                    if (this.startCols[i] >= this.startCols[j]) {
                        int swap = this.startCols[i];
                        this.startCols[i] = this.startCols[j];
                        this.startCols[j] = swap;
                        swap = this.startRows[i];
                        this.startRows[i] = this.startRows[j];
                        this.startRows[j] = swap;
                    }
                    ++j;
                }
                ++i;
            }
            for (i = 0; i < cellList.length; ++i) {
                accepted = false;
                do {
                    cellList[i] = this.randomCell();
                    // In this branch a target must be far enough from both walkers.
                    if (!BarrelGameCanvas.isValidSpacing(cellList[i], startCell) || !BarrelGameCanvas.isValidSpacing(cellList[i], secondCell)) continue;
                    for (int j = 0; j < i; ++j) {
                        if (!cellList[i].sameAs(cellList[j])) continue;
                        accepted = true;
                        break;
                    }
                    accepted = !accepted;
                } while (!accepted);
                this.targetCols[i] = cellList[i].x;
                this.targetRows[i] = cellList[i].y;
                this.cellState[this.targetCols[i]][this.targetRows[i]] = 5;
            }
        }
        for (int i = 0; i < this.walkerCount; ++i) {
            this.walkers[i] = new SpriteRenderer(this);
            SpriteRenderer walker = this.walkers[i];
            int col = this.startCols[i];
            int row = this.startRows[i];
            walker.col = col;
            walker.row = row;
            // 21 frames: played backwards while a walker appears and forwards when it reaches a
            // target.
            this.walkers[i].frames = new Image[21];
            walker.walkImages = new Image[7];
            walker.backImages = new Image[7];
            // Even-indexed walkers take their step images from the /man and /manb files, odd ones
            // from /wman and /wmanb.
            if (i % 2 == 0) {
                for (int n = 0; n < walker.walkImages.length; ++n) {
                    walker.walkImages[n] = Backdrop.loadImage("/man" + n + ".png");
                    walker.backImages[n] = Backdrop.loadImage("/manb" + n + ".png");
                }
                // Stores into frames[n/2], so slots 0..10 receive /male/0..10 (each loaded twice);
                // the next loop fills slots 11..20 from /female.
                for (int n = 0; n < walker.frames.length; ++n) {
                    walker.frames[n / 2] = Backdrop.loadImage("/male/" + n / 2 + ".png");
                }
                for (int n = 11; n < walker.frames.length; ++n) {
                    walker.frames[n] = Backdrop.loadImage("/female/" + n + ".png");
                }
            } else {
                for (int n = 0; n < walker.walkImages.length; ++n) {
                    walker.walkImages[n] = Backdrop.loadImage("/wman" + n + ".png");
                    walker.backImages[n] = Backdrop.loadImage("/wmanb" + n + ".png");
                }
                for (int n = 0; n < walker.frames.length; ++n) {
                    walker.frames[n] = Backdrop.loadImage("/female/" + n + ".png");
                }
            }
            // One cost per target; phase 1 replaces this array each time the walker plans.
            walker.pathCosts = new int[walker.owner.targetCols.length];
            // Start cells become 4; the spacing checks above keep them off the target cells.
            this.cellState[this.startCols[i]][this.startRows[i]] = 4;
        }
        // Staggered grid: within a column each row moves 18 px right and 9 px up. Every two
        // columns shift 29 right and 14 down, and odd columns sit 23 right and 3 down from the
        // even column before them. E.g. (0,0)=(30,65), (0,1)=(48,56), (1,0)=(53,68),
        // (2,0)=(59,79).
        for (int j = 0; j < this.cellX.length; ++j) {
            for (int n = 0; n < this.cellX[0].length; ++n) {
                if (j % 2 == 0) {
                    this.cellX[j][n] = 30 + n * 18 + 29 * (j / 2);
                    this.cellY[j][n] = 65 - n * 9 + 14 * (j / 2);
                    continue;
                }
                this.cellX[j][n] = 53 + n * 18 + 29 * (j / 2);
                this.cellY[j][n] = 68 - n * 9 + 14 * (j / 2);
            }
        }
        for (int j = 0; j < this.obstacleCols.length; ++j) {
            this.obstacleCols[j] = Math.abs(this.random.nextInt() % 10);
            this.obstacleRows[j] = Math.abs(this.random.nextInt() % 6);
        }
        // The inner loop swaps the smallest remaining column into slot j, while the rows stay
        // where they were drawn, so each barrel pairs the sorted column with the j-th drawn row.
        for (int j = 0; j < this.obstacleCols.length; ++j) {
            for (int n = j; n < this.obstacleCols.length; ++n) {
                if (this.obstacleCols[j] >= this.obstacleCols[n]) {
                    int swap = this.obstacleCols[j];
                    this.obstacleCols[j] = this.obstacleCols[n];
                    this.obstacleCols[n] = swap;
                }
            }
            // Only empty cells get a barrel, so targets, walker starts and repeated picks are
            // skipped and a level can have fewer barrels than were drawn.
            if (this.cellState[this.obstacleCols[j]][this.obstacleRows[j]] != 0) continue;
            this.cellState[this.obstacleCols[j]][this.obstacleRows[j]] = 3;
        }
    }

    /** Draws the board, walkers, cursor, and animated overlays, and runs one frame of game logic. */
    public final void paint(Graphics g) {
        // Clip to the 176 by 208 area the layout is built for.
        g.setClip(0, 0, 176, 208);
        // While paused nothing below runs: frame, walkers, counters and the code timer freeze
        // until '#' toggles pause off.
        if (this.paused) {
            g.setColor(0);
            g.fillRect(5, 94, 166, 20);
            this.midlet.font.setFrame(0);
            this.midlet.font.drawString(g, "Pause", 88, 95, 17, 1);
            return;
        }
        this.midlet.menuCanvas.setMusicPlaying(Backdrop.musicOn);
        this.frame++;
        // Intro scroll: frames 1..14 move the board left by 5 each (from -60 to -130), frame 15
        // holds, and frames 16..29 move it back to -60. Input opens at frame 31.
        if (this.frame < 15) {
            this.scrollX -= 5;
        }
        if (this.frame < 30 && this.frame > 15) {
            this.scrollX += 5;
        }
        Backdrop.drawBackground(g);
        Backdrop.drawImageIfPresent(g, this.bgImage, this.scrollX, 0, 20);
        // First pass draws the target flashes and the cursor before barrels and walkers, so those
        // appear on top.
        for (int i = 0; i < this.cellX.length; ++i) {
            for (int j = 0; j < this.cellX[0].length; ++j) {
                if (this.cellState[i][j] == 5) {
                    for (int k = 0; k < (this.flashImages).length; ++k) {
                        // Only the image whose index equals frame % 3 is drawn.
                        if (this.frame % 3 != k) continue;
                        Backdrop.drawImageIfPresent(g, this.flashImages[k], this.cellX[i][j] + this.flashOffsetX + this.scrollX, this.cellY[i][j] + this.flashOffsetY, 20);
                    }
                }
                if (this.cursorCol != i || this.cursorRow != j) continue;
                Backdrop.drawImageIfPresent(g, this.cursorImage, this.cellX[i][j] + this.flashOffsetX + this.scrollX, this.cellY[i][j] + this.flashOffsetY, 20);
            }
        }
        // During the first 20 frames animCounter equals frame, which drives the appearing
        // animation below.
        if (this.frame < 21) {
            ++this.animCounter;
        }
        // Second pass, column by column and then row by row, draws barrels and walkers, so later
        // cells overlap earlier ones.
        for (int i = 0; i < this.cellX.length; ++i) {
            for (int j = 0; j < this.cellX[0].length; ++j) {
                if (this.cellState[i][j] == 3) {
                    Backdrop.drawImageIfPresent(g, this.barrelImage, this.cellX[i][j] + this.barrelOffsetX + this.scrollX, this.cellY[i][j] + this.barrelOffsetY, 20);
                }
                for (int k = 0; k < this.walkers.length; ++k) {
                    // Walkers are matched by their own col/row. State 4 draws them standing and 50
                    // as arrived; moving walkers (40) are drawn in the next pass instead.
                    if (this.walkers[k].col != i || this.walkers[k].row != j) continue;
                    if (this.cellState[i][j] == 4) {
                        if (this.frame < 21) {
                            // Appearing animation, played backwards
                            SpriteRenderer walker = this.walkers[k];
                            int drawX = this.cellX[this.walkers[k].col][this.walkers[k].row] + this.scrollX + this.walkerOffsetX;
                            int drawY = this.cellY[this.walkers[k].col][this.walkers[k].row] + this.walkerOffsetY;
                            for (int step = walker.frames.length - 1; step >= 0; --step) {
                                // Frame 1 shows frames[19] and frame 20 shows frames[0].
                                if (walker.owner.animCounter % 21 != step) continue;
                                Backdrop.drawImageIfPresent(g, walker.frames[20 - step], drawX, drawY, 20);
                            }
                            continue;
                        }
                        // After frame 20, a standing walker cycles the first three images of the
                        // set chosen by its facing.
                        SpriteRenderer walker = this.walkers[k];
                        int drawX = this.cellX[this.walkers[k].col][this.walkers[k].row] + this.scrollX;
                        int drawY = this.cellY[this.walkers[k].col][this.walkers[k].row];
                        for (int step = 0; step < 3; ++step) {
                            if (walker.index % 3 != step) continue;
                            // States 0 and 1 draw the walk or back image directly; states 2..5
                            // pass the same images to SpriteRenderer.drawSprite with argument 2.
                            switch (walker.state) {
                                case 0: {
                                    Backdrop.drawImageIfPresent(g, walker.walkImages[step], drawX, drawY, 20);
                                    continue;
                                }
                                case 1: {
                                    Backdrop.drawImageIfPresent(g, walker.backImages[step], drawX, drawY, 20);
                                    continue;
                                }
                                case 2: 
                                case 4: {
                                    SpriteRenderer.drawSprite(g, walker.backImages[step], drawX, drawY, 20, 2);
                                    continue;
                                }
                                case 3: 
                                case 5: {
                                    SpriteRenderer.drawSprite(g, walker.walkImages[step], drawX, drawY, 20, 2);
                                    continue;
                                }
                            }
                        }
                        // index advances every ten frames, so each idle image shows for ten
                        // frames.
                        if (walker.owner.frame % 10 == 0) {
                            ++walker.index;
                        }
                        continue;
                    }
                    // Arrived walkers set levelState to 1 again on every frame.
                    if (this.cellState[i][j] != 50) continue;
                    // After the intro animCounter is 20, so the first arrived frame shows
                    // frames[0] (21 mod 21), and drawing stops after the frame that shows
                    // frames[20].
                    ++this.animCounter;
                    if (!this.allArrived) {
                        SpriteRenderer walker = this.walkers[k];
                        int drawX = this.cellX[this.walkers[k].col][this.walkers[k].row] + this.scrollX + this.walkerOffsetX;
                        int drawY = this.cellY[this.walkers[k].col][this.walkers[k].row] + this.walkerOffsetY;
                        for (int step = 0; step < walker.frames.length; ++step) {
                            if (walker.owner.animCounter % 21 == step) {
                                Backdrop.drawImageIfPresent(g, walker.frames[step], drawX, drawY, 20);
                            }
                            // The test depends only on animCounter, so allArrived is set on the
                            // frame that draws frames[20].
                            if (walker.owner.animCounter % 21 != 20) continue;
                            walker.owner.allArrived = true;
                        }
                    }
                    this.levelState = 1;
                }
            }
        }
        for (int k = 0; k < this.walkers.length; ++k) {
            if (this.cellState[this.walkers[k].col][this.walkers[k].row] != 40) continue;
            SpriteRenderer walker = this.walkers[k];
            // A local copy: incrementing it below leaves moveCounter alone, which only phase 2
            // advances.
            int moveStep = this.moveCounter;
            int offsetX = this.scrollX;
            int offsetY = 0;
            walker.owner.cellState[walker.col][walker.row] = 40;
            // Pick the facing from the direction of the next cell
            if (walker.col == walker.targetCol && walker.row > walker.targetRow) {
                walker.state = 0;
            } else if (walker.col == walker.targetCol && walker.row < walker.targetRow) {
                walker.state = 1;
            } else if (walker.col % 2 == 0) {
                if (walker.col < walker.targetCol && walker.row == walker.targetRow) {
                    walker.state = 5;
                } else if (walker.col > walker.targetCol && walker.row == walker.targetRow) {
                    walker.state = 4;
                } else if (walker.col > walker.targetCol && walker.row > walker.targetRow) {
                    walker.state = 2;
                } else if (walker.col < walker.targetCol && walker.row > walker.targetRow) {
                    walker.state = 3;
                }
            } else if (walker.col % 2 != 0) {
                if (walker.col < walker.targetCol && walker.row == walker.targetRow) {
                    walker.state = 3;
                } else if (walker.col > walker.targetCol && walker.row == walker.targetRow) {
                    walker.state = 2;
                } else if (walker.col > walker.targetCol && walker.row < walker.targetRow) {
                    walker.state = 4;
                } else if (walker.col < walker.targetCol && walker.row < walker.targetRow) {
                    walker.state = 5;
                }
            }
            // Each facing draws image 3 + moveStep of its set, shifted from the start cell by
            // moveStep times that facing's stepX/stepY entry. The sign pattern of each case sets
            // the direction of travel, and cases 2..5 go through drawSprite like the standing
            // images.
            switch (walker.state) {
                case 0: {
                    for (int step = 3; step < walker.walkImages.length; ++step) {
                        if (moveStep % 4 != step - 3) continue;
                        Backdrop.drawImageIfPresent(g, walker.walkImages[step], walker.owner.cellX[walker.col][walker.row] - walker.stepX[0] * (step - 3) + offsetX, walker.owner.cellY[walker.col][walker.row] + walker.stepY[0] * (step - 3) + offsetY, 20);
                    }
                    break;
                }
                case 1: {
                    for (int step = 3; step < walker.walkImages.length; ++step) {
                        if (moveStep % 4 != step - 3) continue;
                        Backdrop.drawImageIfPresent(g, walker.backImages[step], walker.owner.cellX[walker.col][walker.row] + walker.stepX[1] * (step - 3) + offsetX, walker.owner.cellY[walker.col][walker.row] - walker.stepY[1] * (step - 3) + offsetY, 20);
                    }
                    break;
                }
                case 2: {
                    for (int step = 3; step < walker.walkImages.length; ++step) {
                        if (moveStep % 4 != step - 3) continue;
                        SpriteRenderer.drawSprite(g, walker.backImages[step], walker.owner.cellX[walker.col][walker.row] - walker.stepX[2] * (step - 3) + offsetX, walker.owner.cellY[walker.col][walker.row] - walker.stepY[2] * (step - 3) + offsetY, 20, 2);
                    }
                    break;
                }
                case 3: {
                    for (int step = 3; step < walker.walkImages.length; ++step) {
                        if (moveStep % 4 != step - 3) continue;
                        SpriteRenderer.drawSprite(g, walker.walkImages[step], walker.owner.cellX[walker.col][walker.row] + walker.stepX[3] * (step - 3) + offsetX, walker.owner.cellY[walker.col][walker.row] + walker.stepY[3] * (step - 3) + offsetY, 20, 2);
                    }
                    break;
                }
                case 4: {
                    for (int step = 3; step < walker.walkImages.length; ++step) {
                        if (moveStep % 4 != step - 3) continue;
                        SpriteRenderer.drawSprite(g, walker.backImages[step], walker.owner.cellX[walker.col][walker.row] - walker.stepX[4] * (step - 3) + offsetX, walker.owner.cellY[walker.col][walker.row] - walker.stepY[4] * (step - 3) + offsetY, 20, 2);
                    }
                    break;
                }
                case 5: {
                    for (int step = 3; step < walker.walkImages.length; ++step) {
                        if (moveStep % 4 != step - 3) continue;
                        SpriteRenderer.drawSprite(g, walker.walkImages[step], walker.owner.cellX[walker.col][walker.row] + walker.stepX[5] * (step - 3) + offsetX, walker.owner.cellY[walker.col][walker.row] + walker.stepY[5] * (step - 3) + offsetY, 20, 2);
                    }
                    break;
                }
            }
            // Counts 0..3 are drawn; after the frame that draws count 3, the walker takes its new
            // cell.
            if (++moveStep >= 4) {
                finishMove(walker);
            }
        }
        // A walker left walled in by phase 1 clears the level.
        for (int k = 0; k < this.walkers.length; ++k) {
            if (this.walkers[k].walledIn != 1) continue;
            this.levelState = 2;
        }
        // A reached target shows nothing for endCounter 1..9 and the banner for 10..34. The ==
        // test makes the hand-off at 35 run once, even though endCounter keeps rising.
        if (this.levelState == 1) {
            ++this.endCounter;
            if (this.endCounter >= 10) {
                if (this.endCounter < 35) {
                    Backdrop.drawImageIfPresent(g, this.goImage, 88, 104, 3);
                } else if (this.endCounter == 35) {
                    this.gameOver = true;
                    // Hands control to MIDlet screen 41 through a new BackgroundTask with argument
                    // 4 and shows the loading canvas.
                    this.midlet.screen = 41;
                    this.midlet.loadingTask = new BackgroundTask(this.midlet, 4);
                    this.midlet.loadingTask.start();
                    this.midlet.gameTask.phase = 2;
                    this.midlet.display.setCurrent(this.midlet.loadingCanvas);
                }
            }
        } else if (this.levelState == 2) {
            ++this.endCounter;
            if (this.endCounter < 30) {
                Backdrop.drawImageIfPresent(g, this.levelOverImage, 88, 104, 3);
            } else if (this.endCounter == 30) {
                this.advanceLevel();
                this.gameOver = false;
                this.midlet.screen = 41;
                this.midlet.loadingTask = new BackgroundTask(this.midlet, 4);
                this.midlet.loadingTask.start();
                this.midlet.gameTask.phase = 2;
                this.midlet.display.setCurrent(this.midlet.loadingCanvas);
            }
        }
        // In the player's turn, clearing pathDone readies every walker to plan once FIRE sets
        // phase 1.
        if (this.phase == 0) {
            for (int k = 0; k < this.walkers.length; ++k) {
                this.walkers[k].pathDone = 0;
            }
        } else if (this.phase == 1) {
            // Each walker plans a path to its cheapest target; the last filled path entry is its next cell
            for (int k = 0; k < this.walkers.length; ++k) {
                // pathDone keeps a walker from planning twice before phase returns to 0.
                if (this.walkers[k].pathDone == 0) {
                    SpriteRenderer walker = this.walkers[k];
                    int[][] cells = this.cellState;
                    int startCol = this.walkers[k].col;
                    int startRow = this.walkers[k].row;
                    // A fresh GameBoard for every plan. Only barrels (state 3) become blocked grid
                    // cells (1), so targets and other walkers' cells stay passable.
                    walker.board = new GameBoard();
                    walker.pathCosts = new int[targetCols.length];
                    int minCost = 10000;
                    int x = 0;
                    while (x < cells.length) {
                        for (int y = 0; y < cells[0].length; ++y) {
                            if (cells[x][y] == 3) {
                                walker.board.grid[x][y] = 1;
                                continue;
                            }
                            walker.board.grid[x][y] = 0;
                        }
                        ++x;
                    }
                    GameBoard gameBoard = walker.board;
                    gameBoard.startX = startCol;
                    gameBoard.startY = startRow;
                    int target = 0;
                    // Each target's cost is the path length findPath leaves in board.path, and a
                    // length of 0 counts as unreachable. minCost ends as the smallest nonzero
                    // cost, e.g. 3 for costs [5,0,3], and becomes 0 when every cost is 0.
                    while (target < targetCols.length) {
                        gameBoard.targetX = targetCols[target];
                        gameBoard.targetY = targetRows[target];
                        walker.board.findPath();
                        walker.pathCosts[target] = gameBoard.path.pathLength;
                        if (walker.pathCosts[target] != 0 && walker.pathCosts[target] < minCost) {
                            minCost = walker.pathCosts[target];
                        }
                        ++target;
                    }
                    if (minCost == 10000) {
                        minCost = 0;
                    }
                    target = 0;
                    // Acts on the first target whose cost equals minCost. If nonzero, findPath
                    // runs again toward it, and resetting minCost to 10000 afterwards keeps a
                    // later target with the same cost from acting. If minCost is 0, every target
                    // matches and marks the walker walled in.
                    while (target < targetCols.length) {
                        if (minCost == walker.pathCosts[target]) {
                            if (minCost != 0) {
                                gameBoard.targetX = targetCols[target];
                                gameBoard.targetY = targetRows[target];
                                walker.board.findPath();
                                int next = 0;
                                // Scans from the end for the last entry not at (0,0); its x and
                                // then its y become the next cell, and entries with both
                                // coordinates zero count as unfilled.
                                for (int s = gameBoard.path.pathX.length - 1; s >= 0; --s) {
                                    if (gameBoard.path.pathX[s] == 0 && gameBoard.path.pathY[s] == 0) continue;
                                    next = gameBoard.path.pathX[s];
                                    break;
                                }
                                walker.targetCol = next;
                                next = 0;
                                for (int s = gameBoard.path.pathY.length - 1; s >= 0; --s) {
                                    if (gameBoard.path.pathY[s] == 0 && gameBoard.path.pathX[s] == 0) continue;
                                    next = gameBoard.path.pathY[s];
                                    break;
                                }
                                walker.targetRow = next;
                                for (int s = 0; s < gameBoard.path.pathX.length; ++s) {
                                    gameBoard.path.pathX[s] = 0;
                                    gameBoard.path.pathY[s] = 0;
                                }
                                walker.pathDone = 1;
                                // Marks the walker's current cell as moving; the move pass
                                // animates it and finishMove frees it.
                                walker.owner.cellState[walker.col][walker.row] = 40;
                                minCost = 10000;
                            } else {
                                walker.walledIn = 1;
                            }
                        }
                        ++target;
                    }
                }
                // Phase moves to 2 once the last walker in the array has planned; walkers earlier
                // in the array have already planned during this same frame.
                if (this.walkers[this.walkers.length - 1].pathDone != 1) continue;
                this.phase = 2;
            }
        } else if (this.phase == 2) {
            // moveCounter rises every second frame, so a step takes about eight frames; at 4 it
            // wraps to 0 and the player's turn resumes.
            if (this.frame % 2 == 0) {
                ++this.moveCounter;
                if (this.moveCounter >= 4) {
                    this.phase = 0;
                    this.moveCounter = 0;
                }
            }
        }
        // The HUD is drawn last so it covers the board; level and score both use the panel digit
        // images.
        Backdrop.drawImageIfPresent(g, this.panelBgImage, 0, 0, 20);
        Backdrop.drawDigits(g, this.panelImages, 55, 0, 20, 14, this.level, 2);
        Backdrop.drawDigits(g, this.panelImages, 130, 0, 20, 14, this.score, 3);
        // Keys 1..9 entered within a short time pause the game
        if (this.codeStarted == 1) {
            ++this.codeTimer;
            if (this.codeTimer > 10) {
                this.codeStarted = 0;
                this.key2Pressed = 0;
                this.key3Pressed = 0;
                this.key4Pressed = 0;
                this.key5Pressed = 0;
                this.key6Pressed = 0;
                this.key7Pressed = 0;
                this.key8Pressed = 0;
                this.key9Pressed = 0;
                this.codeTimer = 0;
            } else if (this.key2Pressed == 2 && this.key3Pressed == 3 && this.key4Pressed == 4 && this.key5Pressed == 5 && this.key6Pressed == 6 && this.key7Pressed == 7 && this.key8Pressed == 8 && this.key9Pressed == 9) {
                this.paused = true;
                this.codeStarted = 0;
                this.key2Pressed = 0;
                this.key3Pressed = 0;
                this.key4Pressed = 0;
                this.key5Pressed = 0;
                this.key6Pressed = 0;
                this.key7Pressed = 0;
                this.key8Pressed = 0;
                this.key9Pressed = 0;
                this.codeTimer = 0;
            }
        }
        // While a direction key is held, each frame scrolls by 20 to bring the cursor's screen x
        // into 21..160. E.g. column 9 row 5 (x 259) with scrollX -60 sits at 199, so two frames
        // bring scrollX to -100 and the cursor to 159. FIRE's value 5 has no case and never
        // scrolls.
        switch (this.pendingMove) {
            case 1: {
                if (this.scrollX + this.cellX[this.cursorCol][this.cursorRow] > 20) {
                    if (this.scrollX + this.cellX[this.cursorCol][this.cursorRow] <= 160) break;
                    this.scrollX -= 20;
                    break;
                }
                this.scrollX += 20;
                break;
            }
            case 2: {
                if (this.scrollX + this.cellX[this.cursorCol][this.cursorRow] > 20) {
                    if (this.scrollX + this.cellX[this.cursorCol][this.cursorRow] <= 160) break;
                    this.scrollX -= 20;
                    break;
                }
                this.scrollX += 20;
                break;
            }
            case 3: {
                if (this.scrollX + this.cellX[this.cursorCol][this.cursorRow] > 20) {
                    if (this.scrollX + this.cellX[this.cursorCol][this.cursorRow] <= 160) break;
                    this.scrollX -= 20;
                    break;
                }
                this.scrollX += 20;
                break;
            }
            case 4: {
                if (this.scrollX + this.cellX[this.cursorCol][this.cursorRow] > 20) {
                    if (this.scrollX + this.cellX[this.cursorCol][this.cursorRow] <= 160) break;
                    this.scrollX -= 20;
                    break;
                }
                this.scrollX += 20;
                break;
            }
        }
    }

    /** Completes a walker's step: it leaves its cell and occupies the next one. */
    private void finishMove(SpriteRenderer walker) {
        // The cell being left goes back to 0. Entering a flashing target gives 50, which the draw
        // pass turns into the end of the run; any other cell becomes 4.
        walker.owner.cellState[walker.col][walker.row] = 0;
        walker.col = walker.targetCol;
        walker.row = walker.targetRow;
        if (walker.owner.cellState[walker.col][walker.row] == 5) {
            walker.owner.cellState[walker.col][walker.row] = 50;
        } else {
            walker.owner.cellState[walker.col][walker.row] = 4;
        }
    }

    /** Handles directional keys, barrel placement, quit and pause input, and the pause key sequence. */
    public final void keyPressed(int keyCode) {
        // Digit keys are consumed here and return early, so they never reach the game-action
        // switch; only keys whose game action is a direction or FIRE move the cursor or place
        // barrels.
        switch (keyCode) {
            case KEY_NUM1: {
                // '1' opens the code window that paint times; '0' is ignored.
                this.codeStarted = 1;
                return;
            }
            case KEY_NUM0: {
                return;
            }
            case KEY_NUM2: {
                this.key2Pressed = 2;
                return;
            }
            case KEY_NUM3: {
                this.key3Pressed = 3;
                return;
            }
            case KEY_NUM4: {
                this.key4Pressed = 4;
                return;
            }
            case KEY_NUM5: {
                this.key5Pressed = 5;
                return;
            }
            case KEY_NUM6: {
                this.key6Pressed = 6;
                return;
            }
            case KEY_NUM7: {
                this.key7Pressed = 7;
                return;
            }
            case KEY_NUM8: {
                this.key8Pressed = 8;
                return;
            }
            case KEY_NUM9: {
                this.key9Pressed = 9;
                return;
            }
        }
        // Every cursor and barrel action needs phase 0, frame past 30 (intro finished) and
        // levelState 0.
        switch (this.getGameAction(keyCode)) {
            case UP: {
                if (this.phase == 0 && this.frame > 30 && this.levelState == 0) {
                    this.pendingMove = 1;
                    // The post-decrement compares the old value: from column 0 the column drops to
                    // -1 and is reset to 0.
                    if (this.cursorCol-- <= 0) {
                        this.cursorCol = 0;
                    }
                }
                break;
            }
            case DOWN: {
                if (this.phase == 0 && this.frame > 30 && this.levelState == 0) {
                    this.pendingMove = 2;
                    // From column 9 it rises to 10 and is reset to 9.
                    if (this.cursorCol++ >= 9) {
                        this.cursorCol = 9;
                    }
                }
                break;
            }
            case LEFT: {
                if (this.phase == 0 && this.frame > 30 && this.levelState == 0) {
                    this.pendingMove = 4;
                    // Rows are clamped the same way, to 0 here and to 5 below.
                    if (this.cursorRow-- <= 0) {
                        this.cursorRow = 0;
                    }
                }
                break;
            }
            case RIGHT: {
                if (this.phase == 0 && this.frame > 30 && this.levelState == 0) {
                    if (this.cursorRow++ >= 5) {
                        this.cursorRow = 5;
                    }
                    this.pendingMove = 3;
                }
                break;
            }
            // A barrel goes only on an empty cell. Targets, walkers and barrels refuse it, and the
            // turn does not pass. Placing one sets phase 1, which gives every walker one step.
            case FIRE: {
                if (this.phase == 0 && this.frame > 30 && this.levelState == 0) {
                    this.pendingMove = 5;
                    if (this.cellState[this.cursorCol][this.cursorRow] == 0) {
                        this.cellState[this.cursorCol][this.cursorRow] = 3;
                        this.phase = 1;
                    }
                }
                break;
            }
        }
        // Quitting works regardless of phase or level state and hands off to MIDlet screen 4.
        if (keyCode == KEY_STAR) {
            this.quitting = true;
            this.midlet.screen = 4;
            this.midlet.loadingTask = new BackgroundTask(this.midlet, 4);
            this.midlet.loadingTask.start();
            this.midlet.gameTask.phase = 2;
            this.midlet.display.setCurrent(this.midlet.loadingCanvas);
            return;
        }
        // '#' toggles pause; keyPressed itself is not gated by pause, so this also unpauses.
        if (keyCode == KEY_POUND) {
            this.paused = !this.paused;
        }
    }

    /** Stops the current directional movement when a movement key is released. */
    public final void keyReleased(int keyCode) {
        // Releasing a key whose game action is UP, DOWN, LEFT or RIGHT clears pendingMove and ends
        // the per-frame scroll; FIRE leaves its value 5, which paint ignores.
        switch (this.getGameAction(keyCode)) {
            case KEY_NUM2:
            case KEY_NUM4:
            case KEY_NUM6:
            case KEY_NUM8:
            case LEFT:
            case RIGHT:
            case UP:
            case DOWN: {
                this.pendingMove = 0;
                break;
            }
        }
    }

    /** Returns true when two cells are not identical and not too close together. */
    private static boolean isValidSpacing(Point p1, Point p2) {
        // Spacing is the column difference plus the row difference and must be at least 4. E.g.
        // (2,3) against (4,4) gives 2+1=3 and fails, while against (5,4) it gives 4 and passes.
        if (p1.sameAs(p2)) {
            return false;
        }
        int dx = p1.x - p2.x;
        if (dx < 0) {
            dx = -dx;
        }
        int dy = p1.y - p2.y;
        if (dy < 0) {
            dy = -dy;
        }
        if (dx + dy <= 3) {
            return false;
        }
        return true;
    }

    /** Generates a random cell coordinate on the 10x6 board. */
    private Point randomCell() {
        // The remainder keeps the sign of nextInt(), giving -9..9, and abs maps it to 0..9 (0..5
        // for rows). Taking abs after % keeps Integer.MIN_VALUE from ever reaching Math.abs.
        Point point = new Point(this);
        point.x = Math.abs(this.random.nextInt() % 10);
        point.y = Math.abs(this.random.nextInt() % 6);
        return point;
    }
}

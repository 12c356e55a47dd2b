/*
 * Runs the menu side of the game on a 176×208 canvas, where the static screen code decides what
 * paint draws and how keys act. setScreen first clears the layout fields of the screen being left,
 * then picks the next code and fills the labels, positions and item strings that paint reads.
 * keyPressed turns directions into index or volume changes, and turns fire or soft keys into
 * setScreen calls, direct code changes, or a hand-off to the loading canvas through a new
 * BackgroundTask. Some codes are never drawn: paint turns -3, 32, 30 and 31 into other codes, and
 * 10, 16 and 33 leave the menu. Intro music comes from one MIDI Player that the constructor
 * creates and setMusicPlaying starts or stops.
 */
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MenuCanvas extends Canvas {

    // Reference to midlet
    private Fama midlet;
    
    // Current Screen
    static int screen = 0;
    
    static int mode;
    
    /**
     * Width in pixels of the black fill drawn over the red bar on screen 0, so it runs from 0 up
     * to progressMax; this class only ever resets it to 0.
     */
    int progress = 0;
    
    // Current selected Index
    private int selectedIndex = 0;

    // Position and size of the score table
    private int listX;
    
    /**
     * Top of the table's header row; the shaded data rows start one rowHeight below it.
     */
    private int listY;
    
    /**
     * Height of each table row; screens 13 and 20 both use 20, so the header plus five rows span
     * 120 px.
     */
    private int rowHeight;
    
    /**
     * Screen 13 draws its column divider at a third of this width and centres its two text columns
     * at a sixth and at two thirds of it.
     */
    private int listWidth;
    
    // Text list scrolling offset
    private int scrollOffset;
    
    /**
     * Highlighted row on screen 21; up and down wrap it within items.length, separately from
     * selectedIndex.
     */
    private int optionIndex;
    
    /**
     * 0 or 1, choosing whether screen 200 draws its indicator at x 3 or x 93; any other value
     * draws no indicator.
     */
    int choice;
    
    /**
     * When not null, screen 20 draws it upper-cased above the rows; when null, the rows are drawn
     * with no title.
     */
    String heading;
    
    /**
     * The constructor loads the logo, sound and intro images and paint case -3 nulls them
     * together; loadImages fills the remaining image fields.
     */
    private Image logoImage;
    private Image soundImage;
    private Image introImage;
    private Image buttonImage;
    private Image buttonSelectedImage;
    private Image buttonFocusImage;
    private Image volumeOffImage;
    private Image volumeOnImage;
    /**
     * Ten digit images, with index i loaded from /sc/i.png, handed to Backdrop.drawDigits on
     * screen 41.
     */
    private Image[] scoreNumberImages;
    /**
     * Three images drawn on screen 41, stacked 40 px apart from y 30.
     */
    private Image[] headerImages;
    private Image titleImage;
    private Image selectIndicatorImage;
    private Image selectBarImage;
    /**
     * Stays null if the constructor could not create it; setMusicPlaying's catch then absorbs the
     * resulting exceptions.
     */
    Player player;

    // Button title
    private String[] items = null;
    
    // First column of the score table
    String[] rankNames;
    
    /**
     * Second table column, parallel to rankNames; entry 0 is the header and entries 1 to 5 are the
     * stored scores as text.
     */
    private String[] rankScores;
    
    /**
     * Full bar width, 100 on screen 0, which centres the bar at barX = (176 - 100) / 2 = 38.
     */
    int progressMax;
    
    /**
     * barHeight, barX and barY place the loading bar; screen 0 sets them to 8, 38 and 188 and
     * leaving that screen zeroes them.
     */
    private int barHeight;
    
    private int barX;
    
    private int barY;
    
    /**
     * leftLabelX and rightLabelX are the x positions for the soft-key labels, which all screens
     * draw at y 193.
     */
    private int leftLabelX;
    
    private int rightLabelX;
    
    /**
     * menuX, menuY and menuLineHeight place the item list: item i is drawn at (menuX, menuY + i ×
     * menuLineHeight).
     */
    private int menuX;
    
    private int menuY;
    
    // The gap between every line of PushButton
    private int menuLineHeight;
    
    /**
     * Y of headerText on screens 11, 13, 14, 15, 20 and 40.
     */
    private int headerY;
    
    /**
     * Added to a row's top minus 4 when placing text in it; with 5, the text sits 1 px below the
     * row's top edge.
     */
    private int listTextOffset;
    
    /**
     * Soft-key label texts; leaving a screen sets them back to null or to screen-specific values.
     */
    private String leftLabel;
    
    private String rightLabel;
    
    private String headerText;
    
    /**
     * Taken from the player; its level is set to 20 × settings.volume, so the volume steps 0 to 5
     * give levels 0 to 100.
     */
    private VolumeControl volumeControl;
    
    /**
     * Rebuilt with three entries each time paint reaches an exit code.
     */
    static Hashtable configHashTable;

    /**
     * The constructor loads the splash images and menu art, enters screen 0, then builds the MIDI
     * player. Because screen is static, it is forced back to 0 first, so setScreen's clearing step
     * treats the previous screen as the loading screen.
     */
    public MenuCanvas(Fama main) {
        midlet = main;
    	screen = 0;
        progress = 0;
        selectedIndex = 0;
        items = null;
        soundImage = Backdrop.loadImage("/soundImg.png");
        logoImage = Backdrop.loadImage("/fuguLogo.png");
        introImage = Backdrop.loadImage("/intro.png");
        
        loadImages();
        // Since screen is 0 and not 3 or 100, this lands on 0 and sets up the 100 × 8 bar at (38,
        // 188).
        setScreen(0);
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/intro.mid"), "audio/midi");
            // prefetch already realizes the player, so the realize call after it returns at once.
            player.prefetch();
            player.realize();
            // May yield null; setLevel on a null control then throws, and setMusicPlaying swallows
            // that.
            volumeControl = (VolumeControl) player.getControl("VolumeControl");
        } catch (IOException ex) {
        	// Either failure leaves player, and possibly volumeControl, null; the menu still
        	// works, only without music.
        	System.out.println(ex+"");
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dispatches on the static screen code. Some codes draw a full screen, and others only rewrite
     * the code or switch the display, so the next paint shows their result.
     */
    public final void paint(Graphics g) {
        // Resets the clip to the full screen each time, because case 3 narrows it for the volume
        // gauge.
        g.setClip(0, 0, 176, 208);
        switch (screen) {
            // Leaving the intro drops the three splash images, then falls into case 32 to build
            // the main menu.
            case -3:
                soundImage = null;
                logoImage = null;
                introImage = null;
                // falls through to build the main menu
            case 32:
                // screen is -3 or 32 here, not 3 or 100, so setScreen's redirect does not apply
                // and the main menu is built; this pass draws nothing.
                setScreen(3);
                selectedIndex = 0;
                break;
           
            // Loading screen: the logo is centred at (88, 104), the middle of the screen, with the
            // red full-length bar below it.
            case 0:
                g.setColor(0xffffff);
                g.fillRect(0, 0, 176, 208);
                Backdrop.drawImageIfPresent(g, logoImage, 88, 104, (Graphics.HCENTER| Graphics.VCENTER));
                g.setColor(0xff0000);
                g.fillRect(barX, barY, progressMax, barHeight);
                g.setColor(0x00000);
                // Drawn after the red bar, so progress 50 of 100 covers the left half in black.
                g.fillRect(barX, barY, progress, barHeight);
                return;
            // Asks whether to play sound; * answers yes and # answers no in keyPressed, and both
            // lead to screen 2.
            case 1:
                g.setColor(0xffffff);
                g.fillRect(0, 0, 176, 208);
                Backdrop.drawImageIfPresent(g, soundImage, 88, 104, (Graphics.HCENTER| Graphics.VCENTER));
                g.setColor(0x00000000);
                // Black 20-px strip along the bottom (y 188 to 208), behind the labels drawn at y
                // 193.
                g.fillRect(0, 188, 176, 20);
                midlet.font.setFrame(0);
                midlet.font.drawString(g, rightLabel, rightLabelX, 193, Graphics.TOP | Graphics.HCENTER, 1);
                midlet.font.drawString(g, leftLabel, leftLabelX, 193, Graphics.TOP | Graphics.HCENTER, 1);
                return;
            // Intro screen; music starts or stays off according to the answer given on screen 1.
            case 2:
                setMusicPlaying(Backdrop.musicOn);
                if (null != introImage) {
                    Backdrop.drawImageIfPresent(g, introImage, 88, 104, (Graphics.HCENTER| Graphics.VCENTER));
                } else {
                    // Once the intro image has been released, the next paint goes through -3 to
                    // the main menu.
                    screen = -3;
                    selectedIndex = 0;
                }
                return;
            // Main menu. setMusicPlaying is called on every paint, so volume changes made with
            // left and right take effect on the next repaint.
            case 3:
                setMusicPlaying(Backdrop.musicOn);
                Backdrop.drawBackground(g);
                Backdrop.update(0);
                drawSelectableList(g, menuX, menuY, menuLineHeight, selectedIndex, Graphics.TOP | Graphics.LEFT);
                Backdrop.drawImageIfPresent(g, titleImage, 88, 20, Graphics.HCENTER | Graphics.TOP);
                if (Backdrop.musicOn) {
                    // The gauge sits to the right of item 2 (the Sound entry): with menuY 70 and
                    // lineHeight 17 its top is 70 + 34 - 4 = 100.
                    Backdrop.drawImageIfPresent(g, volumeOffImage, (menuX + 99), ((menuY + menuLineHeight * 2) - 4), Graphics.TOP | Graphics.LEFT);
                    // Clip the filled volume bar to the current level
                    g.setClip((menuX + 108), ((menuY + menuLineHeight * 2) + 1 - 4), 5 * midlet.settings.volume, 15);
                    // Only the first 5 × volume pixels of this image show: volume 3 shows 15 px, 0
                    // shows none, 5 shows 25 px.
                    Backdrop.drawImageIfPresent(g, volumeOnImage, (menuX + 108), ((menuY + menuLineHeight * 2) + 1 - 4), Graphics.TOP | Graphics.LEFT);
                    // Restores the full clip for later drawing.
                    g.setClip(0, 0, 176, 208);
                }
                return;
            // Four-entry menu of Continue Game, New Game, Main menu and Exit; fire maps the
            // highlight to codes 30 to 33.
            case 4:
                Backdrop.drawBackground(g);
                Backdrop.update(0);                
                drawSelectableList(g, menuX, menuY, menuLineHeight, selectedIndex, Graphics.TOP | Graphics.LEFT);
                return;
            // Never draws; it sets Fama.state, stops the music, starts a loading task and shows
            // the loading canvas. Only the task code differs: 23 while gameCanvas.quitting is set,
            // 22 otherwise.
            case 10:
                Fama.state = 2;
                if (midlet.gameCanvas.quitting == true) {
                    setMusicPlaying(false);
                    midlet.loadingTask = new BackgroundTask(midlet, 23);
                    midlet.loadingTask.start();
                    midlet.gameTask.phase = 2;
                    midlet.display.setCurrent(midlet.loadingCanvas);
                    return;
                }
                setMusicPlaying(false);
                midlet.loadingTask = new BackgroundTask(midlet, 22);
                midlet.loadingTask.start();
                midlet.gameTask.phase = 2;
                midlet.display.setCurrent(midlet.loadingCanvas);
                return;
            // Plain text pages with one label; the anchor value 17 used in this class equals TOP |
            // HCENTER.
            case 11:
            case 15:
                Backdrop.drawBackground(g);
                Backdrop.update(0);
                midlet.font.setFrame(0);
                midlet.font.drawString(g, headerText, 68, headerY, 17, 1);
                drawTextList(g, menuX, menuY, menuLineHeight, Graphics.TOP | Graphics.LEFT);
                midlet.font.drawString(g, rightLabel, rightLabelX, 193, Graphics.TOP | Graphics.LEFT, 1);
                return;
            case 13:
            case 20:
                Backdrop.drawBackground(g);
                Backdrop.update(0);
                midlet.font.setFrame(0);
                midlet.font.drawString(g, headerText, 88, headerY, Graphics.TOP | Graphics.HCENTER, 1);
                // Background highlighting of list
                
                for (int i=0; i<=4; i++) {
                	// Shades rows 1 to 5, skipping the header row. With listY 40 and rowHeight 20
                	// they sit at y 60, 80, 100, 120 and 140, with odd rows lighter (62) and even
                	// rows darker (42).
                	if(i%2==1)
                		g.setColor(62, 62, 62);
                	else
                		g.setColor(42, 42, 42);
                	g.fillRect(listX, listY+rowHeight*i + rowHeight, listWidth, rowHeight);
                }
                switch (screen) {
	                case 13:
	                    g.setColor(0xffffff);
	                    // Header row in white, over which the frame-1 header text is drawn.
	                    g.fillRect(listX, listY, listWidth, rowHeight);
	                    
	                    g.setColor(0x0);
	                    // 2-px divider across all six rows; with listX 18 and listWidth 137 it
	                    // stands at x 18 + 45 = 63 and is 120 px tall.
	                    g.fillRect(listX + listWidth / 3, listY , 2, rowHeight * 6);
	                    // Draw ranks and scores
	                    for (int i = 0; i < rankNames.length; i++) {
	                        // Frame 1 for the header row and frame 0 for the rank rows.
	                        if (i == 0) 
	                        	midlet.font.setFrame(1);
	                        else
	                        	midlet.font.setFrame(0);
	                        // Columns are centred at x 18 + 22 = 40 and 18 + 90 = 108; row 1's
	                        // text top is 40 + 20 + 5 - 4 = 61.
	                        midlet.font.drawString(g, rankNames[i], listX + listWidth / 6, listY + i * rowHeight + listTextOffset - 4, 17, 1);
	                        midlet.font.drawString(g, rankScores[i], listX + (listWidth / 3) * 2, listY + i * rowHeight + listTextOffset - 4, 17, 1);
	                    }
	                    break;
	                case 20:
	                    // Screen 20 draws the five entries rankNames[scrollOffset] to
	                    // rankNames[scrollOffset + 4], so rankNames must hold at least five
	                    // strings; setScreen(20) does not set it.
	                    if (heading != null) {
	                    	midlet.font.setFrame(1);
	                        midlet.font.drawString(g, heading.toUpperCase(), 88, listY + 5, 17, 1);
	                        midlet.font.setFrame(0);
	                        for (int i = 0; i < 5; i++) {
	                            midlet.font.drawString(g, rankNames[i + scrollOffset], 88, listY + i * rowHeight + rowHeight + listTextOffset - 4, 17, 1);
	                        }
	                    } else {
	                    	midlet.font.setFrame(0);
	                        for (int i = 0; i < 5; i++) {
	                            midlet.font.drawString(g, rankNames[i + scrollOffset], 88, listY + i * rowHeight + rowHeight + listTextOffset - 4, 17, 1);
	                        }
	                    }
	                    midlet.font.setFrame(0);
	                    // { is drawn when rows are hidden above; } is drawn when rows are hidden
	                    // below, that is, while scrollOffset < length - 5.
	                    if (scrollOffset > 0) {
	                        midlet.font.drawString(g, "{", 88, listY + 150, 17, 1);
	                    }
	                    if (scrollOffset < rankNames.length - 5) {
	                        midlet.font.drawString(g, "}", 88, listY + 150, 17, 1);
	                    }
	                    break;
	                default:
	                    break;
                }
                // Right label for both table screens, drawn after the switch.
                midlet.font.drawString(g, rightLabel, rightLabelX, 193, Graphics.TOP | Graphics.LEFT, 1);
                return;
            // Text pages with both soft-key labels: 14 is the global-scorecard notice and 40 is
            // the prompt to submit a score.
            case 14:
            case 40:
                Backdrop.drawBackground(g);
                Backdrop.update(0);
                drawTextList(g, menuX, menuY, menuLineHeight, Graphics.TOP | Graphics.LEFT);
                midlet.font.setFrame(0);
                midlet.font.drawString(g, leftLabel, leftLabelX, 193, Graphics.TOP | Graphics.HCENTER, 1);
                midlet.font.drawString(g, rightLabel, rightLabelX, 193, Graphics.TOP | Graphics.LEFT, 1);
                midlet.font.drawString(g, headerText, 88, headerY, Graphics.TOP | Graphics.HCENTER, 1);
                return;
            // Exit codes: 16 comes from main menu index 6 through setScreen(10 + 6), and 33 from
            // index 3 of screen 4 through 30 + 3. Music stops and destroyApp(false) runs before
            // the table is handed to VservManager.
            case 16:
            case 33:
                setMusicPlaying(false);
                midlet.destroyApp(false);
                configHashTable = new Hashtable();
                configHashTable.put("showAt", "both");
                configHashTable.put("appId", "YOUR_APP_ID");
                configHashTable.put("viewMandatory", "true");
                new VservManager(midlet, configHashTable).showAtEnd();
                return;
            // Option list at x 20, starting at y 120 with 30 px between entries, highlighting
            // optionIndex instead of selectedIndex; setScreen(21) sets no items of its own.
            case 21:
                Backdrop.drawBackground(g);
                Backdrop.update(0);                
                drawSelectableList(g, 20, 120, 30, optionIndex, Graphics.TOP | Graphics.LEFT);
                return;
            // Continue Game from screen 4 goes straight to the launch step, keeping the quitting
            // flag as it is.
            case 30:
                screen = 10;
                return;
            // New Game clears quitting first, so case 10 starts the task with code 22.
            case 31:
                midlet.gameCanvas.quitting = false;
                screen = 10;
                return;
            // Level-end screen: three header images, two numbers and one or two buttons centred at
            // x 88.
            case 41:
                Backdrop.drawBackground(g);
                Backdrop.update(0);
                for(int i=0; i<headerImages.length; i++){
                	Backdrop.drawImageIfPresent(g, headerImages[i], 88, (30 + i*40), Graphics.TOP | Graphics.HCENTER);
                }
                // Draws level - 1 with 2 digits at y 90 and the score with 3 digits at y 130.
                Backdrop.drawDigits(g, scoreNumberImages, 68, 90, Graphics.TOP | Graphics.LEFT, 0xf, midlet.gameCanvas.level -1, 2);
                Backdrop.drawDigits(g, scoreNumberImages, 68, 130, Graphics.TOP | Graphics.LEFT, 0xf, midlet.gameCanvas.score, 3);
                
                // Buttons are 15 px apart from y 178, so a second button sits at 193.
                int startY = 178;
                int startX = 88;
                // Drawing item of the list
                
                for (int i = 0; i < items.length; i++) {
                    // Same highlight scheme as drawSelectableList, but centred on the screen.
                    if (i == selectedIndex) {
                        midlet.font.setFrame(1);
                        Backdrop.drawImageIfPresent(g, buttonSelectedImage, startX, startY + i * 15, Graphics.TOP | Graphics.HCENTER);
                        Backdrop.drawImageIfPresent(g, buttonFocusImage, startX, startY + i * 15 - 1, Graphics.TOP | Graphics.HCENTER);
                        midlet.font.drawString(g, items[i], 88, startY + i * 15, Graphics.TOP | Graphics.HCENTER, 1);
                    } else {
                    	midlet.font.setFrame(0);
                        Backdrop.drawImageIfPresent(g, buttonImage, startX, startY + i * 15, Graphics.TOP | Graphics.HCENTER);
                        midlet.font.drawString(g, items[i], 88, startY + i * 15, Graphics.TOP | Graphics.HCENTER, 1);
                    }
                }      
                return;
            // Story page, shown after Start Game; fire, or setScreen while selectedIndex is 0,
            // moves on to 200.
            case 100:
                Backdrop.drawBackground(g);
                Backdrop.update(0);                
                drawTextList(g, menuX, menuY, menuLineHeight, Graphics.TOP | Graphics.LEFT);
                return;
            // Selection bar; left and right move the indicator between its two positions.
            case 200:
                Backdrop.drawBackground(g);
                Backdrop.update(0);
                Backdrop.drawImageIfPresent(g, selectBarImage, 0, (3), Graphics.TOP | Graphics.LEFT);
                if (choice == 0) {
                    Backdrop.drawImageIfPresent(g, selectIndicatorImage, 3, 15, Graphics.TOP | Graphics.LEFT);
                } else if (choice == 1) {
                    Backdrop.drawImageIfPresent(g, selectIndicatorImage, 93, 15, Graphics.TOP | Graphics.LEFT);
                }
                return;
            default:
                break;
        }
    }

    /**
     * Starts the player and applies the current volume, or stops it. Exceptions from a failed or
     * null player or control are swallowed, so callers such as paint never see them.
     */
    final void setMusicPlaying(boolean onOff) {
        try {
            if (onOff) {
                player.start();
                // Volume 3 gives level 60 on the 0–100 scale.
                volumeControl.setLevel(20 * midlet.settings.volume);
            } else {
                player.stop();
            }
        } catch (Exception ex) {
            // Playback errors are ignored
        }
    }

    /**
     * Handles keys in two passes: first by game action, then by raw key code for the soft and * /
     * # keys.
     */
    public final void keyPressed(int keyCode) {
    	// Game action for the key, which this method compares with the direction and fire
    	// constants.
    	int gameAction = getGameAction(keyCode);
    	switch (gameAction) {			
			case UP:
			case KEY_NUM2:
				switch (screen) {
				case 3:
                case 4:
                case 41:
                    // Wraps upward: from 0 it jumps to items.length - 1, so with 7 main-menu items
                    // it lands on 6.
                    selectedIndex = selectedIndex <= 0 ? selectedIndex + (items.length - 1) : selectedIndex - 1;
                    return;
                case 20:
                	// Scrolling stops at the first entry.
                	if (scrollOffset > 0) {
                        scrollOffset--;
                    }
                	return;
                case 21:
                	// Same wrap as above, applied to optionIndex.
                	optionIndex = optionIndex <= 0 ? optionIndex + (items.length - 1) : optionIndex - 1;
                	return;
				}
				return;

			case DOWN:
			case KEY_NUM8:
				switch (screen) {
				case 3:
                case 4:
                case 41:
                    // Wraps downward: from the last index back to 0.
                    selectedIndex = selectedIndex >= (items.length - 1) ? 0 : selectedIndex + 1;
                    return;
                case 20:
                	// Stops when the last five entries show; with 8 names, scrollOffset tops out
                	// at 3.
                	if (scrollOffset < rankNames.length - 5) {
                        scrollOffset++;
                    }
                	return;
                case 21:
                	optionIndex = optionIndex >= items.length - 1 ? 0 : optionIndex + 1;
                	return;
				}
				return;

			case LEFT:
			case KEY_NUM4:
				switch (screen) {
				case 3:
					// Volume changes only while the Sound entry (index 2) is highlighted, and
					// stays within 0 to 5.
					if (selectedIndex == 2) {
						if (midlet.settings.volume > 0) {
                            midlet.settings.volume--;
                        }
					}
					return;
				case 200:
					// While quitting is set, the selection on screen 200 cannot be changed.
					if (!midlet.gameCanvas.quitting) {
                        choice = 0;
                    }
					return;
				}
				return;

			case RIGHT:
			case KEY_NUM6:
				switch (screen) {
				case 3:
                	if (selectedIndex==2) {
                		if (midlet.settings.volume<5) {
                			midlet.settings.volume++;
                        }
                	}
                	return;
				case 200:
	                if (!midlet.gameCanvas.quitting) {
	                    choice = 1;
	                }                
	                return;
				}
				return;

			case FIRE:
			case KEY_NUM5:
				handleSelect();
				return;
		}
    	
        // Direction and fire actions return above, so this switch only sees keys that map to none
        // of them.
        switch (keyCode) {

            case -7:
            case KEY_POUND:
                switch (screen) {
                    // No music: the intro plays silently.
                    case 1:
                        Backdrop.musicOn = false;
                        setScreen(2);
                        return;
                    case 14:
                        setScreen(3);
                        return;
                    case 40:
                         // The form opens when the current score beats at least one of the five
                         // stored scores; with scores 50, 40, 30, 20, 10 and a score of 15, the
                         // last check fails and the form is shown.
                         if (! ( midlet.scoreStore.scores[0] >=  midlet.gameCanvas.score &&
                        		 midlet.scoreStore.scores[1] >=  midlet.gameCanvas.score &&
                        		 midlet.scoreStore.scores[2] >=  midlet.gameCanvas.score &&
                        		 midlet.scoreStore.scores[3] >=  midlet.gameCanvas.score &&
                        		 midlet.scoreStore.scores[4] >=  midlet.gameCanvas.score) ) {
                        	midlet.scoreForm.submitted = false;                        	                            
                            midlet.display.setCurrent(midlet.scoreForm);
                            return;
                        }
                        setScreen(3);                        
                        // setScreen(3) does not reset the highlight, so it is reset here to the
                        // first entry.
                        selectedIndex = 0;
                        break;
                default:
                    break;
                }
                break;
            case -6:
            case KEY_STAR:
                switch (screen) {
                    // Yes to music, then the intro.
                    case 1:
                        Backdrop.musicOn = true;
                        setScreen(2);
                        break;
                    case 14:
                        // Continues past the notice by starting a loading task with code 20 and
                        // showing the loading canvas.
                        midlet.loadingTask = new BackgroundTask(midlet, 20);
                        midlet.loadingTask.start();
                        midlet.gameTask.phase = 2;
                        midlet.display.setCurrent(midlet.loadingCanvas);
                        break;
                    
                    case 40:
                    	// Both answers on screen 40 open the same form; only the submitted flag
                    	// differs.
                    	midlet.scoreForm.submitted = true;
                    	midlet.display.setCurrent(midlet.scoreForm);
                    	break;
                    default:
                        // On other screens * acts like fire.
                        handleSelect();
                        return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loads the menu art. An exception stops the loading, so images loaded before it stay and the
     * rest stay as they were.
     */
    final void loadImages() {
        try {
            volumeOffImage = Backdrop.loadImage("/vol0.png");
            volumeOnImage = Backdrop.loadImage("/vol1.png");
            titleImage = Backdrop.loadImage("/mtitle.png");
            buttonImage = Backdrop.loadImage("/btn0.png");
            buttonSelectedImage = Backdrop.loadImage("/btn1.png");
            buttonFocusImage = Backdrop.loadImage("/btn2.png");
            selectBarImage = Backdrop.loadImage("/select0.png");
            selectIndicatorImage = Backdrop.loadImage("/select1.png");
            // New arrays are allocated on each call, replacing any earlier ones.
            scoreNumberImages = new Image[10];
            headerImages = new Image[3];
            for (int i = 0; i < scoreNumberImages.length; i++) {
                scoreNumberImages[i] = Backdrop.loadImage("/sc/" + i + ".png");
            }
            for (int i = 0; i < headerImages.length; i++) {
            	headerImages[0] = Backdrop.loadImage("/sc/sc.png");
            	headerImages[1] = Backdrop.loadImage("/sc/lsc.png");
            	headerImages[2] = Backdrop.loadImage("/sc/tsc.png");
            }
        } catch (Exception e) {
            // Loading errors are only logged.
            System.out.println("InstallImage_Menu err...");
        }
    }

    /**
     * Drops five of the image references; loadImages sets them again.
     */
    final void releaseImages() {
        volumeOffImage = null;
        volumeOnImage = null;
        buttonSelectedImage = null;
        buttonFocusImage = null;
        scoreNumberImages = null;
    }

    /**
     * Draws each item as a frame-0 line at (x, y + i × lineHeight), anchored TOP | LEFT.
     */
    private void drawTextList(Graphics g, int x, int y, int lineHeight, int anchor) {
        for (int i = 0; i < items.length; i++) {
            midlet.font.setFrame(0);
            midlet.font.drawString(g, items[i], x, y + i * lineHeight, Graphics.TOP | Graphics.LEFT, 1);
        }
    }

    /**
     * Draws each item on a button image, with text 43 px right of x. The selectedIndex parameter
     * shadows the field, which lets screen 21 pass optionIndex.
     */
    private void drawSelectableList(Graphics g, int x, int y, int lineHeight, int selectedIndex, int anchor) {
        for (int i = 0; i < items.length; i++) {
            if (i == selectedIndex) {
            	midlet.font.setFrame(1);
                Backdrop.drawImageIfPresent(g, buttonSelectedImage, x, y + i * lineHeight, (Graphics.TOP | Graphics.LEFT));
                // The focus image is drawn 1 px higher, over the selected button.
                Backdrop.drawImageIfPresent(g, buttonFocusImage, x, y + i * lineHeight - 1, (Graphics.TOP | Graphics.LEFT));
                midlet.font.drawString(g, items[i], x + 43, y + i * lineHeight, Graphics.TOP | Graphics.LEFT, 1);
            } else {
            	midlet.font.setFrame(0);
                Backdrop.drawImageIfPresent(g, buttonImage, x, y + i * lineHeight, (Graphics.TOP | Graphics.LEFT));
                midlet.font.drawString(g, items[i], x + 43, y + i * lineHeight, Graphics.TOP | Graphics.LEFT, 1);
            }
        }
    }

    /**
     * Changes screens in three steps: clear the fields of the screen being left, choose the next
     * code, then set the fields of that code. Fields not touched by a code keep their old values.
     */
    final void setScreen(int newScreen) {
        // Clears by the current code, before screen is changed.
        switch (screen) {
            case 0:
                progressMax = 0;
                barHeight = 0;
                barX = 0;
                barY = 0;
                selectedIndex = 0;                    
                progress = 0;
                break;
            case 1:
                leftLabel = null;
                rightLabel = null;
                leftLabelX = 0;
                rightLabelX = 0;
                break;
            case 3:
            case 4:
            case 100:
                menuX = 0;
                menuY = 0;
                menuLineHeight = 0;
                items = null;
                break;
            case 11:
                menuX = 0;
                menuY = 0;
                menuLineHeight = 0;
                headerText = null;
                headerY = 0;
                rightLabel = null;
                rightLabelX = 24;
                items = null;
                break;
            case 13:
                listX = 0;
                listY = 0;
                rowHeight = 0;
                listTextOffset = 0;
                listWidth = 0;
                headerText = null;
                headerY = 0;
                rightLabel = null;
                rightLabelX = 0;
                rankNames = null;
                rankScores = null;
                break;
            case 14:
                menuX = 0;
                menuY = 0;
                menuLineHeight = 0;
                rightLabel = null;
                leftLabel = null;
                rightLabelX = 0;
                leftLabelX = 0;
                items = null;
                break;
            case 15:
                menuX = 0;
                menuY = 0;
                menuLineHeight = 0;
                headerText = null;
                headerY = 0;
                rightLabel = null;
                rightLabelX = 0;
                items = null;
                break;
            case 20:
                listX = 0;
                listY = 0;
                rowHeight = 0;
                listTextOffset = 0;
                listWidth = 0;
                headerText = null;
                headerY = 0;
                rightLabel = null;
                rightLabelX = 0;
                rankNames = null;
                break;
            case 40:
                menuX = 0;
                menuY = 0;
                menuLineHeight = 0;
                rightLabel = null;
                leftLabel = null;
                rightLabelX = 0;
                leftLabelX = 0;
                items = null;
                break;
            case 41:
                selectedIndex = 0;
                rightLabel = null;
                leftLabel = null;
                rightLabelX = 0;
                leftLabelX = 0;
                break;
            default:
                break;
        }
        // With the first entry selected, the main menu leads to the story screen (100), then to the selection screen (200)
        if ((selectedIndex == 0) && (screen == 3)) {
            // For example, handleSelect on the main menu with Start Game highlighted calls
            // setScreen(10) but lands here on 100.
            screen = 100;
        } else if ((selectedIndex == 0) && (screen == 100)) {
        	// From the story page with index 0, the next code is 200, whatever newScreen is.
        	screen = 200;
        } else {
            // Every other case uses the requested code, for example setScreen(13) from the menu
            // with index 3 shows the top scores.
            screen = newScreen;
        }
        // 1000 always ends on the main menu, even after the redirects above.
        if (newScreen == 1000) {
            screen = 3;
        }
        // Fills the fields the new screen's paint case reads.
        switch (screen) {
            case 0:
                progressMax = 100;
                barHeight = 8;
                // Centres the bar: (176 - 100) / 2 = 38.
                barX = (176 - progressMax) / 2;
                barY = 188;
                break;
    
            case 1:
                leftLabel = "Yes(*)";
                rightLabel = "(#)No";
                leftLabelX = 20;
                rightLabelX = 156;
                break;
            case 3:
                menuX = 0;
                menuY = 70;
                menuLineHeight = 17;
                items = new String[]{"Start Game", "Instructions", "Sound ON", "Top Score", "Global Scorecard",
                        "About Nimbusoft", "Exit"};
                // The first entry reads Continue Game while gameCanvas.quitting is set.
                if (midlet.gameCanvas.quitting) {
                	items[0] = "Continue Game";
                } else {
                	items[0] = "Start Game";
                }
                // The Sound entry shows the current music state.
                if (Backdrop.musicOn) {
                    items[2] = "Sound ON";
                    break;
                }
                items[2] = "Sound OFF";
                break;
            case 4:
                menuX = 0;
                menuY = 50;
                menuLineHeight = 27;
                items = new String[]{"Continue Game", "New Game", "Main menu", "Exit"};
                break;
            case 11:
                menuX = 15;
                menuY = 50;
                menuLineHeight = 15;
                headerText = "Instructions";
                headerY = 30;
                rightLabel = "Menu(*)";
                rightLabelX = 12;
                items = new String[]{"Use your mobile keypad to", "move and press 5 / joystick",
                        "to place obstacles in the", "path of the spaceman in ", "such a way that they cannot",
                        "make their way to the", "transporter pod. In the", "difficult mode, you have two",
                        "spacemen to contend with."};
                break;
            // Sound toggle: flips musicOn, then rebuilds the main menu. Leaving 12 clears nothing
            // and selectedIndex is still 2, so the redirect is skipped and the Sound entry stays
            // highlighted with its new label.
            case 12:
                if (Backdrop.musicOn) {
                    Backdrop.musicOn = false;
                } else {
                    Backdrop.musicOn = true;
                }
                setScreen(3);
                break;
            case 13:
                listX = 18;
                listY = 40;
                rowHeight = 20;
                listTextOffset = 5;
                listWidth = 137;
                headerText = "Top 10";
                headerY = 25;
                rightLabel = "";
                rightLabelX = 16;
                // Header row plus five ranks, matching the five stored scores in rankScores.
                rankNames = new String[]{"Top", "1", "2", "3", "4", "5"};
                // Each score becomes text by concatenation with an empty string.
                rankScores = new String[]{"Score", midlet.scoreStore.scores[0]+"", midlet.scoreStore.scores[1]+"", midlet.scoreStore.scores[2]+"", midlet.scoreStore.scores[3]+"", midlet.scoreStore.scores[4]+"",};
                break;
            case 14:
                menuX = 20;
                menuY = 60;
                menuLineHeight = 15;
                rightLabel = "Continue(*)";
                leftLabel = "(#)Back";
                headerText = "Global Scorecard";
                headerY = 20;
                rightLabelX = 20;
                leftLabelX = 136;
                items = new String[]{"Retrieval of Global", "Scorecard will depend", "on carrier networks",
                        "and handset compatibility"};
                break;
            case 15:
                menuX = 20;
                menuY = 35;
                menuLineHeight = 15;
                headerText = "About Nimbusoft";
                headerY = 20;
                rightLabel = "Menu(*)";
                rightLabel = "";
                rightLabelX = 16;
                items = new String[]{"Did you know that ", "Fugu is a fatal ", "delicacy? Now experience ",
                        "the same heart pounding ", "but yet deliciously ", "prepared menu of games",
                        "@ www.nimbusoft.example.", "What r u waiting for?", "Get Hooked!"};
                break;
            // Sets only layout and labels; rankNames and heading are read as they are.
            case 20:
                listX = 24;
                listY = 50;
                rowHeight = 20;
                listTextOffset = 5;
                listWidth = 132;
                headerText = "Global Scorecard";
                headerY = 30;
                rightLabel = "Menu(*)";
                rightLabelX = 16;
                break;
            // Sets nothing, so screen 21 draws whatever items the previous screen left.
            case 21:
                break;
            case 40:
                menuX = 20;
                menuY = 30;
                menuLineHeight = 15;
                rightLabel = "Yes(*)";
                leftLabel = "(#)No";
                rightLabelX = 16;
                leftLabelX = 136;
                items = new String[]{"Submit your score to", "compete with gamers", "all round the globe.",
                        "(This feature will", "depend on carrier ", "networks and handset", "compatibility.)"};
                break;
            case 41:
                // A finished game offers Submit Score and Menu; otherwise the only button is Next
                // Level.
                if (midlet.gameCanvas.gameOver) {
                	items = new String[]{"Submit Score", "Menu"};
                } else {
                	items = new String[]{"Next Level"};
                }
                break;
            // Story page; the labels set here are not drawn by paint case 100.
            case 100:
                menuX = 20;
                menuY = 40;
                menuLineHeight = 17;
                rightLabel = "(*)Hard";
                leftLabel = "Normal(#)";
                rightLabelX = 180;
                leftLabelX = 8;
                items = new String[]{"\"Beam me up. There's no", "intelligent life down", "here,\" said the Spacemen",
                        "in their spiffy suits.", "Prove these smug geniuses", "wrong by blocking their",
                        "way to the transporter", "pods by placing obstacles", "in their path."};
                break;
            default:
                break;
            }
    }

    /**
     * Acts on fire, or on * when no other * handling applies, according to the current screen.
     */
    private void handleSelect() {
        switch (screen) {
            // Skips the intro; paint then goes through -3 to the main menu.
            case 2:
                screen = -3;
                selectedIndex = 0;
                return;
            case 3:
                // Main-menu index i asks for code 10 + i: 0 becomes 100 through the redirect, 1
                // instructions, 2 the sound toggle, 3 top score, 4 the scorecard notice, 5 the
                // about page, 6 exit.
                setScreen(10 + selectedIndex);
                return;
            case 4:
                // Sets the code directly, without setScreen, so screen 4's fields are not cleared;
                // paint turns 30 to 33 into the launch step, the main menu or exit.
                screen = 30 + selectedIndex;
                return;
            case 10:
                return;
            case 11:
            case 13:
            case 15:
                setScreen(3);
                return;
            case 20:
            	setScreen(3);
            	return;
            case 21:
                midlet.loadingTask = new BackgroundTask(midlet, 22);
                midlet.loadingTask.start();
                midlet.gameTask.phase = 2;
                midlet.display.setCurrent(midlet.loadingCanvas);
                return;
            case 41:
                if (selectedIndex == 0) {
                	// With the game over, the first button leads to the score-submission prompt
                	// after gameCanvas.advanceLevel.
                	if (midlet.gameCanvas.gameOver) {
                		midlet.gameCanvas.advanceLevel();
                		setScreen(40);
                		return;
                	} else {
                        // Next Level starts a loading task with code -100 and shows the loading
                        // canvas.
                        midlet.loadingTask = new BackgroundTask(midlet, -100);
                        midlet.loadingTask.start();
                        midlet.gameTask.phase = 2;
                        midlet.display.setCurrent(midlet.loadingCanvas);
                        return;
                	}
                } else if (selectedIndex == 1) {
                    // Menu, which exists only after game over: resets the game and returns to the
                    // main menu.
                    midlet.gameCanvas.resetGame();                    
                    setScreen(3);
                }
                break;
            case 100:
            	// Set directly, so setScreen's clearing of screen 100's fields is skipped.
            	screen = 200;
            	return;
            case 200:
            	// Fire on the selection screen goes to the launch step that paint performs in case
            	// 10.
            	screen = 10;
            	return;
            default:
                break;
        }
    }
}

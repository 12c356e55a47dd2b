/*
 * Drives the MIDlet lifecycle: the first startApp call fills a static configuration table and
 * hands the MIDlet to a start-up manager, and every later call resumes through startMainApp.
 * constructorMainApp builds the display, timer, canvases, score store, form and settings that the
 * other classes reach through this object. The static state field decides whether resuming
 * schedules the game timer and which canvas becomes current.
 */
import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Fama extends MIDlet {
    
    private Timer timer;
    GameTimerTask gameTask;
    Display display;
    MenuCanvas menuCanvas;
    BarrelGameCanvas gameCanvas;
    SaveData scoreStore;
    ScoreForm scoreForm;
    SpriteFont font;
    BackgroundTask loadingTask;
    MainCanvas loadingCanvas;
    Settings settings;
    int screen;
    static int state;
    static Hashtable configHashTable;
    static boolean isStartInstanceRunning;
    
    protected void startApp() {
        // The static flag survives pause and resume, so the manager setup runs once and later
        // startApp calls only resume.
        if (isStartInstanceRunning) {
            startMainApp();
        } else {
            isStartInstanceRunning = true;
            configHashTable = new Hashtable();
            configHashTable.put("appId", "YOUR_APP_ID");
            configHashTable.put("showAt", "both");
            configHashTable.put("viewMandatory", "true");
            new VservManager(this, configHashTable).showAtStart(); //start with Vserv
        }
    }
    
    public void startMainApp()   {
        // Only state 0 schedules the task, at once and then every 100 ms; after pauseApp sets
        // state 1, resuming shows the menu without scheduling again.
        if (state == 0)   timer.schedule(gameTask, 0, 100);
        if (state != 2)     display.setCurrent(menuCanvas);
        else                display.setCurrent(gameCanvas);
    }
    
    public void pauseApp()  {
        try {
            // Any exception here is swallowed, including one from a player that was never created,
            // so pausing always reaches the state update.
            menuCanvas.player.stop();
        } catch (Exception e) { /* just ignore */
        }
        // State 2 is kept so that a paused game resumes on the game canvas rather than the menu.
        if (state != 2)   state = 1;
    }
    
    public void destroyApp(boolean unconditional) {
    }
    
    public void constructorMainApp() {
        display = Display.getDisplay(this);
        timer = new Timer();
        
        menuCanvas = new MenuCanvas(this); //menu canvas
        // The score store must exist before ScoreForm is built, because the ScoreForm constructor
        // reads its saved player details.
        scoreStore = new SaveData(this); //save data stuff
        gameTask = new GameTimerTask(this); //timer stuff
        scoreForm = new ScoreForm(this); //name form stuff
        loadingCanvas = new MainCanvas(this);
        gameCanvas = new BarrelGameCanvas(this); //in game canvas
        settings = new Settings(); //volume setting
        
        menuCanvas.setFullScreenMode(true);
        loadingCanvas.setFullScreenMode(true);
        gameCanvas.setFullScreenMode(true);
        
        Backdrop.init();
        try {
            font = SpriteFont.load("/bb_font.fnt", // Path to the SpriteFont desc.
                    new int[][] {
                new int[] { 0xffffff, 0xffffff },
                new int[] { 0xffffff, 0 } });
        } catch (Exception e) { /* ignore */ }
    }
}

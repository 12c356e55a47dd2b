/*
 * Runs score submission and the Global Scorecard against a local HTTP server: a separate Java
 * process at first, later in-process HttpServer instances on the same port. JVM-wide proxy
 * properties send the game's HTTP requests to that port, so whichever server is bound there
 * answers. The tests run in name order and share one MIDlet and its record store. Test a stores
 * scores and sends one, b reads it back, c reloads from the store, d breaks the server and e holds
 * its answers back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.Semaphore;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** Submit Score and the Global Scorecard against the score server's stand-in, started as the README starts it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoreServerTest {

    static int port;
    static Process server;

    @BeforeClass
    public static void startServerAndGame() throws Exception {
        // Binding port 0 lets the system pick a free port, which is closed again so the server
        // process can bind it.
        ServerSocket free = new ServerSocket(0);
        port = free.getLocalPort();
        free.close();
        // Launches the server's single source file with this JVM's own java binary, passing it the
        // port.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/scores/ScoreServer.java",
                String.valueOf(port)).redirectErrorStream(true).start();
        // Blocks until the server prints its first line, so the game's first request comes after
        // the server has started.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        Phone.startToMenu();
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    /** Loses a game and answers the submit screen: the name and email form. */
    static void loseAndAnswer(int key) {
        Phone.startGame(false);
        Phone.loseGame();
        // FIRE leaves the level-end screen for the submit question, screen 40, where either answer
        // key leads on to the form.
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(40);
        Phone.press(key);
        assertTrue(Phone.midlet.display.getCurrent() == Phone.midlet.scoreForm);
    }

    static void fillAndConfirm(String name, String email) throws Exception {
        ((TextField) Phone.midlet.scoreForm.get(0)).setString(name);
        ((TextField) Phone.midlet.scoreForm.get(1)).setString(email);
        Phone.command("OK");
        Phone.waitForScreen(3);
    }

    static void openScorecard() {
        Phone.choose(4);
        Phone.waitForScreen(14);
        Phone.press(Phone.STAR);
    }

    @Test
    public void a_submitScoreKeepsItLocallyAndSendsItOnlyAfterYes() throws Exception {
        Fama midlet = Phone.midlet;
        loseAndAnswer(Phone.POUND);
        fillAndConfirm("Bo", "bo@example.org");
        assertEquals("Bo", midlet.scoreStore.names[0]);
        assertEquals(midlet.gameCanvas.score, midlet.scoreStore.scores[0]);

        loseAndAnswer(Phone.STAR);
        ((TextField) midlet.scoreForm.get(1)).setString("");
        // An empty email makes OK show an alert instead of leaving the form; the second OK
        // dismisses the alert and returns to the form.
        Phone.command("OK");
        assertEquals("Please fill the fields marked with '*'", ((Alert) midlet.display.getCurrent()).getString());
        Phone.command("OK");
        fillAndConfirm("Ann Lee", "ann@example.org");
        // Bo and Ann Lee may stand in either of the first two slots, so the check looks at the
        // slot Bo does not hold.
        assertEquals("Ann Lee", midlet.scoreStore.names[midlet.scoreStore.names[0].equals("Bo") ? 1 : 0]);
    }

    @Test
    public void b_globalScorecardListsTheSentScoreOnly() {
        Fama midlet = Phone.midlet;
        Phone.choose(4);
        Phone.waitForScreen(14);
        // POUND answers the scorecard question with no and returns to the main menu; openScorecard
        // answers with STAR instead.
        Phone.press(Phone.POUND);
        Phone.waitForScreen(3);

        openScorecard();
        Phone.waitForScreen(20);
        assertEquals("your rank is 1", midlet.menuCanvas.heading);
        // Spaces in the name show as underscores, and unfilled ranks show only their number; Bo,
        // submitted after POUND, is not listed.
        assertEquals("1. Ann_Lee " + midlet.gameCanvas.score, midlet.menuCanvas.rankNames[0]);
        assertEquals("2", midlet.menuCanvas.rankNames[1]);
        assertEquals(10, midlet.menuCanvas.rankNames.length);
        // Seven DOWN presses stop the scroll offset at 5 of the ten rows, and UP moves it back by
        // one.
        for (int i = 0; i < 7; i++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals(Integer.valueOf(5), Phone.get(midlet.menuCanvas, "scrollOffset"));
        Phone.press(Phone.UP);
        assertEquals(Integer.valueOf(4), Phone.get(midlet.menuCanvas, "scrollOffset"));
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(3);
    }

    @Test
    public void c_afterARestartTheSavedPlayerIsAskedFor() {
        Fama midlet = Phone.midlet;
        // what constructorMainApp builds on a new start, from the record store
        midlet.scoreStore = new SaveData(midlet);
        midlet.scoreForm = new ScoreForm(midlet);
        // Clearing the heading shows that the fetch below sets it again.
        midlet.menuCanvas.heading = null;
        openScorecard();
        Phone.waitForScreen(20);
        assertEquals("your rank is 1", midlet.menuCanvas.heading);
        Phone.press(Phone.FIRE);
        Phone.waitForScreen(3);
    }

    @Test
    public void d_anUnreachableServerOrABadAnswerLeadsBackToTheMenu() throws Exception {
        // waitFor makes sure the process has ended and the port is closed before the scorecard is
        // asked for.
        server.destroy();
        server.waitFor();
        openScorecard();
        Phone.waitForScreen(3);

        final String[] answer = { "oops" };
        // Binds the same port, which the proxy settings still point to, and answers every request
        // with the text in answer[0].
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        bad.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                exchange.sendResponseHeaders(200, answer[0].length());
                OutputStream out = exchange.getResponseBody();
                out.write(answer[0].getBytes());
                out.close();
            }
        });
        bad.start();
        try {
            Phone.press(Phone.FIRE);
            Phone.waitForScreen(14);
            Phone.press(Phone.STAR);
            Phone.waitForScreen(3);
            // fewer rows than the count promises
            answer[0] = "1. Bo 3~~{5";
            openScorecard();
            Phone.waitForScreen(3);
        } finally {
            bad.stop(0);
        }
    }

    @Test
    public void e_aServerThatIsSlowToAnswerHoldsNeitherTheLoadingScreenNorTheForm() throws Exception {
        final Fama midlet = Phone.midlet;
        // The handler records each request's URI, blocks until the test releases a permit, then
        // answers 200 with no body.
        final Semaphore answer = new Semaphore(0);
        final String[] asked = { "" };
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        slow.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                asked[0] = exchange.getRequestURI().toString();
                answer.acquireUninterruptibly();
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        slow.start();
        try {
            openScorecard();
            // the loading screen's own timer calls for 20 seconds, then a paint
            for (int i = 0; i < 200; i++) {
                midlet.loadingCanvas.tick();
            }
            // This paint must return while the request is still blocked.
            midlet.loadingCanvas.paint(Image.createImage(176, 208).getGraphics());
            // The first permit lets the scorecard request finish, after which the main menu must
            // appear.
            answer.release();
            Phone.waitForScreen(3);

            loseAndAnswer(Phone.STAR);
            ((TextField) midlet.scoreForm.get(0)).setString("Cy");
            ((TextField) midlet.scoreForm.get(1)).setString("cy@example.org");
            // OK from the phone window's own thread, as a player presses it
            new Thread() {
                public void run() {
                    try {
                        Phone.command("OK");
                    } catch (Exception e) {
                    }
                }
            }.start();
            // The main menu shows while the submission request is still blocked in the handler, so
            // that request does not hold the form.
            Phone.waitForScreen(3);
            Phone.waitFor("the score sent", new Phone.Condition() {
                public boolean holds() { return asked[0].indexOf("scoresubmission.asp?game=BeamMeUp&name=Cy&") != -1; }
            });
        } finally {
            // This second release frees the blocked submission request so that stop can finish.
            answer.release();
            slow.stop(0);
        }
    }
}

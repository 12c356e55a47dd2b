/*
 * Collects a player's name and email after a game and inserts the game canvas score into the
 * shared high-score table. It then saves the table and the details as one UTF string record, can
 * send the score over HTTP on a background thread, and returns to the menu on screen 3. Saved
 * details use the form "name::email::", which the constructor parses to prefill the name field.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

//toolkit to get details and submit score
public final class ScoreForm extends Form implements CommandListener {
    
    private Fama app;
    private Command okCommand;
    private Command cancelCommand;
    private TextField nameField;
    private TextField emailField;
    private String details;
    private String[] fields = new String[4];
    String playerName;
    String email;
    private int score;
    boolean submitted;
    
    ScoreForm(Fama beamMeUp) {
        super("");
        
        this.app = beamMeUp;
        okCommand = new Command("OK", Command.SCREEN, 1);
        cancelCommand = new Command("Cancel", Command.CANCEL, 1);
        nameField = new TextField("Your name:", "", 15, TextField.ANY);
        emailField = new TextField("Email:", "", 30, TextField.ANY );
        
        if (app.scoreStore.playerDetails != null &&  app.scoreStore.playerDetails != "") {
            details =  app.scoreStore.playerDetails;
            int x = 0;
            // Splits on each "::"; for "Ann::a@b::" fields[0] becomes "Ann", fields[1] becomes
            // "a@b", and the loop stops once the remainder is empty.
            while (x < fields.length && details.indexOf("::") != -1) {
                fields[x] = details.substring(0, details.indexOf("::"));
                details = details.substring(details.indexOf("::") + 2);
                x++;
            }
            nameField.setString(fields[0]);
        }
        
        this.addCommand(okCommand);
        this.addCommand(cancelCommand);
        this.append(nameField);
        this.append(emailField);
        this.setCommandListener(this);
        
        // With no saved details both values stay null until OK is accepted.
        playerName = fields[0];
        email = fields[1];
    }
    
    //percent-encodes a value for use in a query string
    private static String encode(String value) throws UnsupportedEncodingException {
        // Every UTF-8 byte other than letters, digits, underscore, hyphen and dot becomes a %XX
        // escape.
        byte[] bytes = value.getBytes("UTF-8");
        StringBuffer out = new StringBuffer();
        for (int n = 0; n < bytes.length; n++) {
            int c = bytes[n] & 0xff;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '_' || c == '-' || c == '.') {
                out.append((char) c);
            } else {
                // OR-ing with 0x100 forces three hex digits, so dropping the first keeps a leading
                // zero: a space, 0x20, becomes "120", then "20", giving "%20".
                out.append('%').append(Integer.toHexString(0x100 | c).substring(1).toUpperCase());
            }
        }
        return out.toString();
    }
    
    public final void commandAction(Command com, Displayable dis) {
        if (com == okCommand) {
            // An empty field shows an alert that waits for dismissal; MIDP then returns to this
            // form, and nothing is saved.
            if (nameField.getString().length() == 0
                    || emailField.getString().length() == 0)  {
                Alert a = new Alert("");
                a.setString("Please fill the fields marked with '*'");
                a.setType(AlertType.INFO);
                a.setTimeout(Alert.FOREVER);
                app.display.setCurrent(a);
                return;
            }
            
            score = app.gameCanvas.score;
            playerName = nameField.getString();
            email = emailField.getString();
            for (int i = 0; i < app.scoreStore.scores.length; i++) {
                // The strict comparison ranks a new score that ties an existing entry below it. If
                // no entry is lower, the table stays unchanged.
                if (app.scoreStore.scores[i] < app.gameCanvas.score) {
                    // Rotates the entries from i down one slot. With scores 50,40,30,20,10 and a
                    // new 35, i is 2, the loop leaves 50,40,10,30,20, and the next line gives
                    // 50,40,35,30,20, so the old lowest entry is dropped.
                    for (int j = i; j < app.scoreStore.scores.length - 1; j++) {
                        int tempScore = app.scoreStore.scores[j+1];
                        String tempName = app.scoreStore.names[j+1];
                        app.scoreStore.scores[j+1] = app.scoreStore.scores[i];
                        app.scoreStore.names[j+1] = app.scoreStore.names[i];
                        app.scoreStore.scores[i] = tempScore;
                        app.scoreStore.names[i] = tempName;
                    }
                    
                    app.scoreStore.scores[i] = app.gameCanvas.score;
                    app.scoreStore.names[i] = playerName;
                    break;
                }
            }
            
            app.scoreStore.playerDetails = playerName + "::" + email + "::";
            
            //save the high score table and player details
            SaveData store = app.scoreStore;
            try {
                store.recordStore = RecordStore.openRecordStore("BeamMeUp", true);
                try {
                    // Five name and score pairs, each closed by a different separator character,
                    // followed by the player details and a final '<'.
                    String data = store.names[0] + "@" + store.scores[0] + "/"
                            + store.names[1] + "*" + store.scores[1] + "~"
                            + store.names[2] + "^" + store.scores[2] + "("
                            + store.names[3] + ")" + store.scores[3] + "!"
                            + store.names[4] + "#" + store.scores[4] + "%"
                            + store.playerDetails + "<";
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    DataOutputStream out = new DataOutputStream(bytes);
                    out.writeUTF(data);
                    byte[] record = bytes.toByteArray();
                    // Record 1 is overwritten once any record exists, so the store keeps a single
                    // record.
                    if (store.recordStore != null && store.recordStore.getNumRecords() != 0) {
                        store.recordStore.setRecord(1, record, 0, record.length);
                    } else {
                        store.recordStore.addRecord(record, 0, record.length);
                    }
                    out.close();
                    bytes.close();
                    store.recordStore.closeRecordStore();
                } catch (IOException e) {
                    // Converted so that a write failure falls into the same ignored handler and
                    // the save fails silently.
                    throw new RecordStoreException();
                }
            } catch (RecordStoreException e) { /* ignore */ }
            
            if (submitted)    {
                // The request runs off the command thread, so a slow network does not hold up the
                // return to the menu.
                new Thread() { public void run() {
                try {
                    // Spaces in the name become underscores before percent-encoding.
                    String url = ("http://scores.example/backend/scoresubmission.asp?game=BeamMeUp&name=" + encode(playerName.replace(' ', '_')) + "&score=" + score + "&series=" +  "M2" + "&email=" + encode(email));
                    HttpConnection conn = (HttpConnection) Connector.open(url);
                    // Reading the response code sends the request; the response itself and any
                    // failure are ignored.
                    conn.getResponseCode();
                } catch (Exception e) { /* ignore */ }
                } }.start();
                MenuCanvas.mode = 2;
            }
            app.menuCanvas.setScreen(3);
            app.display.setCurrent(app.menuCanvas);
        }
        else if (com == cancelCommand) {
            // Cancel leaves the score table and the stored details untouched.
            app.menuCanvas.setScreen(3);
            app.display.setCurrent(app.menuCanvas);
        }
    }
}

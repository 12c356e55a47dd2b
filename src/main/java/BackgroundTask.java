/*
 * Runs one loading or network job on its own thread, chosen by the action code given at
 * construction. It reports to MainCanvas through two signals: the static progress target and the
 * per-task finished flag. Most actions move image sets between the menu and game canvases of the
 * shared Fama object, raising progress in steps up to 176. Action 20 fetches a high-score listing
 * over HTTP and parses it into a heading and rank lines on the menu canvas, falling back to menu
 * screen 3 on failure. Action codes not listed in run do nothing and leave finished false.
 */
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class BackgroundTask extends Thread
{
  
      /**
       * Static, so every task shares it. MainCanvas reads it as the target its bar moves toward,
       * and 176 is the full-bar value set when a job completes.
       */
      static int progress = 0;
      /**
       * Set when a job ends; MainCanvas.tick only switches screens after it sees this flag.
       */
      boolean finished;
      private Fama game;
      /**
       * Selects the branch in run and, after completion, the screen that MainCanvas.tick switches
       * to.
       */
      int action;

      public BackgroundTask( Fama g, int action )
      {
            game = g;
            this.action = action;
            finished = false;
      }

      /**
       * Runs the selected job once. The progress values set between steps are what the loading bar
       * aims at while the job is still working.
       */
      public final void run()
      {
            HttpConnection hc;
            switch(action)
            {
                  // Frees the game canvas images before the menu loads its own, then shows the
                  // screen recorded in game.screen.
                  case 4:
                        progress = 44;
                        game.gameCanvas.bgImage = null;
                        game.gameCanvas.barrelImage = null;
                        game.gameCanvas.cursorImage = null;
                        game.gameCanvas.panelBgImage = null;
                        game.gameCanvas.goImage = null;
                        game.gameCanvas.levelOverImage = null;
                        progress = 88;
                        game.menuCanvas.loadImages();
                        game.menuCanvas.setScreen( game.screen );
                        progress = 176;
                        finished = true;
                        return;

                  case 20:
                        progress = 175;
                        // Accumulates the whole response body. Each byte read is appended as one
                        // char, so multi-byte characters are not decoded.
                        String data = "";
                        // Name and email are percent-encoded so spaces or symbols in them cannot
                        // break the query string.
                        final String url = (new StringBuffer("http://highscores.example/backend/globalhighscore1.asp?game=BeamMeUp&name=")).append(encode(game.scoreForm.playerName)).append("&email=").append(encode(game.scoreForm.email)).toString();
                        try
                        {
                              // A null connection and any exception during the request end the
                              // same way: finished is set and menu screen 3 is shown.
                              if((hc = (HttpConnection)Connector.open(url)) != null)
                              {
                                    InputStream is = hc.openInputStream();
                                    hc.getLength();
                                    int read;
                                    hc.getResponseCode();
                                    while( (read = is.read())!=-1)
                                          data =  new StringBuffer(data).append((char) read).toString();
                                    
                              }
                              else
                              {
                                    finished = true;
                                    game.menuCanvas.setScreen(3);
                                    return;
                              }
                        }
                        catch(Exception e)
                        {
                              finished = true;
                              game.menuCanvas.setScreen(3);
                              return;
                        }
                        
                        
                        String dtmp = "";
                        int cnt;
                        try
                        {
                              // The number of lines to consume is the text after the first '{' up
                              // to the end of the body. With no '{', indexOf gives -1, so the
                              // whole body must then be a number.
                              cnt = Integer.parseInt(data.substring(data.indexOf('{') + 1, data.length()));
                        }
                        catch(NumberFormatException e)
                        {
                              finished = true;
                              game.menuCanvas.setScreen(3);
                              return;
                        }
                        int entries = 0;
                        // Counts the '~~' separators to size ranks. Each separator ends one
                        // segment, so ranks has room for every segment.
                        for(int pos = data.indexOf("~~"); pos != -1; pos = data.indexOf("~~", pos + 2))
                              entries++;
                        String[] ranks = new String[entries];
                        int line = 0;
                        int rankCount = 0;
                        // Consumes one '~~'-terminated segment per pass, and line only advances
                        // while it is below cnt - 1. Example with cnt = 3: the first segment sets
                        // line to 1, and the second sets it to 2, which equals cnt - 1, so the
                        // ranks are published. With cnt of 1 or less, line never advances and the
                        // loop runs until the separators run out.
                        while(data.indexOf("~~") != -1)
                        {
                              dtmp = data.substring(0, data.indexOf("~~"));
                              if(line == 0 && dtmp.indexOf("your rank is") != -1)
                              {
                                    game.menuCanvas.heading = dtmp;
                              } else
                              {
                                    ranks[rankCount] = data.substring(0, data.indexOf("~~"));
                                    rankCount++;
                              }
                              dtmp = data.substring(data.indexOf("~~") + 2);
                              data = dtmp;
                              if(line < cnt - 1 && ++line == cnt - 1)
                              {
                                    // Copies only the filled slots, so rankNames has no null tail
                                    // when the heading used up one segment.
                                    game.menuCanvas.rankNames = new String[rankCount];                                          
                                    for(int x = 0; x < rankCount; x++)
                                          game.menuCanvas.rankNames[x] = ranks[x]; 
                                    
                                    // Shows screen 20, the action code itself, now holding the
                                    // parsed ranks.
                                    game.menuCanvas.setScreen(action);
                                    progress = 176;
                                    finished = true;
                                    return;
                              }
                        }

                        // Reached when the body runs out of '~~' before cnt - 1 segments were
                        // consumed.
                        finished = true;
                        game.menuCanvas.setScreen(3);
                        return;

                  // Starts a new game by calling releaseImages, resetGame, startLevel and then
                  // loadImages, in that order.
                  case 22: 
                        progress = 35;
                        game.menuCanvas.releaseImages();
                        progress = 44;
                        game.gameCanvas.resetGame();
                        progress = 58;
                        game.gameCanvas.startLevel();
                        progress = 116;
                        game.gameCanvas.loadImages();
                        progress = 176;
                        finished = true;
                        return;
                        
                  // Brings back the game canvas images without resetting or starting a level, then
                  // clears its quitting flag.
                  case 23: 
                        progress = 44;
                        game.menuCanvas.releaseImages();
                        progress = 58;
                        game.gameCanvas.loadImages();
                        progress = 176;
                        game.gameCanvas.quitting = false;
                        finished = true;
                        return;
                        
                  // Same sequence as case 22 but without resetGame, so startLevel runs on the
                  // existing game state.
                  case -100:
                        progress = 35;
                        game.menuCanvas.releaseImages();
                        progress = 44;
                        progress = 58;
                        game.gameCanvas.startLevel();
                        progress = 116;
                        game.gameCanvas.loadImages();
                        progress = 176;
                        finished = true;
                        return;

                  // Only releases menu images. MainCanvas.tick then sets gameTask.phase to 3
                  // without changing the displayed canvas.
                  case 11:
                        progress = 44;
                        game.menuCanvas.releaseImages();
                        progress = 58;
                        progress = 176;
                        finished = true;
                        return;
                        
                  // Reloads menu images and shows menu screen 1000. MainCanvas.tick then displays
                  // the menu canvas without touching Fama.state.
                  case 1000:
	                  	progress = 44;
	                  	progress = 58;
	                  	game.menuCanvas.loadImages();
	                  	game.menuCanvas.setScreen(1000);
	                  	progress = 176;
	                  	finished = true;
	                  	return;
            }
      }

      // Percent-encodes a value for use as a URL query parameter
      private static String encode( Object value )
      {
            // String.valueOf turns a null value into the text "null", so that word is what gets
            // sent.
            String text = String.valueOf( value );
            byte[] bytes;
            try
            {
                  // The UTF-8 bytes are escaped one by one: 'é' becomes %C3%A9 and a space becomes
                  // %20. If the platform lacks UTF-8, the default charset is used instead.
                  bytes = text.getBytes( "UTF-8" );
            }
            catch( UnsupportedEncodingException e )
            {
                  bytes = text.getBytes();
            }
            StringBuffer out = new StringBuffer();
            for( int i = 0; i < bytes.length; i++ )
            {
                  // Masking with 0xff turns the signed byte into 0..255, so b >> 4 stays a valid
                  // index into the 16 hex digits.
                  int b = bytes[i] & 0xff;
                  if( (b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || b == '-' || b == '_' || b == '.' || b == '~' )
                        out.append( (char) b );
                  else
                        out.append( '%' ).append( "0123456789ABCDEF".charAt( b >> 4 ) ).append( "0123456789ABCDEF".charAt( b & 15 ) );
            }
            return out.toString();
      }
}

/*
 * Loading screen that animates a progress bar while a BackgroundTask runs. tick, called repeatedly
 * from outside, moves the drawn bar toward the static BackgroundTask.progress target. When the
 * task's finished flag is set and the bar has caught up, tick resets the backdrop, sets the game
 * task phase and clears game.loadingTask. For most actions it also shows the canvas that matches
 * the task's action.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas
{
  
      private Fama game;
      private static String text = "";
      /**
       * Width in pixels of the drawn bar; it trails BackgroundTask.progress.
       */
      private int progress;
      private int step;

      public MainCanvas( Fama game )
      {
            this.game = game;
            // Growth per tick while the task is still running.
            step = 1;
      }

      public final void paint( Graphics graphics )
      {
            Backdrop.drawBackground( graphics );
            graphics.setColor( 0xFFFFFF );
            graphics.fillRect( 0, 193, progress, 3 );
            game.font.setFrame( 0 );
            // Anchor 17 is Graphics.TOP | Graphics.HCENTER, so the text is centred on x 88.
            game.font.drawString( graphics, text, 88, 178, 17, 1 );
      }

      private void applyMode(int mode)
      {
            // Codes other than 0 and 1 leave Backdrop unchanged.
            switch(mode)
            {
                  case 0:
                        Backdrop.stageLimit0 = 200;
                        Backdrop.stageLimit1 = 200;
                        Backdrop.stageLimit3 = 200;
                        Backdrop.stageLimit2 = 200;
                        Backdrop.stageIndex = 0;
                        Backdrop.frameCounter = 1;
                        break;

                  case 1:
                        Backdrop.stageIndex = 0;
                        break;
            }
      }

      final void tick()
      {
            Backdrop.update( 1 );
            // Once the task is finished, the bar grows 25 per tick and may overshoot: from 150
            // toward 176 it goes to 175, then 200, and only then switches. While the task runs,
            // the bar creeps by step and stops 10 short of the target, for example at 34 for a
            // target of 44.
            if(game.loadingTask != null && game.loadingTask.finished)
                  if(progress < BackgroundTask.progress)
                        progress += 25;
                  else
                        switch(game.loadingTask.action)
                        {
                              case 4:
                              case 20:
                              	applyMode(0);
                                    progress = 0;
                                    game.gameTask.phase = 0;
                                    Fama.state = 1;
                                    game.display.setCurrent( game.menuCanvas );
                                    // Clearing loadingTask stops any further dispatch; later ticks
                                    // take the creeping branch instead.
                                    game.loadingTask = null;
                                    break;

                              case 22:
                              case 23:
                              case -100: 
                            	  		applyMode(1);
	                                    progress = 0;
	                                    game.loadingTask = null;
	                                    game.gameTask.phase = 1;
	                                    Fama.state = 2;
	                                    game.display.setCurrent( game.gameCanvas );
	                                    break;
	                                    
                              case 1000:
                            	  		applyMode(0);
	                                    progress = 0;
	                                    game.loadingTask = null;
	                                    game.gameTask.phase = 0;
	                                    game.display.setCurrent( game.menuCanvas );
                            	  		break;
                            	  		
                              // Action 11 leaves the current display and Fama.state unchanged;
                              // only the phase moves to 3.
                              case 11:
                            	  		applyMode(0);
	                                    progress = 0;
	                                    game.loadingTask = null;
	                                    game.gameTask.phase = 3;
                            	  		break;

                        }
            else
            if(progress < BackgroundTask.progress - 10)
                  progress += step;
            repaint();
      }
}

/*
 * Runs on a Timer, and each tick does the work for the current phase. Phase 0 fills the menu's
 * first-screen progress bar by 10 until it reaches progressMax, switches to screen 1, and
 * repaints. Phase 1 repaints the game, and phase 2 ticks the loading canvas.
 */
import java.util.TimerTask;

public final class GameTimerTask extends TimerTask {
	int phase;
	private Fama game;

	public GameTimerTask(Fama game) {
		this.game = game;
	}

	public final void run() {
		switch (phase) {
			case 0:
				MenuCanvas menuCanvas = game.menuCanvas;
				switch (MenuCanvas.screen) {
					case 0:
						menuCanvas.progress += 10;
						if (menuCanvas.progress >= menuCanvas.progressMax) {
							menuCanvas.setScreen(1);
						}
						break;
					default:
						break;
				}
				menuCanvas.repaint();
				break;
			case 1:
				game.gameCanvas.repaint();
				break;
			case 2:
				game.loadingCanvas.tick();
				break;
			default:
				break;
		}
	}
}

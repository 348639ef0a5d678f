/*
 * On each timer run, advances the game state first and then asks for a redraw.
 */
package unnamed;

import java.util.TimerTask;

final class GameTimerTask extends TimerTask {

	private final GameCanvas canvas;

	GameTimerTask(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public final void run() {
		canvas.tick();
		canvas.requestRepaint();
	}
}

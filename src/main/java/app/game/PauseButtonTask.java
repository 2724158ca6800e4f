package app.game;

/**
 * Runnable for the pause button that calls togglePause on the mode.
 */
final class PauseButtonTask implements Runnable {

	private GameMode mode;

	PauseButtonTask(GameMode game) {
		mode = game;
	}

	@Override
	public final void run() {
		mode.togglePause();
	}
}

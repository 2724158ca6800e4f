package app.game;

/**
 * Runnable for the pause button that calls togglePause on the mode.
 */
final class CallbackTask implements Runnable {

	private GameMode mode;

	CallbackTask(GameMode game) {
		mode = game;
	}

	@Override
	public final void run() {
		mode.togglePause();
	}
}

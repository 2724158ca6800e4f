package app.menu;

/**
 * Continue button handler. It does nothing unless the screen has a saved game.
 */
final class ContinueAction2 implements Runnable {
	private LevelSelectScreen screen;

	ContinueAction2(LevelSelectScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void run() {
		this.screen.startContinue();
	}
}

/*
 * Runnable bound to one LevelSelectScreen; every run calls that screen's startContinue and does
 * nothing else.
 */
package app.menu;

/**
 * Continue button handler. It does nothing unless the screen has a saved game.
 */
final class LevelSelectContinueAction implements Runnable {
	private LevelSelectScreen screen;

	LevelSelectContinueAction(LevelSelectScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void run() {
		this.screen.startContinue();
	}
}

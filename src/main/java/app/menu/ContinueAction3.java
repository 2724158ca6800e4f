package app.menu;

final class ContinueAction3 implements Runnable {
	private ContinueOrNewScreen screen;

	ContinueAction3(ContinueOrNewScreen menu) {
		screen = menu;
	}

	/**
	 * Continue button; delegates to ContinueOrNewScreen.continueGame.
	 */
	public final void run() {
		screen.continueGame();
	}
}

/*
 * Runnable that forwards the Continue button press to the ContinueOrNewScreen it was created with.
 */
package app.menu;

final class ContinueSavedAction implements Runnable {
	private ContinueOrNewScreen screen;

	ContinueSavedAction(ContinueOrNewScreen menu) {
		screen = menu;
	}

	/**
	 * Continue button; delegates to ContinueOrNewScreen.continueGame.
	 */
	public final void run() {
		screen.continueGame();
	}
}

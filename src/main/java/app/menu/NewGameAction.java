/*
 * Runnable for the new-game button; running it calls ContinueOrNewScreen.newGame.
 */
package app.menu;

final class NewGameAction implements Runnable {
	private ContinueOrNewScreen screen;

	NewGameAction(ContinueOrNewScreen menu) {
		screen = menu;
	}

	public final void run() {
		screen.newGame();
	}
}

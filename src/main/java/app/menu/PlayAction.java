/*
 * Runnable for the play button; running it calls FirstStartScreen.startGame.
 */
package app.menu;

final class PlayAction implements Runnable {
	private FirstStartScreen screen;

	PlayAction(FirstStartScreen menu) {
		screen = menu;
	}

	public final void run() {
		screen.startGame();
	}
}

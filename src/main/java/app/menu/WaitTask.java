/*
 * Background task that runs WaitScreen.loadGame, then marks the screen as loaded.
 */
package app.menu;

final class WaitTask implements Runnable {
	private WaitScreen screen;

	WaitTask(WaitScreen menu) {
		screen = menu;
	}

	public final void run() {
		screen.loadGame();
		screen.loaded = true;
	}
}

/*
 * Runnable for the demo's next button; running it calls DemoScreen.advance.
 */
package app.menu;

final class DemoNextAction implements Runnable {
	private DemoScreen screen;

	DemoNextAction(DemoScreen menu) {
		screen = menu;
	}

	public final void run() {
		screen.advance();
	}
}

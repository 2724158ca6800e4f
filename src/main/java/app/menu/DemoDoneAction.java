/*
 * Runnable for the demo's done button; running it calls DemoScreen.onBack.
 */
package app.menu;

final class DemoDoneAction implements Runnable {
	private DemoScreen screen;

	DemoDoneAction(DemoScreen menu) {
		screen = menu;
	}

	public final void run() {
		screen.onBack();
	}
}

/*
 * Runnable that forwards the Demo button press to the FirstStartScreen it was created with.
 */
package app.menu;

final class FirstStartDemoAction implements Runnable {
	private FirstStartScreen screen;

	FirstStartDemoAction(FirstStartScreen menu) {
		screen = menu;
	}

	/**
	 * Demo button; delegates to FirstStartScreen.startDemo.
	 */
	public final void run() {
		screen.startDemo();
	}
}

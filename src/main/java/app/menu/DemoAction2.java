package app.menu;

final class DemoAction2 implements Runnable {
	private FirstStartScreen screen;

	DemoAction2(FirstStartScreen menu) {
		screen = menu;
	}

	/**
	 * Demo button; delegates to FirstStartScreen.startDemo.
	 */
	public final void run() {
		screen.startDemo();
	}
}

/*
 * Button action that starts the demo loop on its level select screen.
 */
package app.menu;

final class DemosAction implements Runnable {
	private LevelSelectScreen screen;

	DemosAction(LevelSelectScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void run() {
		this.screen.startDemoLoop();
	}
}

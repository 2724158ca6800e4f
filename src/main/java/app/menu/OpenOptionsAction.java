/*
 * Opens an OptionsScreen built from the level select screen, without detaching that screen.
 */
package app.menu;

final class OpenOptionsAction implements Runnable {
	private LevelSelectScreen screen;

	OpenOptionsAction(LevelSelectScreen screen) {
		this.screen = screen;
	}

	@Override
	public final void run() {
		new OptionsScreen(this.screen);
	}
}

/*
 * Callback given to the first-start demo; whatever event arrives, it opens a new FirstStartScreen
 * for the same mode.
 */
package app.menu;

import app.util.EventCallback;

final class StartListener implements EventCallback {
	private FirstStartScreen screen;

	StartListener(FirstStartScreen menu) {
		screen = menu;
	}

	public final void onEvent(String event, Object[] args) {
		new FirstStartScreen(screen.mode);
	}
}

/*
 * Resets every color on the options screen to BoardView.PALETTE, changing only the screen's own
 * array.
 */
package app.menu;

import app.game.BoardView;

final class RestoreColorsAction implements Runnable {
	private ColorOptionsScreen screen;

	RestoreColorsAction(ColorOptionsScreen panel) {
		screen = panel;
	}

	public final void run() {
		// PALETTE must be at least as long as colors.
		for (int i = 0; i < screen.colors.length; i++)
			screen.colors[i] = BoardView.PALETTE[i];
	}
}

/*
 * Closes the color options screen, returns to its owner, and commits the edited colors to
 * BoardView.paletteCopy and to preferences. Cached train, depot and building composites are then
 * dropped.
 */
package app.menu;

import app.game.BoardView;
import app.util.GraphicsContext;
import app.util.PrefsStore;

final class SaveColorsAction implements Runnable {
	private ColorOptionsScreen screen;

	SaveColorsAction(ColorOptionsScreen panel) {
		screen = panel;
	}

	public final void run() {
		screen.detach();
		screen.owner.show();
		System.arraycopy(screen.colors, 0, BoardView.paletteCopy, 0, screen.colors.length);
		for (int i = 0; i < screen.colors.length; i++)
			PrefsStore.instance.putString("std_color_" + i, Integer.toHexString(screen.colors[i]));
		GraphicsContext.instance.dropComposites("tr_*");
		GraphicsContext.instance.dropComposites("depo_*");
		GraphicsContext.instance.dropComposites("building_*");
	}
}

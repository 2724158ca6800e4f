/*
 * Adapts a LevelSelectScreen to a ListItem: every cell has the screen's fixed panel width, and
 * painting and selection pass the cell's level number back to the screen.
 */
package app.menu;

import app.ui.ListItem;

final class LevelSelectCallback implements ListItem {
	private LevelSelectScreen screen;

	LevelSelectCallback(LevelSelectScreen screen) {
		this.screen = screen;
	}

	@Override
	public final int getWidth() {
		return LevelSelectScreen.getPanelWidth();
	}

	@Override
	public final void onSelect(int levelNumber) {
		this.screen.onLevelClicked(levelNumber);
	}

	@Override
	public final void paint(int x, int y, int width, int height, int levelNumber) {
		this.screen.drawLevelInfo(x, y, width, height, levelNumber);
	}
}

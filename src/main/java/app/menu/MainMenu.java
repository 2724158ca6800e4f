/*
 * Top-level menu on a black background whose buttons switch to or launch the games; back opens an
 * ExitDialog. Resetting widgets marks the game active in Analytics and calls updateMusic with both
 * flags false. Removal drops the sprites of stretchImage.
 */
package app.menu;

import app.game.Analytics;
import app.ui.Menu;
import app.ui.TouchInput;
import app.util.GraphicsContext;
import app.util.PrefsStore;

public final class MainMenu extends Menu
{
	public MainMenu(TouchInput input)
	{
		super(input);
		menuId = "main_sel_game";
		bgColor = -0x1000000;
		addLabel("title", "TITLE");
		addButton("gm1", "game 1", new OpenGame1Action(this));
		addButton("gm2", "game 2", new OpenGame2Action(this));
		addButton("gm3", "game 3", new OpenGame3Action(this));
		addButton("share", "share button", new ShareAction(this));
		addButton("gm9", "game 9", new OpenGame9Action(this));
		load();
		show();
		// After a failed preference load the flag is cleared and music volume is set to 70, so a
		// later MainMenu does not reset it again.
		if (PrefsStore.instance.loadFailed) {
			PrefsStore.instance.loadFailed = false;
			PrefsStore.instance.putInt("music_volume", 70);
		}
	}

	public final void onBack()
	{
		switchTo(new ExitDialog(host));
	}

	public final void resetWidgets()
	{
		super.resetWidgets();
		Analytics.setGameActive(true);
		Analytics.updateMusic(false, false);
	}

	public final void onRemoved()
	{
		GraphicsContext.instance.dropSprites(stretchImage);
	}
}

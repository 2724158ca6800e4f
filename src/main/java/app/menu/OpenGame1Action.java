/*
 * Main-menu button callback that switches the menu to a new LevelRenderer.
 */
package app.menu;

import app.level.LevelRenderer;

final class OpenGame1Action
		implements Runnable
{
	OpenGame1Action(MainMenu owner)
	{
		this.owner = owner;
	}

	private MainMenu owner;

	public final void run()
	{
		owner.switchTo(new LevelRenderer(owner.host));
	}
}

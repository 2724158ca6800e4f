/*
 * Main-menu button callback that switches the menu to a new LevelButtonRenderer.
 */
package app.menu;

import game.train.LevelButtonRenderer;

final class OpenGame3Action
		implements Runnable
{
	OpenGame3Action(MainMenu owner)
	{
		this.owner = owner;
	}

	private MainMenu owner;

	public final void run()
	{
		owner.switchTo(new LevelButtonRenderer(owner.host));
	}
}

/*
 * Main-menu button callback that detaches the menu, then launches mode "9" through ModeRegistry at
 * level 0.
 */
package app.menu;

import app.game.ModeRegistry;

final class OpenGame9Action
		implements Runnable
{
	OpenGame9Action(MainMenu owner)
	{
		this.owner = owner;
	}

	private MainMenu owner;
	public final void run()
	{
		owner.detach();
		ModeRegistry.launch("9", owner.host,
				0);
	}
}

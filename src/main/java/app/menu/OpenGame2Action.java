/*
 * Main-menu button callback that switches the menu to a new IndiaLevel.
 */
package app.menu;

import app.level2.IndiaLevel;

final class OpenGame2Action
		implements Runnable
{
	OpenGame2Action(MainMenu owner)
	{
		this.owner = owner;
	}

	private MainMenu owner;
	public final void run()
	{
		owner.switchTo(new IndiaLevel(owner.host));
	}
}

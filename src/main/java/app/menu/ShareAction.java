/*
 * Main-menu button callback that ignores its owner and calls GameBase.instance.onDemoStart.
 */
package app.menu;

import app.game.GameBase;

final class ShareAction
		implements Runnable
{
	ShareAction(MainMenu owner)
	{
	}

	public final void run()
	{
		GameBase.instance.onDemoStart();
	}
}

/*
 * Button callback that reads the session's mode name and level, disposes the session host,
 * detaches the dialog, then relaunches that mode at that level through ModeRegistry.
 */
package app.menu;

import app.game.ModeRegistry;

final class SaveGameAction
		implements Runnable
{
	SaveGameAction(GameDialog owner)
	{
		this.owner = owner;
	}

	private GameDialog owner;

	public final void run()
	{
		String modeName = owner.session.host.getModeName();
		int curLevel = owner.session.level;
		owner.session.host.dispose();
		owner.detach();
		ModeRegistry.launch(modeName,
				owner.host, curLevel);
	}
}

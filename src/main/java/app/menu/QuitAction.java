package app.menu;

import app.game.ModeRegistry;

final class QuitAction
		implements Runnable
{
	QuitAction(PauseMenu owner)
	{
		this.owner = owner;
	}

	private PauseMenu owner;

	/**
	 * Unlike saving, no level is passed; the mode is handed to ModeRegistry.getInfo.
	 */
	public final void run()
	{
		String modeName = owner.session.host.getModeName();
		owner.session.host.dispose();
		owner.detach();
		ModeRegistry.getInfo(modeName,
			owner.host);
	}
}

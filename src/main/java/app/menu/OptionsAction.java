/*
 * Button callback that detaches the pause menu and opens options over the session's game context.
 */
package app.menu;

final class OptionsAction
		implements Runnable
{
	OptionsAction(PauseMenu owner)
	{
		this.owner = owner;
	}

	private PauseMenu owner;

	public final void run()
	{
		owner.detach();
		new OptionsScreen(owner.session.context);
	}
}

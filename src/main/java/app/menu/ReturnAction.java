package app.menu;

final class ReturnAction
		implements Runnable
{
	ReturnAction(GameMenu owner)
	{
		this.owner = owner;
	}

	private GameMenu owner;

	/**
	 * Closes this menu the same way the menu's own onShow does.
	 */
	public final void run()
	{
		owner.onShow();
	}
}

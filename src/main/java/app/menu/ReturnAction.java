package app.menu;

final class ReturnAction
		implements Runnable
{
	ReturnAction(GameDialog owner)
	{
		this.owner = owner;
	}

	private GameDialog owner;

	/**
	 * Closes this menu the same way the menu's own onBack does.
	 */
	public final void run()
	{
		owner.onBack();
	}
}

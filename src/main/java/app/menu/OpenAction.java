package app.menu;

final class OpenAction
		implements Runnable
{
	OpenAction(GameMenu owner)
	{
		this.owner = owner;
	}

	private GameMenu owner;

	/**
	 * The dialog is only constructed here; no reference to it is kept.
	 */
	public final void run()
	{
		new StatisticsDialog(owner);
	}
}

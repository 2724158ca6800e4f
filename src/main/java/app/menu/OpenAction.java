/*
 * Button callback that opens a StatisticsDialog over the given game dialog.
 */
package app.menu;

final class OpenAction
		implements Runnable
{
	OpenAction(GameDialog owner)
	{
		this.owner = owner;
	}

	private GameDialog owner;

	public final void run()
	{
		new StatisticsDialog(owner);
	}
}

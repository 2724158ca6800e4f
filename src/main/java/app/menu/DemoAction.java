/*
 * Button callback that asks the pause menu to start its demo.
 */
package app.menu;

final class DemoAction
		implements Runnable
{
	DemoAction(PauseMenu owner)
	{
		this.owner = owner;
	}

	private PauseMenu owner;

	public final void run()
	{
		owner.startDemo();
	}
}

/*
 * Button callback that resumes play through the pause menu's onBack.
 */
package app.menu;

final class ContinueAction
		implements Runnable
{
	ContinueAction(PauseMenu owner)
	{
		this.owner = owner;
	}

	private PauseMenu owner;

	public final void run()
	{
		owner.onBack();
	}
}

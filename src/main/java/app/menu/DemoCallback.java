/*
 * Called when the demo ends: it reactivates the game context and shows the pause menu again,
 * whatever name or arguments arrive.
 */
package app.menu;

import app.util.EventCallback;

final class DemoCallback
		implements EventCallback
{
	DemoCallback(PauseMenu owner)
	{
		this.owner = owner;
	}

	private PauseMenu owner;

	public final void onEvent(String name,
			Object args[])
	{
		owner.session.context.active = true;
		owner.show();
	}
}

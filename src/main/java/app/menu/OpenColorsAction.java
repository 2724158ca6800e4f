/*
 * Button callback that opens the color options screen from the options screen.
 */
package app.menu;

final class OpenColorsAction
		implements Runnable
{
	OpenColorsAction(OptionsScreen owner)
	{
		this.owner = owner;
	}

	private OptionsScreen owner;

	public final void run()
	{
		new ColorOptionsScreen(owner);
	}
}

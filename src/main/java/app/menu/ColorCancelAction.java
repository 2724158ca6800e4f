/*
 * Button callback that leaves the color picker through its onBack, discarding the edit.
 */
package app.menu;

final class ColorCancelAction
		implements Runnable
{
	ColorCancelAction(ColorPickerScreen owner)
	{
		this.owner = owner;
	}

	private ColorPickerScreen owner;

	public final void run()
	{
		owner.onBack();
	}
}

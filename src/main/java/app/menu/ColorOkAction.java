/*
 * Button callback that keeps the picked color through the picker's confirm.
 */
package app.menu;

final class ColorOkAction
		implements Runnable
{
	ColorOkAction(ColorPickerScreen owner)
	{
		this.owner = owner;
	}

	private ColorPickerScreen owner;

	public final void run()
	{
		owner.confirm();
	}
}

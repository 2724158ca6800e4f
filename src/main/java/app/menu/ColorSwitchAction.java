/*
 * Button callback that makes the color picker switch between RGB and HSB sliders.
 */
package app.menu;

final class ColorSwitchAction
		implements Runnable
{
	ColorSwitchAction(ColorPickerScreen owner)
	{
		this.owner = owner;
	}

	private ColorPickerScreen owner;

	public final void run()
	{
		owner.toggleHsb();
	}
}

/*
 * Button action that deactivates the color options screen and opens a ColorPickerScreen for one
 * color slot.
 */
package app.menu;

final class ColorButtonAction implements Runnable {
	private ColorOptionsScreen screen;
	private int index;

	ColorButtonAction(ColorOptionsScreen panel, int buttonIndex) {
		screen = panel;
		index = buttonIndex;
	}

	public final void run() {
		screen.active = false;
		// The stored index picks an entry of colorIndexes, not a color itself.
		new ColorPickerScreen(screen, ColorOptionsScreen.colorIndexes[index]);
	}
}

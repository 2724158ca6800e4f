package app.menu;

final class ColorButtonAction implements Runnable {
	private OptionsScreen2 screen;
	private int index;

	ColorButtonAction(OptionsScreen2 panel, int buttonIndex) {
		screen = panel;
		index = buttonIndex;
	}

	/**
	 * Disables this screen and opens a picker for the mapped palette slot, not the button index.
	 */
	public final void run() {
		screen.active = false;
		new ColorPickerScreen(screen, OptionsScreen2.colorIndexes[index]);
	}
}

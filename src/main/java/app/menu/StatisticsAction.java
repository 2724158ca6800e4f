/*
 * Opens a StatisticsDialog for the win dialog; closing it shows that dialog again.
 */
package app.menu;

final class StatisticsAction implements Runnable {
	private WinDialog dialog;

	StatisticsAction(WinDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		new StatisticsDialog(this.dialog);
	}
}

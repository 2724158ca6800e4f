/*
 * Runnable for the exit dialog's cancel button; running it calls ExitDialog.onBack.
 */
package app.menu;

final class CancelAction implements Runnable {
	private ExitDialog menu;

	CancelAction(ExitDialog menu) {
		this.menu = menu;
	}

	public final void run() {
		menu.onBack();
	}
}

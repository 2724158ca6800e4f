/*
 * Runnable that routes the quit press of one WinDialog through that dialog's own onBack.
 */
package app.menu;

/**
 * Quit button. It goes through onBack and is ignored while sendPending is set.
 */
final class WinQuitAction implements Runnable {
	private WinDialog dialog;

	WinQuitAction(WinDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		this.dialog.onBack();
	}
}

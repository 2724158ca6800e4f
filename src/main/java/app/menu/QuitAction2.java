package app.menu;

/**
 * Quit button. It goes through onShow and is ignored while autoStartPending is set.
 */
final class QuitAction2 implements Runnable {
	private WinDialog dialog;

	QuitAction2(WinDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		this.dialog.onShow();
	}
}

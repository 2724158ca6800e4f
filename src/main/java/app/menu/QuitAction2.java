package app.menu;

/**
 * Quit button. It goes through onBack and is ignored while autoStartPending is set.
 */
final class QuitAction2 implements Runnable {
	private WinDialog dialog;

	QuitAction2(WinDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		this.dialog.onBack();
	}
}

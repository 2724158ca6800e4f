/*
 * Declines sending by calling hideSendChoice, which restores quit and next.
 */
package app.menu;

final class NoSendAction implements Runnable {
	private WinDialog dialog;

	NoSendAction(WinDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		this.dialog.hideSendChoice();
	}
}

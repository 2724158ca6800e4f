/*
 * Button action that forwards a click to the dialog's onSend.
 */
package app.menu;

final class SendAction implements Runnable {
	private WinDialog dialog;

	SendAction(WinDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		this.dialog.onSend();
	}
}

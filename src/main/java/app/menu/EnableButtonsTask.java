/*
 * Ends a pending send on a WinDialog by showing quit, and next if allowed; does nothing when no
 * send is pending.
 */
package app.menu;

final class EnableButtonsTask implements Runnable {
	private WinDialog dialog;

	EnableButtonsTask(WinDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		if (this.dialog.sendPending) {
			this.dialog.sendPending = false;
			if (this.dialog.canContinue) {
				this.dialog.nextButton.visible = true;
			}
			this.dialog.quitButton.visible = true;
		}
	}
}

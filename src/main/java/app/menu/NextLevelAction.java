/*
 * Button action that forwards a click to the dialog's onNext.
 */
package app.menu;

final class NextLevelAction implements Runnable {
	private WinDialog dialog;

	NextLevelAction(WinDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		this.dialog.onNext();
	}
}

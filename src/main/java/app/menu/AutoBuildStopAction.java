package app.menu;

/**
 * Stop button. It sets the solver status through onBack and does not close the dialog itself.
 */
final class AutoBuildStopAction implements Runnable {
	private AutoBuildWaitDialog dialog;

	AutoBuildStopAction(AutoBuildWaitDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		this.dialog.onBack();
	}
}

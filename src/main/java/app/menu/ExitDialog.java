/*
 * Dialog with exit and cancel buttons; exit quits the app, while cancel and back both open a new
 * MainMenu.
 */
package app.menu;

import app.ui.TouchInput;

public final class ExitDialog extends GameDialog {

	public ExitDialog(TouchInput parent) {
		super(parent);
		menuId = "exit_dlg";
		addButton("exit", "exit", new ExitAction(this));
		addButton("cancel", "cancel", new CancelAction(this));
		load();
		show();
	}

	public final void onBack() {
		switchTo(new MainMenu(host));
	}
}

package app.menu;

import app.game.GameSession;
import app.ui.Menu;
import app.ui.TouchInput;

/**
 * Base for in-game dialogs; subclasses set app, and onClose does nothing unless overridden.
 */
public class GameDialog extends Menu {
	public GameSession app;

	public GameDialog(TouchInput parent) {
		super(parent);
	}

	public void onClose() {
	}

}

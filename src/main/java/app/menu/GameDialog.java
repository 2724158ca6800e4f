package app.menu;

import app.game.Game;
import app.ui.Menu;
import app.ui.TouchInput;

/**
 * Base for in-game dialogs; subclasses set session, and fadeWinSound is empty unless
 * overridden.
 */
public class GameDialog extends Menu {
	public Game session;

	public GameDialog(TouchInput parent) {
		super(parent);
	}

	public void fadeWinSound() {
	}

}

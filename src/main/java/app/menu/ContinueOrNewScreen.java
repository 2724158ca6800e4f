/*
 * Two-button menu that either resumes the saved game for one world or starts a fresh one. Each
 * button is wired to a small action that calls back into continueGame or newGame. Back and newGame
 * detach this screen before handing control to ModeRegistry.
 */
package app.menu;

import app.game.GameMode;
import app.game.ModeRegistry;
import app.ui.Menu;
import app.ui.TouchInput;
import app.util.GraphicsContext;
import com.google.ads.Utils;

/**
 * Lets the player continue the saved game for worldId or start a new one at level.
 */
public final class ContinueOrNewScreen extends Menu {
	private String worldId;
	private int level;

	public ContinueOrNewScreen(TouchInput owner, String world, int levelIndex) {
		super(owner);
		worldId = world;
		level = levelIndex;
		menuId = "continue_or_new";
		addButton("btn_continue", "", new ContinueSavedAction(this));
		addButton("btn_new", "", new NewGameAction(this));
		load();
		show();
	}

	/**
	 * Backing out hands worldId to ModeRegistry.getInfo.
	 */
	public final void onBack() {
		detach();
		ModeRegistry.getInfo(worldId, host);
	}

	public final void onRemoved() {
		GraphicsContext.instance.dropSprites("btn_continue_big");
		GraphicsContext.instance.dropSprites("btn_restart_big");
	}

	public final void continueGame() {
		// If Utils.loadGame returns null, the screen stays attached and nothing happens; otherwise
		// a WaitScreen takes over the loaded world.
		GameMode modeHandler = Utils.loadGame(host, worldId);
		if (modeHandler != null) {
			detach();
			new WaitScreen(modeHandler.world);
		}
	}

	public final void newGame() {
		detach();
		ModeRegistry.launch(worldId, host, level);
	}
}

/*
 * Dialog shown when a game is lost, offering replay, quit and statistics. Its buttons start
 * unclickable. The first update more than one second after opening enables them and plays the loss
 * sound, so an early tap cannot act. Back disposes the game and shows the info screen for its
 * mode.
 */
package app.menu;

import app.game.Game;
import app.game.ModeRegistry;
import app.game.Analytics;
import app.ui.Button;
import app.ui.Widget;

public final class LossDialog extends GameDialog {
	/**
	 * Set to zero once the buttons are enabled, so the one-second check fires only once.
	 */
	private long openTime;

	public LossDialog(Game game) {
		super(game.context.host);
		openTime = System.currentTimeMillis();
		session = game;
		menuId = "loss_dlg";
		addLabel("panel", "");
		addLabel("panel2", "");
		addLabel("text", "TEXT");
		addButton("replay", "replay", new SaveGameAction(this)).clickable = false;
		addButton("quit", "quit", new ReturnAction(this)).clickable = false;
		addButton("st_info", "statistics", new OpenAction(this)).clickable = false;
		load();
		show();
		Analytics.updateMusic(false, false);
	}

	public final void update() {
		if (openTime != 0 && System.currentTimeMillis() > openTime + 1000) {
			openTime = 0;
			// Only Button widgets are enabled; labels keep their state.
			for (int i = 0; i < widgets.size(); i++) {
				Widget widget = (Widget) widgets.get(i);
				if (widget instanceof Button)
					widget.clickable = true;
			}
			Analytics.playSoundEffect("game_loss");
		}
		super.update();
	}

	public final void onBack() {
		// Reads the mode name before dispose, then hands it to ModeRegistry.getInfo.
		String modeName = session.host.getModeName();
		session.host.dispose();
		detach();
		ModeRegistry.getInfo(modeName, host);
	}

}

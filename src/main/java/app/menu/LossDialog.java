package app.menu;

import app.game.GameSession;
import app.game.ModeRegistry;
import app.game.SoundManager;
import app.ui.Button;
import app.ui.Widget;

public final class LossDialog extends GameDialog {
	private long openTime;

	/**
	 * The buttons start unclickable; update enables them one second after opening.
	 */
	public LossDialog(GameSession game) {
		super(game.context.host);
		openTime = System.currentTimeMillis();
		app = game;
		menuId = "loss_dlg";
		addLabel("panel", "");
		addLabel("panel2", "");
		addLabel("text", "TEXT");
		addButton("replay", "replay", new SaveGameAction(this)).clickable = false;
		addButton("quit", "quit", new ReturnAction(this)).clickable = false;
		addButton("st_info", "statistics", new OpenAction(this)).clickable = false;
		load();
		show();
		SoundManager.updateMusic(false, false);
	}

	public final void update() {
		// openTime 0 marks the delay as over, so this runs once and also plays the loss sound.
		if (openTime != 0 && System.currentTimeMillis() > openTime + 1000) {
			openTime = 0;
			for (int i = 0; i < widgets.size(); i++) {
				Widget widget = (Widget) widgets.get(i);
				if (widget instanceof Button)
					widget.clickable = true;
			}
			SoundManager.playSoundEffect("game_loss");
		}
		super.update();
	}

	public final void onShow() {
		// Reads the mode name before dispose, then hands it to ModeRegistry.register.
		String modeName = app.host.getModeName();
		app.host.dispose();
		detach();
		ModeRegistry.register(modeName, host);
	}

}

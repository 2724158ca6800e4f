package app.menu;

import app.game.Game;
import app.ui.Button;
import app.util.GraphicsContext;

/**
 * The pause screen for a running session; a demo is offered only when the mode's howto resource
 * has content.
 */
public final class PauseMenu extends GameDialog
{
	private String demoId;

	public PauseMenu(Game gameSession)
	{
		super(gameSession.context.host);
		session = gameSession;
		menuId = "esc";
		addLabel("panel", "");
		// Adds the session ledger's statistics rows to this menu.
		session.usdLedger.showStatistics(this);
		addButton("continue", "continue",
			new ContinueAction(this));
		addButton("quit", "quit",
			new QuitAction(this));
		addButton("options", "options",
			new OptionsAction(this));
		Button demoBtn = addButton("demo", "demo",
			new DemoAction(this));
		demoId = session.host.getHowtoId();
		byte[] demoRes;
		if (demoId != null) {
			demoRes = GraphicsContext.instance.readResource(demoId);
		}
		else {
			demoRes = null;
		}
		// A missing or empty resource disables the button and clears demoId, which makes
		// startDemo do nothing.
		if (demoRes == null
				|| demoRes.length == 0) {
			demoBtn.clickable = false;
			demoId = null;
		}
		load();
		show();
	}

	public final void onBack()
	{
		detach();
		host.setScreen(session.context);
	}

	public final void startDemo()
	{
		if (demoId == null) {
			return;
		}
		// Both this menu and the game context are paused until DemoCallback runs.
		active = false;
		session.context.active = false;
		new DemoScreen(host, demoId,
			new DemoCallback(this), 0);
	}
}

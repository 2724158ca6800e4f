/*
 * First-run screen for one game mode that offers play or a how-to demo. Play launches the mode at
 * level 0. Demo detaches and runs a DemoScreen, whose StartListener rebuilds this screen when the
 * demo ends.
 */
package app.menu;

import app.game.ModeRegistry;
import app.level.LevelRenderer;
import app.level2.IndiaLevel;
import app.ui.Menu;
import app.ui.TouchInput;
import game.train.LevelButtonRenderer;

public final class FirstStartScreen extends Menu {
	public String mode;

	public FirstStartScreen(String startMode) {
		super(TouchInput.primary);
		menuId = "first_start";
		mode = startMode;
		addLabel("panel", "");
		addButton("play", "play", new PlayAction(this));
		addButton("demo", "demo", new FirstStartDemoAction(this));
		load();
		show();
	}

	public final void onBack() {
		// Modes "1", "2" and "3" each have a back target; any other mode leaves the screen in
		// place.
		if ("3".equals(mode))
			switchTo(new LevelButtonRenderer(host));
		if ("2".equals(mode))
			switchTo(new IndiaLevel(host));
		if ("1".equals(mode))
			switchTo(new LevelRenderer(host));
	}

	public final void startGame() {
		detach();
		ModeRegistry.launch(mode, host, 0);
	}

	public final void startDemo() {
		// Mode "2" has its own recording; every other mode uses "rec_howto".
		String file = "2".equals(mode) ? "rec_2__00" : "rec_howto";
		detach();
		new DemoScreen(host, file, new StartListener(this), 0);
	}
}

/*
 * Loading screen that covers a game while its long initialisation runs on a background thread,
 * then optionally plays a welcome animation. The game's context stays hidden and inactive until
 * onHostStep sees finishing, detaches, shows the context and sets ready. Phases advance through
 * update: waiting, then initialized, which renders the board into an offscreen bitmap and blacks
 * the screen. Last comes playing, where each update passes that bitmap and the start time to the
 * welcome_animation event until it returns false.
 */
package app.menu;

import app.game.GameMode;
import app.game.Game;
import app.ui.Menu;
import app.ui.Panel;
import app.ui.TouchInput;
import app.util.GraphicsContext;

public final class WaitScreen extends Menu {
	private static final int PHASE_WAITING = 1;
	private static final int PHASE_INITIALIZED = 2;
	private static final int PHASE_PLAYING = 3;
	public boolean loaded;
	/**
	 * Stays 0 while loading; 4 marks the animation as done.
	 */
	private volatile int phase;
	private Game session;
	private String tempName;
	private Panel waitLabel;
	private int frame;
	private volatile boolean finishing;
	public boolean ready;
	private long startTime;

	public WaitScreen(Game game) {
		super(TouchInput.primary);
		session = game;
		menuId = "gen_bg_wait";
		bgColor = 0xff000000;
		waitLabel = addLabel("wait", "wait...");
		load();
		session.context.active = false;
		session.context.register();
		show();
		// loadGame runs on this thread and sets phase or finishing, which update and onHostStep
		// read.
		Thread thread = new Thread(new WaitTask(this));
		thread.setPriority(10);
		thread.start();
	}

	public final void update() {
		super.update();
		if (phase == PHASE_PLAYING) {
			if (!session.host.handleEvent("welcome_animation", new Object[] { tempName, new Long(startTime), null })) {
				phase = 4;
				finishing = true;
				GraphicsContext.instance.drawImage(tempName, 0, 0);
			}
		} else if (phase == PHASE_INITIALIZED) {
			// The bitmap name is unique per instance; onRemoved frees it.
			tempName = "-" + hashCode();
			GraphicsContext.instance.ensureOpaqueBitmap(tempName, GraphicsContext.baseWidth, GraphicsContext.baseHeight);
			String title = GraphicsContext.instance.setTarget(tempName);
			session.boardView.render();
			GraphicsContext.instance.setTarget(title);
			GraphicsContext.instance.fillRect(0, 0, GraphicsContext.baseWidth, GraphicsContext.baseHeight, 0xff000000);
			startTime = System.currentTimeMillis();
			GraphicsContext.frameDelay = 30;
			phase = PHASE_PLAYING;
		} else if (phase == PHASE_WAITING)
			phase = PHASE_INITIALIZED;
	}

	public final void onHostStep() {
		super.onHostStep();
		frame++;
		// Dots grow one per four frames and reset after three: "wait..." first becomes "wait",
		// frame 4 gives "wait.", frame 12 gives "wait...", and frame 13 gives "wait" again.
		long step = frame % 4;
		waitLabel.text = waitLabel.text.replace("...", "");
		if (step == 0)
			waitLabel.text += ".";
		waitLabel.image = "diavol_kick_" + step;
		if (finishing) {
			detach();
			session.context.show();
			session.context.active = true;
			ready = true;
		}
	}

	public final void onRemoved() {
		if (tempName != null)
			try {
				GraphicsContext.instance.freeBitmap(tempName);
			} catch (Exception ignored) {
			}
	}

	public final int getFrameTime() {
		// 10 ms frames while the animation plays, 200 ms otherwise.
		switch (phase) {
		case PHASE_PLAYING:
			return 10;
		}
		return 200;
	}

	final void loadGame() {
		GameMode mode = session.host;
		mode.world.boardView.updateBounds();
		mode.world.notifyModules("long_init", null);
		// If the mode declines the welcome animation, the screen finishes straight away without
		// rendering the board.
		if (!session.host.handleEvent("welcome_animation_start", null)) {
			finishing = true;
			return;
		}
		phase = PHASE_WAITING;
	}
}

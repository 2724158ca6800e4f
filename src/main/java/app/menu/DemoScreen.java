/*
 * Plays back a recorded game from a resource file and reports how it ended to a callback. On the
 * first step it reads the recording, switches the base drawing size to the recorded one, rebuilds
 * the game and covers it with a WaitScreen. Once that screen is ready, onHostStep hands the
 * recording to the secondary input so it drives play. finish restores the screen size, detaches
 * and sends "run_demo" with a result: 0 when the recording ends, 1 for back, 2 for next, -1 on a
 * load failure.
 */
package app.menu;

import app.game.GameMode;
import app.game.TapActionHandler;
import app.ui.Button;
import app.ui.Menu;
import app.ui.TouchInput;
import app.util.EventCallback;
import app.util.GraphicsContext;
import com.google.ads.Utils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class DemoScreen extends Menu {
	private String fileName;
	/**
	 * Bit 1 fixes frames at 15 ms; bit 2 makes a tap show fading next and done buttons instead of
	 * advancing.
	 */
	private int flags;
	private EventCallback listener;
	/**
	 * 0 until the first step loads the recording, then 1 for good.
	 */
	private int stage;
	private DataInputStream reader;
	private GameMode game;
	private WaitScreen waitScreen;
	private int frameRate;
	private Button nextButton;
	private Button doneButton;
	/**
	 * 0 means none; back or next store 1 or 2 here while the wait screen is still loading.
	 */
	private int pendingResult;

	public DemoScreen(TouchInput owner, String file, EventCallback callback, int flagBits) {
		super(owner);
		Utils.log("fname [" + file + "]");
		listener = callback;
		fileName = file;
		flags = flagBits;
		menuId = "demo";
		frameRate = 0;
		try {
			frameRate = Integer.parseInt(Utils.readResourceValue("ini_globals", "demo_howto_fps"));
		} catch (Exception ignored) {
		}
		// A missing, unparsable or too-low setting falls back to 40; for example 15 becomes 40,
		// while 25 stays.
		if (frameRate < 20)
			frameRate = 40;
		nextButton = addButton("next", "", new DemoNextAction(this));
		nextButton.visible = false;
		doneButton = addButton("done", "", new DemoDoneAction(this));
		doneButton.visible = false;
		show();
	}

	void finish(int result) {
		// On -1 the failure path in step has already restored the base size, so cleanup
		// is skipped.
		if (result != -1) {
			TouchInput.secondary.input = null;
			if (game != null)
				game.dispose();
			GraphicsContext.instance.clearCaches();
			GraphicsContext.baseWidth = GraphicsContext.screenWidth;
			GraphicsContext.baseHeight = GraphicsContext.screenHeight;
		}
		detach();
		listener.onEvent("run_demo", new Object[] { host, new Integer(result), fileName });
	}

	/**
	 * While the wait screen is still loading, the result is kept and step finishes with it
	 * once ready.
	 */
	final void advance() {
		if (waitScreen == null || waitScreen.ready)
			finish(2);
		else
			pendingResult = 2;
	}

	public final void update() {
		super.update();
		// With bit 2, each update lowers all four alphas of both buttons by 2 until back alpha
		// reaches 32, then hides them; from 255 that takes 112 updates.
		if ((flags & 2) != 0)
			if (doneButton.backAlpha > 32) {
				doneButton.backAlpha -= 2;
				nextButton.backAlpha -= 2;
				doneButton.borderAlpha -= 2;
				nextButton.borderAlpha -= 2;
				doneButton.imageAlpha -= 2;
				nextButton.imageAlpha -= 2;
				doneButton.textAlpha -= 2;
				nextButton.textAlpha -= 2;
			} else
				doneButton.visible = (nextButton.visible = false);
	}

	public final void onHostStep() {
		super.onHostStep();
		if (waitScreen != null && waitScreen.ready) {
			waitScreen = null;
			// The recording drives input once the game shows; DemoListener ends the demo with result 0.
			TouchInput.secondary.input = reader;
			show();
		}
	}

	public final void onBack() {
		if (waitScreen == null || waitScreen.ready)
			finish(1);
		else
			pendingResult = 1;
	}

	public final boolean handleRelease() {
		// Without bit 2, any tap acts like the next button.
		if ((flags & 2) == 0)
			advance();
		else if (!super.handleRelease()) {
			doneButton.visible = (nextButton.visible = true);
			load();
			doneButton.backAlpha = (nextButton.backAlpha = 255);
			doneButton.borderAlpha = (nextButton.borderAlpha = 255);
			doneButton.imageAlpha = (nextButton.imageAlpha = 255);
			doneButton.textAlpha = (nextButton.textAlpha = 255);
		}
		return true;
	}

	public final void step() {
		super.step();
		if (stage == 0) {
			stage = 1;
			byte[] data = GraphicsContext.instance.readResource(fileName);
			// A missing or empty resource ends the demo with -1 before any size change.
			if (data == null || data.length == 0) {
				finish(-1);
				return;
			}
			try {
				reader = new DataInputStream(new ByteArrayInputStream(data));
				// The header is an int version followed by two shorts for the recorded width and
				// height; only version 1 is accepted.
				int version = reader.readInt();
				int w = reader.readShort();
				int h = reader.readShort();
				if (version != 1)
					throw new RuntimeException("wrong version");
				// Reopened from the start, because Utils.readGame reads the header too.
				reader = new DataInputStream(new ByteArrayInputStream(data));
				GraphicsContext.instance.clearCaches();
				GraphicsContext.baseWidth = w;
				GraphicsContext.baseHeight = h;
				game = Utils.readGame(reader, TouchInput.secondary);
			} catch (Exception e) {
				e.printStackTrace();
				GraphicsContext.baseWidth = GraphicsContext.screenWidth;
				GraphicsContext.baseHeight = GraphicsContext.screenHeight;
				GraphicsContext.instance.clearCaches();
				finish(-1);
				return;
			}
			// Leaves this menu as the only active one while the recorded game loads behind the
			// wait screen.
			deactivateAll();
			active = true;
			// The secondary input plays into the game's context and reports the end of the
			// recording to DemoListener.
			TouchInput.secondary.screen = game.world.context;
			TouchInput.secondary.listener = new DemoListener(this);
			waitScreen = new WaitScreen(game.world);
			bringToFront();
		} else if (pendingResult != 0 && waitScreen != null && waitScreen.ready)
			finish(pendingResult);
	}

	/**
	 * 100 ms before a game exists; 15 with flag bit 1; otherwise frameRate in the train scene or a
	 * TapActionHandler scene, else 30. With flags 0 and default settings in the train scene, this
	 * gives 40.
	 */
	public final int getFrameTime() {
		return game == null ? 100 : (flags & 1) != 0 ? 15 : game.world.currentScene == game.world.trainScene || game.world.currentScene instanceof TapActionHandler ? frameRate
				: 30;
	}
}

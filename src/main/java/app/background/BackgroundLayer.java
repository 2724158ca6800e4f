/*
 * Keeps a full-screen background bitmap for the board, painted by the theme (a PlacementBase in
 * ThemeHolder). setProperty("long_init") loads the theme and paints bgImageId on the calling
 * thread, and each setMode(1) draws that bitmap at 0,0. When board dirty bit 2 is set and the
 * collected tracks differ from last time, the worker is stopped and replaced by one running a
 * BackgroundPainter. update() stops the worker before freeing both bitmaps and removes the key
 * listener added by the first setMode call.
 */
package app.background;

import com.google.ads.Utils;

import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import app.game.Analytics;
import app.game.GameMode;
import app.game.Game;
import app.util.EventCallback;
import app.util.GraphicsContext;

public final class BackgroundLayer extends TerrainLayer {
	public ThemeHolder theme;
	/**
	 * Bitmap drawn by setMode(1); BackgroundPainter swaps it with tmpImageId after a finished
	 * repaint.
	 */
	public String bgImageId;
	public String tmpImageId;

	private boolean initialized;
	private boolean bgLoaded;
	private int lastStamp;
	/**
	 * Track set the current background was painted for; it starts null and equals(null) is false,
	 * so the first comparison always repaints.
	 */
	private HashSet lastSketchSet;
	private EventCallback keyListener;
	private TaskThread worker;

	private boolean loadBackground() {
		return Analytics.getThreadGraphics()
				.ensureOpaqueBitmap(bgImageId, GraphicsContext.baseWidth, GraphicsContext.baseHeight);
	}

	@Override public final String getName() {
		return "dub_bg1";
	}

	/**
	 * Seeds Analytics.threadGraphics once, mapping the constructing thread's id to
	 * GraphicsContext.instance. The worker is built here but only started when a repaint is
	 * queued.
	 */
	public BackgroundLayer(Game session, boolean fromSave) {
		super(session);
		if (Analytics.threadGraphics == null) {
			Analytics.threadGraphics = new ConcurrentHashMap<>();
			Analytics.threadGraphics.put(Thread.currentThread().getId(),
					GraphicsContext.instance);
		}
		this.worker = new TaskThread(this);
		this.theme = new ThemeHolder(this);
		this.bgImageId = "+" + this.toString() + "_bg";
		this.tmpImageId = "+" + this.toString() + "_tmp";
	}

	@Override public final void reset() {
		// Refreshes the theme at most once per day value, and only after setMode has run at least
		// once.
		if (initialized && lastStamp != host.currentDay()) {
			lastStamp = host.currentDay();
			theme.theme.onRefresh();
		}
	}

	@Override public final void setMode(int mode) {
		if (!initialized) {
			keyListener = new FuncKeyListener(this);
			GraphicsContext.listeners.add(keyListener);
			initialized = true;
		}
		loadBackground();
		if (mode == 5) theme.theme.updateMarkers();
		if (mode == 1) {
			// The first mode-1 call paints synchronously into bgImageId. The id returned by
			// setTarget is passed back afterwards.
			if (!this.bgLoaded) {
				String id = Analytics.getThreadGraphics().setTarget(bgImageId);
				theme.theme.drawAll();
				Analytics.getThreadGraphics().setTarget(id);
				bgLoaded = true;
			}
			else {
				if ((host.boardView.lastDirtyFlags & 2) != 0) {
					HashSet sketchSet = new HashSet();
					host.host.collectTracks(sketchSet);
					if (!sketchSet.equals(lastSketchSet)) {
						lastSketchSet = sketchSet;

						// A Thread cannot be started twice, so the old worker is interrupted,
						// waited for, then replaced; joining first keeps the old painter's id swap
						// from interleaving with the new one.
						try {worker.thread.interrupt();} catch (Exception ex) {}
						try { worker.thread.join(); } catch (InterruptedException ignored) {}
						this.worker = new TaskThread(this);
						// The painter's drawAll strokes theme.theme.sketches, so the tracks are
						// added before it starts.
						assets.collectTracks(theme.theme.sketches);
						worker.addTask(new BackgroundPainter(this));
						worker.thread.start();
					}
				}
			}
			Analytics.getThreadGraphics().drawImage(bgImageId, 0, 0);
		}
		if (mode == 7) theme.theme.onExit();
		if (mode == 10) theme.theme.onEnter();
	}

	@Override public final void setProperty(String key, Object value) {
		if ("long_init".equals(key)) {
			loadBackground();
			Analytics.getThreadGraphics()
					.ensureOpaqueBitmap(tmpImageId, GraphicsContext.baseWidth, GraphicsContext.baseHeight);
			PerfTimer.start("WHOLE DUB-SYBSYSTEM INIT");
			theme.loadTheme();
			theme.theme.refresh();
			PerfTimer.end("WHOLE DUB-SYBSYSTEM INIT");
			PerfTimer.start("TTTTTTTTTTEST");
			String id = Analytics.getThreadGraphics().setTarget(bgImageId);
			theme.theme.drawAll();
			Analytics.getThreadGraphics().setTarget(id);
			bgLoaded = true;
			PerfTimer.end("TTTTTTTTTTEST");
		}
		else if ("play_mode_off".equals(key)) {
			// Only interrupts; the painter stops at its next check and skips the id swap.
			try {worker.thread.interrupt();} catch (Exception ex) {}
		}
	}

	@Override public final void update() {
		// The NullPointerException raised when no theme has been loaded yet is swallowed, so
		// teardown still continues.
		try { theme.theme.clearSketch(); } catch (NullPointerException ex) {}
		// The worker has to finish before the bitmaps it may be painting into are freed.
		worker.thread.interrupt();
		try { worker.thread.join(); } catch (InterruptedException e) {}
		Analytics.getThreadGraphics().freeBitmap(tmpImageId);
		Analytics.getThreadGraphics().freeBitmap(bgImageId);
		Utils.log("~~~~~~~~~~~~~~~~~ Images deleted!");
		GraphicsContext.instance.dropComposites("shovel*");
		GraphicsContext.instance.dropComposites("mine*");
		GraphicsContext.instance.dropComposites("palm*");
		GraphicsContext.instance.dropComposites("thorn*");
		GraphicsContext.instance.dropComposites("tree*");
		GraphicsContext.instance.dropComposites("flower*");
		GraphicsContext.instance.dropComposites("plant*");
		GraphicsContext.instance.dropComposites("tuft*");
		GraphicsContext.listeners.remove(keyListener);
	}

	/**
	 * F5 reloads the config and the theme. F6 calls dropComposites("*"). Both clear lastSketchSet so
	 * the next mode-1 call repaints.
	 */
	public final void onDebugKey(int key) {
		if (key == 5) {
			Utils.log("<F5>");
			GameMode sourceMode = host.host;
			// Clearing both maps first means keys dropped from the config files do not survive the
			// reload.
			sourceMode.world.layoutConfig.intValues.clear();
			sourceMode.world.layoutConfig.stringValues.clear();
			sourceMode.applyConfig("cfg_common", 2);
			sourceMode.loadConfig(2);
			sourceMode.loadLevelConfig(2);
			theme.loadTheme();
			theme.theme.refresh();
			host.boardView.addDirty(2);
			if (lastSketchSet != null) lastSketchSet.clear();
			Utils.log("Theme recreated!");
		}
		if (key == 6) {
			Utils.log("<F6>");
			GraphicsContext.instance.dropComposites("*");
			host.boardView.addDirty(2);
			if (lastSketchSet != null) lastSketchSet.clear();
			Utils.log("Background invalidated!");
		}
	}
}

/*
 * Loads saved palette colours, builds a random demo order and shows the first demo on start. On
 * each frame it tunes GraphicsContext.frameDelay so measured frame times approach the current
 * screen's target. The constructor stores itself in the static instance field, so the latest
 * GameBase built is the one reached through it.
 */
package app.game;

import com.google.ads.Utils;
import app.menu.DemoScreen;
import app.ui.Menu;
import app.ui.TouchInput;
import app.util.GraphicsContext;
import app.util.IntHolder;
import app.util.Lifecycle;
import app.util.PrefsStore;
import app.util.SeededRandom;

import java.util.Arrays;
import java.util.Vector;

/**
 * Base of the game: loads the palette, starts the demo loop and keeps the
 * frame delay matched to the current screen's target frame time.
 */
public abstract class GameBase extends Lifecycle {
	public static GameBase instance = null;
	// Frame delay kept with its fraction between adjustments.
	private static double drift;

	public GameBase() {
		current = this;
		instance = this;
	}

	public abstract void onDemoEnd();

	public abstract void onDemoStart();

	public abstract void postToMain(Runnable r);

	@Override
	public final void onStart() {
		// Drift starts from the current delay and keeps its fraction across onFrame calls, so small
		// corrections add up.
		drift = GraphicsContext.frameDelay;
		Analytics.initSound();
		for (int colorIdx = 0; colorIdx < BoardView.PALETTE.length; colorIdx++) {
			try {
				// A missing entry passes null to parseLong, which throws, so that slot keeps its
				// value; parsing as long admits eight-digit hex above 7FFFFFFF, and the cast keeps
				// the low 32 bits.
				int colorVal = (int) Long
						.parseLong(PrefsStore.instance.getString("std_color_" + colorIdx, null), 16);
				BoardView.paletteCopy[colorIdx] = colorVal;
			} catch (Exception ignored) {
			}
		}
		Vector demoGroup1 = new Vector();
		Vector demoGroup2 = new Vector();
		Vector demoGroup3 = new Vector();
		demoGroup1.addAll(Arrays.asList(Utils
				.splitWords(Utils.readResourceValue("ini_globals", "demo_loop_game_1"))));
		demoGroup2.addAll(Arrays.asList(Utils
				.splitWords(Utils.readResourceValue("ini_globals", "demo_loop_game_2"))));
		demoGroup3.addAll(Arrays.asList(Utils
				.splitWords(Utils.readResourceValue("ini_globals", "demo_loop_game_3"))));
		// Interleave randomly picked games from the three groups.
		Vector interleaved = new Vector();
		SeededRandom rng = new SeededRandom();
		// Each pass takes at most one random entry per group until all are empty, so group sizes
		// 2, 1, 1 yield g1, g2, g3, g1.
		do {
			if (demoGroup1.size() > 0) {
				interleaved.add(demoGroup1.remove(rng.nextInt(demoGroup1.size())));
			}
			if (demoGroup2.size() > 0) {
				interleaved.add(demoGroup2.remove(rng.nextInt(demoGroup2.size())));
			}
			if (demoGroup3.size() > 0) {
				interleaved.add(demoGroup3.remove(rng.nextInt(demoGroup3.size())));
			}
		} while (demoGroup1.size() != 0 || demoGroup2.size() != 0 || demoGroup3.size() != 0);
		String[] demoLevelKeys = (String[]) interleaved.toArray(new String[0]);
		IntHolder demoCounter = new IntHolder();
		DemoLoopListener demoListener = new DemoLoopListener(this, demoCounter, demoLevelKeys);
		// At least one demo key must be configured, or index 0 is out of range.
		new DemoScreen(TouchInput.primary, demoLevelKeys[0], demoListener, 3);
	}

	@Override
	public final void onFrame() {
		Analytics.playDelayedTrack();
		if (Menu.frameTime != 0) {
			// Nudge the frame delay towards the screen's target frame time.
			int gameSpeedMs = 100;
			if (TouchInput.primary.screen != null) {
				gameSpeedMs = TouchInput.primary.screen.getFrameTime();
			}
			boolean shouldSlowDown = false;
			// A negative frame time gives the target as its magnitude and weights corrections by
			// 0.5 instead of 0.15.
			if (gameSpeedMs < 0) {
				gameSpeedMs = -gameSpeedMs;
				shouldSlowDown = true;
			}
			int avgFrameTime = (int) (Menu.averageFrameTime(6) + Menu.averageFrameTime(3)) / 2;
			int speedError = avgFrameTime - gameSpeedMs;
			// Errors within a tenth of the target leave the delay alone; target 50 and average 60
			// give error 10 over tolerance 5, so drift drops by 1.5, or by 5 when slowing down.
			int tolerance = gameSpeedMs / 10;
			boolean rateChanged = true;
			if (speedError > tolerance) {
				if (shouldSlowDown) {
					drift += -speedError * 0.5;
					rateChanged = true;
				} else {
					drift += -speedError * 0.15;
					rateChanged = true;
				}
			} else if (speedError < -tolerance) {
				if (shouldSlowDown) {
					drift += -speedError * 0.5;
					rateChanged = true;
				} else {
					drift += -speedError * 0.15;
					rateChanged = true;
				}
			} else {
				rateChanged = false;
			}
			if (rateChanged) {
				// Clamping drift itself, not just the delay, keeps repeated corrections from
				// pushing it below 1.
				if (drift < 1.0) {
					drift = 1.0;
				}
				GraphicsContext.frameDelay = (int) drift;
			}
		}
	}

	@Override
	public final void beforeFrame() {
	}
}

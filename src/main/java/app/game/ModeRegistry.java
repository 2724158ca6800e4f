/*
 * Maps a mode type string to a factory that builds the GameMode and its info menu. Modes register
 * themselves under a type, and create, get and getInfo look them up. launch builds the mode,
 * updates usage statistics, builds the level and shows a wait screen.
 */
package app.game;

import app.menu.WaitScreen;
import app.ui.Menu;
import app.ui.TouchInput;
import app.util.PrefsStore;

import java.util.TreeMap;

public abstract class ModeRegistry {
	/**
	 * Keyed by type string; a later register with the same type replaces the earlier factory.
	 */
	private static TreeMap registry = new TreeMap();

	/**
	 * Unlike launch, only builds the mode: no stats, level build or wait screen.
	 */
	public static GameMode create(String type, TouchInput in, int level) {
		Analytics.setGameActive(false);
		Analytics.updateMusic(true, false);
		return ((ModeRegistry) registry.get(type)).createMode(in, level);
	}

	public static ModeRegistry get(String type) {
		return (ModeRegistry) registry.get(type);
	}

	public static Menu getInfo(String type, TouchInput parent) {
		return ((ModeRegistry) registry.get(type)).buildInfo(parent);
	}

	public static void register(String type, ModeRegistry def) {
		registry.put(type, def);
	}

	public static void launch(String type, TouchInput in, int level) {
		Analytics.setGameActive(false);
		Analytics.updateMusic(true, true);
		GameMode game = ((ModeRegistry) registry.get(type)).createMode(in, level);

		if (Analytics.ensureStats(game)) {
			try {
				// Levels at or above maxStatSlots share the last stat slot.
				int slot = (level >= Analytics.maxStatSlots) ? Analytics.maxStatSlots
						: level;
				if (Analytics.statSlot != 0) {
					Analytics.gameMode = Analytics.statSlot;
					Analytics.stats[0][1] = 0;
					PrefsStore.instance.putInt("usrstat_every", Analytics.gameMode);
				} else if (Analytics.gameMode == 0
						&& (Analytics.gameMode = PrefsStore.instance.getInt("usrstat_every", 30)) < 10) {
					Analytics.gameMode = 30;
				}
				Analytics.stats[0][0]++;
				// Every gameMode-th launch sets the upload flag; with interval 30 the 30th, 60th
				// and so on start an upload.
				if ((Analytics.stats[0][0] % Analytics.gameMode) == 0) {
					Analytics.stats[0][1] = 1;
				}
				Analytics.stats[Analytics.statGroup][slot * 5]++;
				Analytics.saveStats();
				if (Analytics.stats[0][1] != 0) {
					Analytics.startStatsUpload();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		game.buildLevel(level);
		new WaitScreen(game.world);
		if (!type.equals("9"))
			GameBase.instance.onDemoEnd();
	}

	protected abstract GameMode createMode(TouchInput in, int level);

	protected abstract Menu buildInfo(TouchInput parent);

	public abstract String getLabel(int level);

	public abstract String getSubtitle(int level);
}

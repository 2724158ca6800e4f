/*
 * Holds the game's sound, music and play-statistics state in static fields that MusicListener and
 * SettingsListener read and change directly. initSound loads the preferences and installs both
 * listeners. updateMusic then walks a shuffled list of music_N resources on the music player,
 * while setGameActive schedules a looping menu sound that playDelayedTrack loads after a delay.
 * recordStat calls ensureStats, which picks a stat group from the screen type and loads the
 * usrstat file once, then bumps a counter and rewrites the file. startStatsUpload snapshots the
 * table into statsCopy and starts a thread with SessionSaveTask, and sendStats posts that snapshot
 * and reads send_every from the reply.
 */
package app.game;

import com.google.ads.Utils;
import app.level.LevelScreen;
import app.level2.BaseLevel;
import game.train.PriroRio;
import app.util.EventCallback;
import app.util.FontHandle;
import app.util.GraphicsContext;
import app.util.Listener;
import app.util.PrefsStore;
import app.util.SeededRandom;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Locale;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class Analytics {

	public static int gameMode, statSlot, statGroup, maxStatSlots;
	static FontHandle menuMusic;
	static boolean musicWanted;
	/**
	 * Set by setGameActive(true); playDelayedTrack loads the menu sound once more than 1500 ms
	 * have passed and then resets this to 0.
	 */
	private static long musicStartTime;
	static int menuMusicMode;
	/**
	 * Row 0 of stats holds 3 longs, index 2 being the value sent as dev_id; rows 1 to 3 hold 5
	 * longs per level slot. statsCopy is the snapshot sendStats reads.
	 */
	public static long[][] stats, statsCopy;
	public static String statReply;
	public static Thread statThread;
	/**
	 * Maps a thread ID to that thread's GraphicsContext copy; it must be assigned before
	 * getThreadGraphics or removeThreadGraphics runs.
	 */
	public static ConcurrentHashMap threadGraphics;
	static Listener soundChannel;
	static boolean musicAudible, soundEnabled, musicActive;
	private static boolean musicStarted;
	/**
	 * musicTracks is built once by updateMusic; musicIndex is the current entry and wraps to 0
	 * after the last.
	 */
	static int[] musicTracks;
	static int musicIndex;
	static EventCallback musicListener;
	private static String lastMusic;
	/** Where sendStats posts; -Dstats.url points it elsewhere (e.g. at the stand-in stubs/stats/StatsServer). */
	public static String statsUrl = System.getProperty("stats.url", "http://stats.example/stat/");

	/**
	 * Returns null while sound is off, so callers must check the result.
	 */
	public static FontHandle createSound(String name, int volume) {
		return (Analytics.soundEnabled) ? GraphicsContext.instance
				.loadSound(name, volume) : null;
	}

	public static void initSound() {
		PrefsStore.instance.addListener(new SettingsListener());

		Analytics.menuMusicMode = PrefsStore.instance.getInt("sound_in_menu",
				2);

		Analytics.soundEnabled = PrefsStore.instance.getBoolean("sound", true);
		// A volume below 7 counts as silent: the default 80 gives true, 5 gives false.
		Analytics.musicAudible = Analytics.getMusicVolume() >= 7;

		// updateMusic and MusicListener both pass this callback to play, which is how one track
		// leads to the next.
		Analytics.musicListener = new MusicListener();
	}

	public static void playSoundEffect(String name) {
		FontHandle fh;
		// The handle is disposed as soon as the load succeeds; with sound off nothing happens.
		if ((fh = createSound(name, 100)) != null) {
			fh.dispose();
		}
	}

	/**
	 * Each group holds 5 longs per slot, and a result increments index level*5+1. level is capped at
	 * maxStatSlots: LevelScreen at level 12 uses slot 10, index 51 of 55. Stats are saved on
	 * every call.
	 */
	public static void recordStat(GameMode screen, int level) {
		if (ensureStats(screen)) {
			try {
				if (level >= maxStatSlots) {
					level = maxStatSlots;
				}
				// Index level*5+1 is the "los" column of sendStats: level 3 on a LevelScreen
				// increments stats[1][16], uploaded as g1los3. A negative level throws and is only
				// printed.
				Analytics.stats[statGroup][level * 5 + 1]++;
				saveStats();
			} catch (Exception ex2) {
				ex2.printStackTrace();
			}
		}
	}

	/** Analytics event hook ("new_station", "train_ready"); there is no backend. */
	public static void logEvent(String event) {
	}

	public static void setGameActive(boolean active) {
		Analytics.musicWanted = active;
		// Only activation with sound on and sound_in_menu above 0 records a start time; any other
		// call silences, unloops and drops the current menu sound.
		if (active && Analytics.soundEnabled && Analytics.menuMusicMode > 0) {
			Analytics.musicStartTime = System.currentTimeMillis();
		} else if (Analytics.menuMusic != null) {
			Analytics.menuMusic.setVolume(0);
			Analytics.menuMusic.setLooping(false);
			Analytics.menuMusic = null;
		}
	}

	public static void updateMusic(boolean active, boolean newTrack) {
		if (soundChannel == null) {
			soundChannel = GraphicsContext.instance.getMusicPlayer();
		}

		Analytics.musicActive = active;
		// If sound is off, volume is below 7 or music is inactive, the channel is only disabled;
		// the shuffled list and musicIndex are kept.
		if (!Analytics.soundEnabled || !Analytics.musicAudible
				|| !Analytics.musicActive) {
			Analytics.soundChannel.setEnabled(false);
		} else {
			// break nextTrack leaves without starting a track when no music_0 exists; musicStarted
			// is already true and the channel is still enabled below.
			nextTrack:
			if (!Analytics.musicStarted || newTrack) {
				Analytics.musicStarted = true;
				if (Analytics.musicTracks == null) {
					int i;
					// Counts consecutive resources from music_0 to the first missing one: music_0
					// to music_2 present gives i = 3.
					for (i = 0; GraphicsContext.instance.readResource("music_"
							+ i) != null; ++i) {
					}
					if (i <= 0) {
						break nextTrack;
					}
					Analytics.musicTracks = new SeededRandom()
					.shuffledIndices(i);
					// Starting at -1 makes the increment below select entry 0.
					Analytics.musicIndex = -1;
				}

				Analytics.musicIndex += 1;
				if (Analytics.musicIndex >= Analytics.musicTracks.length) {
					Analytics.musicIndex = 0;
				}

				Analytics.lastMusic = null;
				Analytics.soundChannel
				.setVolume(Analytics.getMusicVolume());
				Analytics.soundChannel
				.play(new StringBuilder("music_").append(
						Analytics.musicTracks[Analytics.musicIndex])
						.toString(), Analytics.musicListener);
			}
			Analytics.soundChannel.setEnabled(true);
		}
	}

	public static boolean ensureStats(GameMode screen) {
		// LevelScreen uses group 1 capped at 10, BaseLevel group 2 capped at 15, PriroRio group 3
		// capped at 12; each row has (cap+1)*5 longs so the capped slot fits.
		if (screen instanceof LevelScreen) {
			statGroup = 1;
			maxStatSlots = 10;
		} else if (screen instanceof BaseLevel) {
			statGroup = 2;
			maxStatSlots = 15;
		} else if (screen instanceof PriroRio) {
			statGroup = 3;
			maxStatSlots = 12;
		} else {
			// Other screens leave statGroup as it was, so recordStat does nothing.
			return false;
		}

		if (stats == null) {
			stats = new long[4][];
			stats[0] = new long[3];
			stats[1] = new long[11 * 5];
			stats[2] = new long[16 * 5];
			stats[3] = new long[13 * 5];

			int count = 0;
			for (int i = 0; i < stats.length; i++) {
				count += stats[i].length;
			}

			byte[] bytes = GraphicsContext.instance.readFile("usrstat");
			// count is 3+55+80+65 = 203 longs, so the file must be exactly 1624 bytes; any other
			// size is ignored and every value stays 0.
			if (bytes != null && bytes.length == count << 3) {
				try {
					DataInputStream dis = new DataInputStream(
							new ByteArrayInputStream(bytes));
					for (int i = 0; i < stats.length; i++) {
						for (int j = 0; j < stats[i].length; j++) {
							stats[i][j] = dis.readLong();
						}
					}
				} catch (Exception ee1) {
				}

				if (stats[0][2] == 0) {
					stats[0][2] = System.currentTimeMillis();
				}
			}
		}

		return true;
	}

	/**
	 * Must be polled: mode 2 requested at time t and polled at t+1600 ms loads "twin_peaks_2" with
	 * looping on.
	 */
	static void playDelayedTrack() {
		if (Analytics.musicWanted) {
			if (!(Analytics.menuMusicMode <= 0)) {
				if (Analytics.soundEnabled && menuMusic == null) {
					if (Analytics.musicStartTime != 0L
							&& System.currentTimeMillis()
							- Analytics.musicStartTime > 1500L) {
						// Cleared before loading, so a failed load is not retried until
						// setGameActive(true) sets a new time.
						Analytics.musicStartTime = 0L;
						if (((Analytics.menuMusic = GraphicsContext.instance
								.loadSound("twin_peaks_"
										+ Analytics.menuMusicMode, 100)) != null)) {
							Analytics.menuMusic.setLooping(true);
						}
					}
				}
			}
		}
	}

	public static void saveStats() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			// Writes rows in the order ensureStats reads them, as 8-byte big-endian longs. Any
			// failure, including stats still null, is swallowed.
			for (int i = 0; i < stats.length; i++) {
				for (int j = 0; j < stats[i].length; j++) {
					dos.writeLong(stats[i][j]);
				}
			}

			dos.flush();

			byte[] bytes = baos.toByteArray();

			GraphicsContext.instance.writeFile("usrstat", bytes);
		} catch (Exception ignore) {
		}
	}

	public static void startStatsUpload() {
		if (Analytics.statThread == null) {
			Analytics.statReply = null;
			Analytics.statsCopy = new long[Analytics.stats.length][];
			for (int i = 0; i < Analytics.stats.length; ++i) {
				// Cloning each row keeps later recordStat increments out of the upload.
				Analytics.statsCopy[i] = Analytics.stats[i].clone();
			}
			Analytics.statThread = new Thread(new SessionSaveTask());
			Analytics.statThread.setPriority(1);
			Analytics.statThread.start();
		}
	}

	public static int sendStats() {
		try {
			// Blocks the calling thread for 30 s before building the request.
			Thread.sleep(30000L);
		} catch (Exception exa) {
		}

		TreeMap map = new TreeMap();
		map.put("dev_id", "" + Analytics.statsCopy[0][2]);
		map.put("version", "" + 1);

		String lang = "_";
		try {
			lang = Locale.getDefault().toString();
		} catch (Exception exb) {
		}
		map.put("lang", lang);

		String sx[] = { "run", "los", "win", "mny", "ttl" };

		for (int x = 1; x < Analytics.statsCopy.length; x++) {
			for (int y = 0; y < Analytics.statsCopy[x].length; y++) {
				// Keys are g, group, column name, slot: y = 16 in group 1 gives g1los3.
				map.put("g" + x + sx[y % 5] + y / 5, ""
						+ Analytics.statsCopy[x][y]);
			}
		}

		// A failed post leaves the reply empty, so -1 is returned.
		String reply = "";
		try {
			reply = GraphicsContext.instance.httpPost(Analytics.statsUrl,
					map);
		} catch (Exception exc) {
		}

		String lines[] = Utils.split(reply, "\n");
		int r = -1;
		// The last parsable send_every line wins; -1 means none was found.
		for (String line : lines) {
			String[] values = Utils.split(line.trim(), ":");
			if (values.length >= 2) {
				if (values[0].equals("send_every")) {
					try {
						r = Integer.parseInt(values[1]);
					} catch (Exception e1) {
					}
				}
			}
		}

		Analytics.statReply = reply;
		return r;
	}

	public static GraphicsContext getThreadGraphics() {
		long tid = Thread.currentThread().getId();

		// Each thread gets its own copy of GraphicsContext.instance on first use and keeps it
		// until removeThreadGraphics.
		if (!threadGraphics.containsKey(tid)) {
			threadGraphics.put(tid, GraphicsContext.instance.copy());
		}

		return (GraphicsContext) threadGraphics.get(tid);
	}

	public static void removeThreadGraphics() {
		long tid = Thread.currentThread().getId();

		threadGraphics.remove(tid);
	}

	static int getMusicVolume() {
		return PrefsStore.instance.getInt("music_volume", 80);
	}

}

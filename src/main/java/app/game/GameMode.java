/*
 * Holds the rules every game mode shares, on top of the Game in world: loading layered
 * configuration, pricing crashes, arrivals and car calls, spawning trains from armed stations,
 * charging waiting penalties, drawing the status bar and pause button, and tearing the world down.
 * Subclasses supply the mode name, level seeds, state save and load, and the tick. Config must be
 * loaded through loadVariants before the layout values read by drawStatusBar and loadSettings
 * exist. Every money change goes to world.pendingUsd and to world.usdLedger, and the two are
 * updated together. getCompressor and computeComfortBand let crash and call prices ease or harden
 * with the player's balance and progress.
 */
package app.game;

import app.menu.PauseMenu;
import app.settings.DefaultSettings;
import app.track.RYTrack;
import app.util.ConfigFile;
import app.util.GraphicsContext;
import app.util.Point;
import app.util.PrefsStore;
import com.google.ads.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public abstract class GameMode {

	/**
	 * Shared game state; dispose sets it to null, so no other method may run after that.
	 */
	public Game world;
	
	/**
	 * When non-null, replaces the level seed as the suffix of the per-level config name in
	 * loadLevelConfig.
	 */
	private String configSuffix;
	/**
	 * Cached by drawStatusBar on first use and never cleared, so a level change keeps the old
	 * title unless a new mode instance is made.
	 */
	private String levelTitle;
	private String dayLabel;
	/**
	 * Reused for every text measurement in drawStatusBar so no Point is allocated per frame.
	 */
	private Point textMeasure = new Point();
	/**
	 * Title, day, money and money-change strings, in that order; statusWidths holds the measured
	 * width of each one.
	 */
	private String[] statusLines = new String[4];
	private int[] statusWidths = new int[statusLines.length];

	/**
	 * Default for modes without staged station display.
	 */
	public int stationShowStage(TrainPointer slot) {
		return 0;
	}

	public abstract String getModeName();

	public abstract void drawLayer(int layer);

	public void forwardTouch(int x, int y) {
		world.currentScene.onPress(x, y);
	}

	/**
	 * Only switches on a real change, calling leave on the old scene before enter on the new one,
	 * so re-selecting the current scene does not restart it.
	 */
	public void setScene(com.google.ads.c.InputMode scene) {
		if (world.currentScene != scene) {
			world.currentScene.leave();
			world.currentScene = scene;
			world.currentScene.enter();
		}
	}

	public abstract void loadState(DataInputStream in) throws IOException;

	public abstract void saveState(DataOutputStream out) throws IOException;

	/**
	 * Bit 1 of kind loads into gameConfig and bit 2 into layoutConfig; a cleared bit passes null
	 * for that target, so kind 3 loads both.
	 */
	public final void applyConfig(String prefix, int kind) {
		ConfigFile.load(prefix,
				(kind & 1) != 0 ? world.gameConfig : null,
				(kind & 2) != 0 ? world.layoutConfig : null);
	}

	/**
	 * targets is cleared first and then refilled with the active tracks and every queued build;
	 * because it is a set, a track present in both is kept once.
	 */
	public void collectTracks(java.util.HashSet targets) {
		targets.clear();
		for (RYTrack track : world.allTracks)
			if (track.active)
				targets.add(track);
		targets.addAll(world.buildQueue.queue);
	}

	public void onTrainDone(Train train) {
	}

	/**
	 * Price is usd_crash_train plus usd_crash_wagon per car, then bent by the compressor band: -2
	 * and -1 raise it to at least 2n+3 or 2n for n cars; 1 caps it below n but not under 2; 2
	 * limits it to 2. Example with 5 and 1 for a 3-car train: 8; band 1 gives 2, band -2 gives 9.
	 */
	public void crashTrain(Train train, Object source) {
		int carPenalty = world.gameConfig.getInt("usd_crash_train")
				+ (world.gameConfig.getInt("usd_crash_wagon") * train.carCount);
		int compressor = getCompressor();

		if (compressor == -2 && carPenalty < 2 * train.carCount + 3)
			carPenalty = 2 * train.carCount + 3;
		if (compressor == -1 && carPenalty < 2 * train.carCount)
			carPenalty = 2 * train.carCount;
		if (compressor == 1) {
			if (carPenalty >= train.carCount)
				carPenalty = train.carCount - 1;
			if (carPenalty < 2)
				carPenalty = 2;
		}

		// The price is made negative here; only a negative result is charged, and the train is
		// removed and the board shaken in every case.
		if (compressor != 2 || carPenalty <= 2)
			carPenalty = -carPenalty;
		else
			carPenalty = -2;

		if (carPenalty < 0) {
			world.addCoinValue(carPenalty);
			world.pendingUsd += carPenalty;
			world.usdLedger.addCrash(carPenalty);
		}
		world.removeTrain(train);

		world.boardView.shakeRequested = true;
	}

	/**
	 * Type 1 trains get the scaled max speed and a tenth of the scaled acceleration, with one car
	 * of kind 0. Other types draw max speed from half to one and a half times train_speed_max,
	 * divided by 1000: with 1000 that is 0.5 to 1.499.
	 */
	public void configureTrain(Train train, TrainPointer source) {
		int roll;
		DefaultSettings cfg = world.gameConfig;

		if (train.trainType == 1) {
			train.maxSpeed = cfg.getScaled("train_speed_max");
			train.acceleration = cfg.getScaled("train_speed_inc") / 10.0;

			train.carCount = 1;
			train.carKinds = new int[1];
			train.carKinds[0] = 0;
		} else {
			train.maxSpeed = (cfg.getInt("train_speed_max") / 2)
					+ world.randomSeed.nextInt(cfg.getInt("train_speed_max"));
			train.maxSpeed /= 1000.0;
			train.acceleration = cfg.getScaled("train_speed_inc");
			assignCars(train, source);
			train.carKinds = new int[train.carCount];

			// The first car's value comes from unsavedRandom, not randomSeed. The later cars follow a
			// pattern that depends on this roll.
			roll = world.unsavedRandom.nextInt(4);
			switch (roll) {
			case 0:
				train.carKinds[0] = 2;
				break;
			case 1:
				train.carKinds[0] = 0;
				break;
			case 2:
				train.carKinds[0] = 13;
				break;
			case 3:
				train.carKinds[0] = 11;
				break;
			}

			// Roll 0 alternates kinds 8 and 2 behind the first car, odd positions taking 8.
			if (roll == 0) {
				for (int k = 1; k < train.carCount; k++) {
					if ((k & 1) != 0)
						train.carKinds[k] = 8;
					else
						train.carKinds[k] = 2;
				}
			} else if (roll == 1) {
				for (int k = 1; k < train.carCount - 1; k++) {
					train.carKinds[k] = 7;
				}
				if (train.carCount > 1) {
					train.carKinds[train.carCount - 1] = 9;
				}
			} else if (world.unsavedRandom.nextBoolean()) {
				if (roll == 2) {
					for (int k = 1; k < train.carCount; k++)
						train.carKinds[k] = 12;
				} else {
					for (int k = 1; k < train.carCount; k++)
						train.carKinds[k] = 1;
				}
			} else if (world.unsavedRandom.nextBoolean()) {
				int tmp = world.unsavedRandom.nextInt(4) + 4 - 1;
				for (int k = 1; k < train.carCount; k++)
					train.carKinds[k] = tmp;
			} else {
				for (int k = 1; k < train.carCount; k++)
					train.carKinds[k] = world.unsavedRandom.nextInt(4) + 4 - 1;
			}
		}
	}

	public abstract void createModules(boolean loading);

	public boolean handleEvent(String event, Object[] args) {
		return false;
	}

	/**
	 * Rejects the arrival only for a type 0 train bound to a line other than this slot's index;
	 * lineId -1 or any other type is accepted anywhere. A rejected train stays in the world and
	 * false is returned.
	 */
	public boolean arriveAtStation(Train train, int stationIndex) {
		boolean matched = true;
		if (!(train.trainType != 0 || (train.lineId == -1
				|| (world.slots[stationIndex].index == train.lineId)))) {
			matched = false;
		} else {
			if (train.trainType == 1)
				Analytics.playSoundEffect("telega_off");

			// stats[0] and stats[1] are booked separately in the ledger but paid and animated as
			// one sum; a zero total shows no coin.
			int baseFee = train.stats[0];
			int goldBonus = train.stats[1];
			int coinDelta = baseFee + goldBonus;

			world.pendingUsd += coinDelta;

			if (baseFee != 0)
				world.usdLedger.addTrain(baseFee);
			if (goldBonus != 0)
				world.usdLedger.addGold(goldBonus, train.stats[2]);

			world.notifyModules("train_arrived",
					new Object[] { train, world.slots[stationIndex] });

			if (coinDelta != 0) {
				world.notifyModules("fly_coin_station", new Object[] { world.slots[stationIndex], new Integer(coinDelta) });
				if (coinDelta > 0)
					Analytics.playSoundEffect("got_money");
				else
					Analytics.playSoundEffect("train_bad_tgt");
			}

			world.removeTrain(train);
		}
		return matched;
	}

	public abstract void tick();

	public abstract void buildLevel(int level);

	public void forwardDrag(int x, int y) {
		world.currentScene.onDrag(x, y);
	}

	/**
	 * Draws 1..max+over cars and folds any draw above the max onto the max. With max 5 and over 3,
	 * draws 6, 7 and 8 all become 5, so 5 cars comes up half the time.
	 */
	public void assignCars(Train train, TrainPointer source) {
		DefaultSettings cfg = world.gameConfig;
		int maxTrain = cfg.getInt("train_max_cars");
		train.carCount = world.randomSeed
				.nextInt(maxTrain + cfg.getInt("train_cars_over")) + 1;

		if (train.carCount > maxTrain)
			train.carCount = maxTrain;
	}

	/**
	 * target -1 marks an unarmed station, which spawns nothing.
	 */
	public void dispatchTrain(TrainPointer station) {
		if (station.target != -1) {
			int spawnBase = 0;
			int lineOverride = -1;

			// A true result from collectAtStation blocks the spawn with an error sound and leaves
			// the station armed.
			if (station.collectAtStation(null)) {
				Analytics.playSoundEffect("train_err");
			} else {
				// The target is read before being cleared, because it becomes the new train's
				// line.
				int itemsNeeded = station.target;
				station.penaltyCount = 0;
				station.target = -1;
				station.flashTicks = 30;

				// The else-if chain ticks the gray timer only when the crazy timer did not fire,
				// and a Timer's tick advances its count, so reordering these changes how often
				// each fires.
				if (world.crazyTimer != null && world.crazyTimer.tick()) {
					// A crazy train keeps line -1, so arriveAtStation accepts it at any station,
					// and its acceleration is halved after construction.
					spawnBase = 2;
				} else if (world.grayTimer != null && world.grayTimer.tick()) {
					lineOverride = 6;
				} else {
					lineOverride = itemsNeeded;
				}

				Train train = new Train(world, station.homeIndex, lineOverride,
						spawnBase);
				if (spawnBase == 2)
					train.acceleration = train.acceleration / 2;
			}
		}
	}

	public abstract int getLevelSeed(int level);

	/**
	 * Returns null when collectAtStation blocks the call; otherwise spawns a type 1 train with no
	 * line, charges usd_call_telega and switches to the train scene.
	 */
	public final Train callCar(TrainPointer station) {
		Train car = null;
		if (station.collectAtStation(null)) {
			Analytics.playSoundEffect("telega_err");
		} else {
			station.flashTicks = 30;
			car = new Train(world, station.homeIndex, -1, 1);

			int baseCost = world.gameConfig.getInt("usd_call_telega");

			// A positive band cuts a non-zero cost to 1 and a negative band raises it to at least
			// 2; a cost of 0 is never changed.
			if (baseCost != 0) {
				int compressor = getCompressor();
				if (compressor > 0)
					baseCost = 1;
				if (compressor < 0 && baseCost < 2)
					baseCost = 2;

				if (baseCost != 0) {
					world.pendingUsd += -baseCost;
					world.notifyModules("fly_coin_station", new Object[] { station, new Integer(-baseCost) });

					world.usdLedger.addTelegraph(-baseCost);
				}
			}

			setScene(world.trainScene);
		}
		return car;
	}

	public abstract void togglePause();

	public void forwardRelease(int x, int y) {
		world.currentScene.onRelease();
	}

	/**
	 * With getModeName() returning m and level seed 3, and no configSuffix, this loads cfg_m_3.
	 * loadSettings runs after it so it sees the merged layout values.
	 */
	public final void loadLevelConfig(int kind) {
		int levelSeed = getLevelSeed(world.level);
		String key = configSuffix != null ? configSuffix : "" + levelSeed;
		applyConfig("cfg_" + getModeName() + "_" + key, kind);
		loadSettings();
	}

	public abstract boolean hasNextLevel();

	/**
	 * Returns 0 when the compressor setting is 0, otherwise the comfort band from
	 * computeComfortBand.
	 */
	public final int getCompressor() {
		return world.gameConfig.getInt("compressor") == 0 ? 0
				: computeComfortBand();
	}

	/**
	 * A missing mode config is logged and ignored, so loading continues with common values.
	 */
	public final void loadConfig(int kind) {
		String path = "cfg_" + getModeName();
		try {
			applyConfig(path, kind);
		} catch (Exception e) {
			Utils.log("******* NOT FOUND CONFIG " + path);
		}
	}

	/**
	 * Maps progress and wealth (usd minus the level's starting usd) to a band from -2 to 2. Up to
	 * 30% progress gives 0. Above 30% up to 50%, wealth under -30 gives 2, over 40 gives -2.
	 * Higher up, over 50 gives -2, 41..50 gives -1, and debts give 1 or 2. Example: progress 80,
	 * wealth -20 gives 1; progress 60 with the same wealth gives 0, as -20 is not under -20.
	 */
	public final int computeComfortBand() {
		int band = -2;
		int wealth = world.usd - world.usdBaseline;
		int progress = world.progressPercent();
		if (progress > 75) {
			if (wealth <= 50) {
				band = wealth > 40 ? -1
						: (wealth < -30 ? 2 : (wealth < -10 ? 1 : 0));
			}
		} else if (progress > 50) {
			if (wealth <= 50) {
				band = wealth > 40 ? -1
						: (wealth < -30 ? 2 : (wealth < -20 ? 1 : 0));
			}
		} else if (progress > 30) {
			if (wealth <= 40) {
				band = wealth < -30 ? 2 : 0;
			}
		} else {
			band = 0;
		}
		return band;
	}

	public String getHowtoId() {
		return "rec_howto";
	}

	public boolean isHowtoEnabled() {
		return true;
	}

	/**
	 * Picks the rail_width:N entry with the largest N not above the screen's base height, and
	 * splits its value into back, switch and main rail widths. A zero rail_c_color or
	 * rail_c1_color falls back to rail_bk_color or rail_bk1_color.
	 */
	private final void loadSettings() {
		int bestWidth = -1;
		String bestRail = null;
		Iterator it = world.layoutConfig.stringValues.keySet().iterator();
		while (it.hasNext()) {
			String entry = (String) it.next();
			if (entry.startsWith("rail_width:")) {
				String key = entry;
				int v = Integer.parseInt(key.substring("rail_width:".length()));
				if (GraphicsContext.baseHeight >= v && v > bestWidth) {
					bestWidth = v;
					bestRail = (String) world.layoutConfig.stringValues.get(key);
				}
			}
		}

		int[] rails = Utils.parseInts(bestRail);
		world.layoutConfig.intValues.put("rail_width_back", rails[0]);
		world.layoutConfig.intValues.put("rail_width_switch", rails[1]);
		world.layoutConfig.intValues.put("rail_width", rails[2]);

		int cColor = ((Integer) world.layoutConfig.intValues.get("rail_c_color")).intValue();
		if (cColor == 0) {
			cColor = ((Integer) world.layoutConfig.intValues.get("rail_bk_color")).intValue();
		}
		world.layoutConfig.intValues.put("rail_c_color", cColor);

		int c1Color = ((Integer) world.layoutConfig.intValues.get("rail_c1_color")).intValue();
		if (c1Color == 0) {
			c1Color = world.layoutConfig.getInt("rail_bk1_color");
		}
		world.layoutConfig.intValues.put("rail_c1_color", c1Color);

		// Drag sensitivity is scaled from 320-based units to the screen.
		world.context.host.threshold = GraphicsContext.scale320(world.gameConfig.getInt("sens_drag"));
	}

	/**
	 * Exceptions while drawing are swallowed, so a missing layout key skips the bar for that
	 * frame.
	 */
	public final void drawStatusBar() {
		try {
			int barBg = world.layoutConfig.getInt("status_back_color");
			int nameColor = world.layoutConfig.getInt("status_text_color_name") | 0xff000000;
			int dayColor = world.layoutConfig.getInt("status_text_color_day") | 0xff000000;
			int goldColor = world.layoutConfig.getInt("status_text_color_total") | 0xff000000;
			int growColor = world.layoutConfig.getInt("status_text_color_plus") | 0xff000000;
			int shrinkColor = world.layoutConfig.getInt("status_text_color_minus") | 0xff000000;
			int fontCode = world.layoutConfig.getInt("status_font");

			int fontFlags = 0;
			// A negative status_font sets flag 256 and uses its absolute value as the size.
			if (fontCode < 0) {
				fontFlags |= 256;
				fontCode = GraphicsContext.scale320Nonzero(-fontCode);
			} else {
				fontCode = GraphicsContext.scale320Nonzero(fontCode);
			}

			String s[] = statusLines;
			if (levelTitle == null) {
				String key = world.layoutConfig.getStringOr("demo_title", "");
				if (key.length() != 0)
					levelTitle = GraphicsContext.instance.readText(key);
				else
					levelTitle = GraphicsContext.instance.readText("game_"
							+ getModeName() + "_level_" + getLevelSeed(world.level));
			}

			s[0] = levelTitle;
			if (dayLabel == null) {
				dayLabel = GraphicsContext.instance.readText("stts_day") + " ";
			}
			s[1] = dayLabel + world.currentDay();
			// Placeholder money strings are measured for the layout, so the bar's width depends
			// only on title and day and does not jitter as the amount changes; the real amounts
			// are written in after the bar is drawn.
			s[2] = "$9999";
			s[3] = "(+999)";

			Point tp = textMeasure;
			int[] sl = statusWidths;

			int lineH = 0;
			int totalW = 0;
			for (int k = 0; k < s.length; k++) {
				GraphicsContext.instance.measureText(s[k], fontFlags | fontCode, tp);
				sl[k] = tp.x;
				totalW += tp.x;
				if (lineH < tp.y)
					lineH = tp.y;
			}
			lineH += GraphicsContext.scale320Nonzero(2);

			int pad = lineH / 2;
			// Adds two pad widths on each side of the measured text.
			totalW += (pad << 1) + (pad << 1);
			int leftX = (GraphicsContext.baseWidth - totalW) / 2;
			int barY = GraphicsContext.baseHeight - lineH;
			GraphicsContext.instance.fillRect(leftX, barY, totalW, lineH, barBg);

			GraphicsContext.instance.drawString(leftX + pad, barY, s[0],
					nameColor, fontFlags | fontCode);

			s[2] = "$" + world.usd;

			int usdDelta = world.usd - world.usdBaseline;
			if (usdDelta < 0) {
				s[3] = "(" + usdDelta + ")";
			} else {
				s[3] = "(+" + usdDelta + ")";
			}
			// The change text is right-aligned inside the padding, and the balance sits directly
			// to its left.
			int deltaW = GraphicsContext.instance.measureLine(s[3], fontFlags | fontCode).x;
			int goldX = leftX + totalW - pad - deltaW
					- GraphicsContext.instance.measureLine(s[2], fontFlags | fontCode).x;

			GraphicsContext.instance.drawString(totalW + leftX - pad - deltaW, barY, s[3],
					usdDelta >= 0 ? growColor : shrinkColor, fontFlags | fontCode);
			GraphicsContext.instance.drawString(goldX, barY, s[2],
					goldColor, fontFlags | fontCode);
			// the day label is centred between the title and the money text
			int dayX = (leftX + pad + sl[0] + goldX) / 2 - sl[1] / 2;
			GraphicsContext.instance.drawString(dayX, barY, s[1],
					dayColor, fontFlags | fontCode);
		} catch (Exception e) {
		}
	}

	/**
	 * Draws each active, armed slot; the penalty look is used once it has more than one penalty
	 * and penalties cost money.
	 */
	public final void drawArmedStations() {
		for (int k = 0; k < world.slots.length; k++) {
			TrainPointer slot = world.slots[k];
			if (slot != null && slot.active && slot.target != -1)
				world.boardView.drawTrain(slot,
						slot.penaltyCount > 1 && world.gameConfig.getInt("usd_peni") > 0);
		}
	}

	/**
	 * Loads common config, then the mode's, then applies mlv:<mode>:<key> lists, then the
	 * per-level config last so it overrides both. Each list has one value per level; levels past
	 * its end use the last entry, and * keeps the existing value. With list 10 20 *, level 1 sets
	 * 20 and level 4 keeps the old value.
	 */
	public void loadVariants() {
		applyConfig("cfg_common", 3);
		loadConfig(3);

		String prefix = "mlv:" + getModeName() + ":";
		int plen = prefix.length();

		Vector entries = new Vector();
		Iterator it = world.gameConfig.stringValues.keySet().iterator();
		while (it.hasNext()) {
			String k = (String) it.next();
			if (k.startsWith(prefix))
				entries.add(k);
		}

		for (int k = 0; k < entries.size(); k++) {
			int level = world.level;
			String key = (String) entries.get(k);
			String[] values = Utils.splitWords((String) world.gameConfig.stringValues.get(key));
			key = key.substring(plen);

			if (level >= values.length)
				level = values.length - 1;
			if (!"*".equals(values[level])) {
				int value = Integer.parseInt(values[level]);
				world.gameConfig.intValues.put(key, value);
				Utils.log("SET " + key + " " + value);
			}
		}
		loadLevelConfig(3);
	}

	/**
	 * First pass reads keys chaos:C:V:L to count categories and variants per category; colons
	 * become spaces so C and V parse as integers, and the array allows category numbers up to 99.
	 * Key chaos:2:1:0 makes at least 3 categories and 2 variants in category 2.
	 */
	public void loadChaosRules() {
		String chaosPrefix = "chaos:";
		int offset = chaosPrefix.length();
		int variantCounts[] = new int[100];

		int maxCategories = 0;
		Iterator it = world.gameConfig.stringValues.keySet().iterator();
		while (it.hasNext()) {
			String k = (String) it.next();
			if (k.startsWith("chaos:")) {
				try {
					k = k.substring(offset).replace(':', ' ');
					int parts[] = Utils.parseInts(k);

					if (maxCategories < parts[0] + 1)
						maxCategories = parts[0] + 1;
					if (variantCounts[parts[0]] < parts[1] + 1)
						variantCounts[parts[0]] = parts[1] + 1;
				} catch (Exception e) {
					Utils.log("*** ERROR key " + k);
					e.printStackTrace();
				}
			}
		}

		// re-roll one variant per category until chaos_ok1 is set or chaos_ok2 was seen three times
		boolean ok1Seen;
		int ok2Count;
		do {
			ok1Seen = false;
			ok2Count = 0;
			// Each round picks one random variant per category and applies its lines in order
			// until a line number is missing. Values from earlier rounds are overwritten, not
			// undone.
			for (int category = 0; category < maxCategories; category++) {
				int variant = world.randomSeed.nextInt(variantCounts[category]);
				for (int line = 0;; line++) {
					String key = "chaos:" + category + ":" + variant + ":" + line;
					String value = (String) world.gameConfig.stringValues.get(key);
					if (value == null)
						break;
					try {
						int space = value.indexOf(' ');
						String name = value.substring(0, space).trim();
						key = name;
						String setting = value.substring(space + 1).trim();
						Utils.log("SET " + name + " " + setting);

						// A leading ~ stores the value as a string under the name without the ~;
						// other names store integers, and only those can count as chaos_ok1 or
						// chaos_ok2.
						if (name.charAt(0) == '~') {
							key = name.substring(1);
							world.gameConfig.stringValues.put(key, setting);
						} else {
							world.gameConfig.intValues.put(key, Integer.parseInt(setting));

							if (name.equals("chaos_ok2"))
								ok2Count++;
							if (name.equals("chaos_ok1"))
								ok1Seen = true;
						}
					} catch (Exception e) {
						Utils.log("*** ERROR PROCESS chaos:" + category + ":" + variant + ":"
								+ line + " = " + (String) world.gameConfig.stringValues.get(key));
						e.printStackTrace();
					}
				}
			}
		} while (!ok1Seen && ok2Count < 3);
	}

	public void onResume() {
	}

	/**
	 * When the current scene does not consume back, usage stats are reset when a stat slot is set,
	 * then the game is saved and the pause menu opened.
	 */
	public void onBack() {
		if (!world.currentScene.handleBack()) {
			try {
				if (Analytics.statSlot != 0) {
					Analytics.gameMode = Analytics.statSlot;
					Analytics.stats[0][1] = 0L;
					Analytics.saveStats();

					PrefsStore.instance.putInt("usrstat_every", Analytics.gameMode);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Utils.saveGame(this);
			new PauseMenu(world);
		}
	}

	public boolean isRunning() {
		return world.currentScene.isTimeRunning();
	}

	/**
	 * Modules get one final update before the list is cleared. Each helper's back reference to the
	 * game is cut before it is dropped, and cached images and composites are freed.
	 */
	public void dispose() {
		Game state = world;
		for (int k = 0; k < state.modules.size(); k++)
			state.modules.get(k).update();
		state.modules.clear();

		for (int k = 0; state.slots != null && k < state.slots.length; k++) {
			if (state.slots[k] != null)
				state.slots[k].release();
		}
		state.slots = null;
		// The cached board image (tag) is released before boardView is dropped.
		GraphicsContext.instance.freeBitmap(state.boardView.tag);
		state.boardView.game = null;
		state.boardView = null;
		state.railDrawer.game = null;
		state.railDrawer = null;

		state.spriteBatch.game = null;
		state.spriteBatch = null;
		state.crashChecker.game = null;
		state.crashChecker = null;
		state.trailDrawer.game = null;
		state.trailDrawer = null;
		state.buildQueue.game = null;
		state.buildQueue = null;
		if (state.crazyTimer != null)
			state.crazyTimer.owner = null;
		state.crazyTimer = null;
		if (state.context != null)
			state.context.detach();
		world = null;

		GraphicsContext.instance.dropComposites("tr_*");
		GraphicsContext.instance.dropComposites("depo_*");
		GraphicsContext.instance.dropComposites("building_*");

		GraphicsContext.instance.dropComposites("shovelll");
	}

	/**
	 * Penalty growth: with usd_peni 4 at the third penalty, mode 1 charges -12 and mode 2 charges
	 * -4 + (3 * -4) / 2 = -10; other modes charge -4 each time.
	 */
	public final void tickPenalties() {
		for (int k = 0; k < world.slots.length; k++) {
			TrainPointer slot = world.slots[k];
			// Only armed slots (penaltyTicks > 0) count down. Each expiry adds one to penaltyCount and
			// re-arms for peni_hticks*100 ticks.
			if (slot != null && slot.active && slot.target != -1 && slot.penaltyTicks > 0
					&& --slot.penaltyTicks <= 0) {
				slot.penaltyCount++;
				slot.penaltyTicks = world.gameConfig.getInt("peni_hticks") * 100;
				int delta = -world.gameConfig.getInt("usd_peni");
				int modeP = world.gameConfig.getInt("peni_progress_mode");
				if (modeP == 1)
					delta *= slot.penaltyCount;
				if (modeP == 2)
					delta += (slot.penaltyCount * delta) / 2;

				if (delta != 0) {
					world.pendingUsd += delta;
					world.notifyModules("fly_coin_station",
							new Object[] { slot, new Integer(delta) });

					world.usdLedger.addPenalty(delta);
					// The frame is recorded only for a slot's first penalty.
					if (slot.penaltyCount == 1) {
						slot.penaltyFrame = world.boardView.frame;
					}
				}
			}
		}
	}

	/**
	 * The button is square: in 320-based units, 40 for the image plus two 3 margins and two 1 pads
	 * gives 48 each way, placed at the bottom edge with the image inset by margin plus pad.
	 */
	public final void createPauseButton() {
		world.playButton = world.context.addButton("play", "", new CallbackTask(this));
		int size = GraphicsContext.scale320Nonzero(40);
		int margin = GraphicsContext.scale320Nonzero(3);
		int pad = GraphicsContext.scale320Nonzero(1);
		world.playButton.backAlpha = 0;
		world.playButton.borderWidth = 0;
		world.playButton.image = "btn_pause_tlg";
		world.playButton.imageAlign = "c";
		world.playButton.box.width = (margin << 1) + size + (pad << 1);
		world.playButton.box.height = size + (margin << 1) + (pad << 1);
		world.playButton.box.y = GraphicsContext.baseHeight
				- world.playButton.box.height;
		world.playButton.imageRect.x = margin + pad;
		world.playButton.imageRect.y = margin + pad;
	}

	public final void upgradeGrayTrains() {
		if (world.grayTimer != null) {
			int delay = world.gameConfig.getInt("gray1_done");
			Vector candidates = null;
			Iterator it = world.trains.iterator();

			while (it.hasNext()) {
				Train t = (Train) it.next();
				if (t.lineId == 6 && world.elapsedTicks - t.startTime >= delay) {
					if (candidates == null) {
						candidates = new Vector();
						for (int k = 0; k < world.slots.length; k++) {
							TrainPointer sl = world.slots[k];
							if (sl != null && sl.block != null
									&& sl.block.track1.active && sl.index < 6)
								candidates.add(new Integer(k));
						}
						if (candidates.size() == 0)
							return;
					}

					Integer idx = (Integer) candidates.get(
							world.randomSeed.nextInt(candidates.size()));
					t.lineId = idx.intValue();
				}
			}
		}
	}

	/**
	 * Starting money is 100, or on later levels the sum of the two values stored when the previous
	 * level was passed; that amount becomes the baseline for wealth and the status delta. Any
	 * saved game is deleted.
	 */
	public final void startLevel() {
		world.usd = 100;

		if (world.level > 0) {
			int stored[] = PrefsStore.instance.getIntArray("passed_"
					+ getModeName() + "_level_" + (world.level - 1));

			if (stored.length == 2)
				world.usd = stored[0] + stored[1];
		}

		world.usdBaseline = world.usd;

		Utils.deleteSave(this);
	}

	public int getTickInterval() {
		// Speed 50 gives 55, 100 gives 30 and 0 gives 80. Otherwise world.tickInterval, or 100 when it is
		// zero.
		return world.currentScene == world.trainScene && isRunning() ? 30
				+ (100 - PrefsStore.instance.getInt("game_speed", 50)) / 2
				: (world.tickInterval != 0 ? world.tickInterval : 100);
	}
}

/*
 * Runs game mode "3", in which some trains periodically become TNT trains. assignCars counts
 * tntPeriod down on each new type-0 train; at zero the train gets flag 1, a destination, a fixed
 * speed and a sound, and configureTrain turns its wagons into TNT wagons. arriveAtStation and
 * crashTrain only queue TNT stations and crashed TNT trains into lists that tick clears first and
 * then handles after super.tick: reached stations are moved to a free row or column, and crashed
 * trains trigger triggerTntBlast. buildLevel continues the grid saved by onResume on the previous
 * level unless the level is a TNT step or the load fails, in which case it generates a fresh grid.
 * crashCount temporarily scales crash payouts while TNT crashes are processed.
 */
package game.train;

import com.google.ads.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import app.game.CrashEvent;
import app.game.Game;
import app.game.ModeRegistry;
import app.game.Analytics;
import app.game.Train;
import app.game.Timer;
import app.game.TrainPointer;
import app.background.TerrainLayer;
import app.rail.RailGameScreen;
import app.track.RYTrack;
import app.track.RyGrid;
import app.track.RyStationBlock;
import app.util.BooleanHolder;
import app.util.GraphicsContext;
import app.util.IntHolder;
import app.util.PointDouble;
import app.util.PointInt;
import app.util.PrefsStore;
import game.boss.Crazy2Event;
import game.boss.PigSpawner;
import game.boss.DevilBoss;
import game.boss.DiavolEvent;
import game.boss.GoldFall;
import game.boss.GoldManager;
import game.boss.Minion;
import game.boss.PigEvent;
import game.boss.VolcanoHazard;
import game.boss.Witch;
import game.boss.WitchSpell;
import game.boss.FireballSource;
import game.boss.Devil;
import game.boss.BallSpell;
import game.boss.BadTreeSpell;
import game.boss.Lightning;
import app.ui.TouchInput;

public final class PriroRio extends RailGameScreen {
	/**
	 * Three states: positive counts type-0 trains until the next TNT train, negative holds the
	 * tick at which counting starts, and zero means no TNT trains. It is saved with the game
	 * state.
	 */
	private int tntPeriod;
	private int cityTntTimer;
	/**
	 * Above zero while a TNT crash is being handled; crashTrain then multiplies the crash payouts.
	 */
	private int crashCount;
	private Vector reachedStations;
	private Vector crashedTrains;

	public PriroRio(TouchInput input) {
		super(input);
		reachedStations = new Vector();
		crashedTrains = new Vector();
	}

	private void triggerTntBlast(Train train) {
		PointInt pt = new PointInt();
		// The blast centre is the middle car, converted to screen units so the 100 by 70 range is
		// measured on the board view.
		int trainX = world.boardView.scaleX(train.carX[train.carCount / 2]);
		int trainY = world.boardView.scaleY(train.carY[train.carCount / 2]);
		int xRange = GraphicsContext.scale320Nonzero(100);
		int yRange = GraphicsContext.scale320Nonzero(70);

		Vector nearby = new Vector();
		Iterator it = world.allTracks.iterator();
		while (it.hasNext()) {
			RYTrack t = (RYTrack) it.next();
			// Tracks touching the first or last grid column are spared unless their shape is below
			// 4.
			if (t.active
					&& ((t.node1.cell.x != 0
							&& t.node1.cell.x != world.grid.width - 1
							&& t.node2.cell.x != 0
							&& t.node2.cell.x != world.grid.width - 1) || t.shape < 4)) {
				int w = Game.trackWidth(t);
				world.boardView.computeSignalPoint(t, w / 2, pt);
				if (Math.abs(trainX - pt.x) <= xRange
						&& Math.abs(trainY - pt.y) <= yRange)
					nearby.add(t);
			}
		}

		// Every train with a game that occupies a nearby track is crashed as well, each with the
		// TNT multipliers applied.
		for (int ti = world.trains.size() - 1; ti >= 0; --ti) {
			Train t = (Train) world.trains.get(ti);
			if (t.game != null) {
				boolean overlaps = false;
				for (int ai = 0; ai < t.occupiedCount; ++ai) {
					if (nearby.contains(t.segments[ai])) {
						overlaps = true;
						break;
					}
				}
				if (overlaps) {
					PointDouble crashPos = new PointDouble();
					crashPos.x = t.carX[t.carCount / 2];
					crashPos.y = t.carY[t.carCount / 2];
					world.notifyModules("train_crash_pt", new Object[] {
							crashPos, t });
					world.notifyModules("fire", crashPos);
					// Raising crashCount makes crashTrain apply the TNT multipliers even to
					// trains that are not TNT themselves.
					++crashCount;
					crashTrain(t, null);
					--crashCount;
				}
			}
		}

		// A zero or negative configured cost becomes 1, so for example a cost of 5 and three
		// nearby tracks subtracts 15 from pendingUsd and the ledger.
		int tntCost = world.gameConfig.getInt("g3_tnt_track_usd");
		if (tntCost <= 0)
			tntCost = 1;
		tntCost = -tntCost;

		Iterator trIt = nearby.iterator();
		while (trIt.hasNext()) {
			RYTrack t = (RYTrack) trIt.next();
			world.notifyModules("del_rail_ani", t);
			t.setActive(false);
			world.pendingUsd += tntCost;
			world.usdLedger.addDeletedRail(tntCost);
		}

		// A crash event is dropped if it involves a blasted track, or if its cell no longer has
		// any active track in any direction.
		for (int ti = world.crashEvents.size() - 1; ti >= 0; --ti) {
			CrashEvent ce = (CrashEvent) world.crashEvents.get(ti);
			if (nearby.contains(ce.segmentA) || nearby.contains(ce.segmentB)
					|| nearby.contains(ce.segmentC)) {
				world.crashEvents.remove(ti);
			} else if (ce.cell != null) {
				boolean hasTrack = false;
				for (int ai = 0; ai < ce.cell.directions.length; ++ai) {
					if (ce.cell.directions[ai] == null)
						continue;
					RYTrack[] adj = ce.cell.directions[ai].tracks;
					for (int ti2 = 0; ti2 < adj.length; ++ti2) {
						if (adj[ti2] != null && adj[ti2].active) {
							hasTrack = true;
							break;
						}
					}
					if (hasTrack)
						break;
				}
				if (!hasTrack)
					world.crashEvents.remove(ti);
			}
		}

		world.boardView.addDirty(2);
		// tick counts this down and plays "city_tnt" when it reaches 0.
		cityTntTimer = 20;
	}

	/**
	 * Every third level, starting at 0, is a TNT step: buildLevel generates a fresh grid for it,
	 * and the level button is drawn square.
	 */
	public static boolean isTntStep(int level) {
		return level % 3 == 0;
	}

	public static void register() {
		ModeRegistry.register("3", new PriroRioFactory());
	}

	/**
	 * Reads the layout, events and trains that onResume wrote on the previous level; an exception
	 * here makes buildLevel generate a fresh grid. Slots lose their target and penalties, and
	 * trains restart with startTime 0. A speed below a third of the maximum is raised to 60
	 * percent, for example 3 becomes 6 when the maximum is 10.
	 */
	private void loadGridState() throws IOException {
		byte[] data = GraphicsContext.instance.readFile("grid3_"
				+ (world.level - 1));
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
		world.loadLayout(dis);

		for (int i = 0; i < world.slots.length; ++i) {
			TrainPointer si = world.slots[i];
			if (si != null) {
				si.target = -1;
				si.penaltyCount = 0;
				si.penaltyTicks = 0;
			}
		}

		world.loadEvents(dis);
		world.loadTrains(dis);
		double maxSpd = world.gameConfig.getScaled("train_speed_max");

		for (int ti = 0; ti < world.trains.size(); ++ti) {
			Train t = (Train) world.trains.get(ti);
			t.startTime = 0L;
			if (t.speed < maxSpd / 3.0)
				t.speed = 0.6 * maxSpd;
		}
	}

	@Override
	public final String getModeName() {
		return "3";
	}

	@Override
	public final void loadState(DataInputStream dis) throws IOException {
		super.loadState(dis);
		tntPeriod = dis.readInt();
	}

	@Override
	public final void saveState(DataOutputStream dos) throws IOException {
		super.saveState(dos);
		dos.writeInt(tntPeriod);
	}

	@Override
	public final void crashTrain(Train train, Object source) {
		boolean counted = false;
		// A TNT train is queued for a blast only once per tick, because crashedTrains is cleared
		// in tick.
		if ((train.flags & 1) != 0 && !crashedTrains.contains(train)) {
			crashedTrains.add(train);
			++crashCount;
			counted = true;
		}

		int oldTrain = world.gameConfig.getInt("usd_crash_train");
		int oldWagon = world.gameConfig.getInt("usd_crash_wagon");

		if (crashCount > 0) {
			int trainMul = 0;
			int wagonMul = 0;
			try {
				trainMul = world.gameConfig.getInt("g3_tnt_train_usd_mul");
			} catch (Exception e) {
			}
			try {
				wagonMul = world.gameConfig.getInt("g3_tnt_wagon_usd_mul");
			} catch (Exception e) {
			}
			if (trainMul <= 0)
				trainMul = 1;
			if (wagonMul <= 0)
				wagonMul = 1;
			world.gameConfig.intValues.put("usd_crash_train", trainMul * oldTrain);
			world.gameConfig.intValues.put("usd_crash_wagon", wagonMul * oldWagon);
		}

		super.crashTrain(train, source);

		if (crashCount > 0) {
			world.gameConfig.intValues.put("usd_crash_train", oldTrain);
			world.gameConfig.intValues.put("usd_crash_wagon", oldWagon);
		}
		if (counted)
			--crashCount;
	}

	@Override
	public final void assignCars(Train train, TrainPointer source) {
		chooseCarCount(train, source);
		if (train.trainType == 0 && tntPeriod > 0) {
			--tntPeriod;
			if (tntPeriod == 0) {
				train.flags |= 1;
				train.lineId = 7;
				if (world.level != 0 && world.randomSeed.nextInt(3) == 0) {
					do {
						train.lineId = world.randomSeed.nextInt(6);
					} while (source.index == train.lineId);
				}
				tntPeriod = world.gameConfig.getInt("g3_tnt_period");
				// The next period is two thirds of the configured value plus a random share of up
				// to half, for example 90 gives 60 to 104.
				tntPeriod = tntPeriod * 2 / 3 + world.randomSeed.nextInt(tntPeriod / 2);

				train.speed = world.gameConfig.getScaled("train_speed_max") * 6.0 / 10.0;
				train.soundName = "train_tnt";

				// The TNT toast is shown only once, recorded in PrefsStore, and never while
				// paused.
				if (!world.isPaused() && PrefsStore.instance.getInt("ballon_tnt", 0) == 0) {
					PrefsStore.instance.putInt("ballon_tnt", 1);
					Object[] toast = new Object[] { new IntHolder(40), train };
					world.timedEvents.put("tnt_train", toast);
				}
			}
		}
	}

	@Override
	public final void configureTrain(Train train, TrainPointer source) {
		super.configureTrain(train, source);
		// The cars behind a TNT train's engine are TNT wagons (kind 14); carKinds exists only now.
		if ((train.flags & 1) != 0)
			for (int i = 1; i < train.carCount; ++i)
				train.carKinds[i] = 14;
	}

	@Override
	public final void createModules(boolean paused) {
		super.createModules(paused);
		TerrainLayer.launch(world, paused);
		new GoldManager(world);
		new GoldFall(world, paused);
		new Crazy2Event(world, paused);
		new PigEvent(world, paused);
		new Witch(world, paused);
		new WitchSpell(world, paused);
		new Minion("saucer", world, paused);
		new VolcanoHazard(world, paused);
		new FireballSource(world, paused);
		new BallSpell(world, paused);
		new BadTreeSpell(world, paused);
		new Devil(world, paused);
		new DiavolEvent(world, paused);
		new DevilBoss(world, paused);
		new PigSpawner(world, paused);
		new Lightning(world, paused);

		if (!paused) {
			world.crazyTimer = new Timer(world,
					world.gameConfig.getInt("crazy1_period"),
					world.gameConfig.getInt("crazy1_first"));
			world.grayTimer = new Timer(world,
					world.gameConfig.getInt("gray1_period"),
					world.gameConfig.getInt("gray1_first"));
		}
	}

	@Override
	public final boolean handleEvent(String event, Object[] data) {
		boolean handled = true;
		if ("saucer:can_fly_train".equals(event)) {
			Train train = (Train) data[0];
			BooleanHolder result = (BooleanHolder) data[1];
			// Saucers may not carry type-0 TNT trains.
			if (train.trainType == 0 && (train.flags & 1) != 0)
				result.value = false;
		} else {
			handled = super.handleEvent(event, data);
		}
		return handled;
	}

	@Override
	public final boolean arriveAtStation(Train train, int slotIdx) {
		if ((train.flags & 1) != 0) {
			int dest = train.lineId;
			// The station is queued for relocation in the next tick, and the wildcard 7 is pinned
			// to the actual station.
			if (dest == 7 || dest == world.slots[slotIdx].index) {
				reachedStations.add(world.slots[slotIdx]);
				train.lineId = world.slots[slotIdx].index;
			}
		}
		return super.arriveAtStation(train, slotIdx);
	}

	@Override
	public final void tick() {
		// Both lists are cleared before super.tick, so only arrivals and crashes from this tick
		// are handled below.
		reachedStations.clear();
		crashedTrains.clear();
		super.tick();

		if (cityTntTimer > 0 && --cityTntTimer == 0)
			Analytics.playSoundEffect("city_tnt");

		if (!isRunning())
			return;

		// A negative period waits until elapsedTicks reaches its absolute value, for example -300
		// starts a new countdown at tick 300.
		if (tntPeriod < 0 && world.elapsedTicks >= -tntPeriod) {
			tntPeriod = world.gameConfig.getInt("g3_tnt_period");
			tntPeriod = tntPeriod * 2 / 3 + world.randomSeed.nextInt(tntPeriod / 2);
		}

		// Move stations reached by TNT trains to a free block
		for (int bi = 0; bi < reachedStations.size(); ++bi) {
			TrainPointer slot = (TrainPointer) reachedStations.get(bi);
			IntHolder cols = new IntHolder();
			IntHolder rows = new IntHolder();
			computeGridSize(new IntHolder[] { cols, rows });
			int maxCol = cols.value;
			int maxRow = rows.value;

			Vector positions = new Vector();
			// Indices below maxCol stand for columns, and the rest stand for rows stored one
			// higher. With 4 columns and 3 rows, index 5 becomes row 2. Candidates are drawn
			// without replacement until no station's block lies on that line.
			for (int i = 0; i < maxCol + maxRow; ++i)
				positions.add(Integer.valueOf(i));

			int pos;
			boolean isRow, isFree;
			do {
				pos = ((Integer) positions.remove(world.randomSeed.nextInt(positions.size()))).intValue();
				if (pos >= maxCol) {
					pos -= maxCol;
					isRow = true;
				} else {
					isRow = false;
				}
				if (isRow)
					++pos;

				isFree = true;
				for (int s = 0; s < world.slots.length; ++s) {
					TrainPointer other = world.slots[s];
					if (other == null) continue;
					RyStationBlock attach = other.block;
					if (attach.row == pos && attach.reversed == isRow) {
						isFree = false;
						break;
					}
				}
			} while (!isFree);

			Vector blocks = new Vector();
			for (int i = 0; i < world.stationBlocks.length; ++i) {
				RyStationBlock b = world.stationBlocks[i];
				if (b.reversed == isRow && b.row == pos) {
					blocks.add(b);
				}
			}
			// With a single block on the line that block is used; otherwise one of the first two
			// is chosen at random.
			RyStationBlock block = blocks.size() == 1
					? (RyStationBlock) blocks.get(0)
					: (RyStationBlock) blocks.get(world.randomSeed.nextInt(2));

			world.boardView.addDirty(2);
			slot.target = -1;
			slot.penaltyTicks = 0;
			// The old station is shut: its main tracks and direction tracks are deactivated, the
			// direction tracks are locked, crash events and trains on those tracks are removed,
			// and only tracks that were active get the deletion animation.
			slot.active = false;

			boolean hasMain1 = slot.block.track1.active;
			boolean hasMain2 = slot.block.track2.active;
			slot.block.track1.setActive(false);
			slot.block.track2.setActive(false);
			for (int d2 = 0; d2 < 3; ++d2) {
				if (slot.block.direction.tracks[d2] != null) {
					slot.block.direction.tracks[d2].locked = true;
					slot.block.direction.tracks[d2].setActive(false);
				}
			}

			for (int ti = world.crashEvents.size() - 1; ti >= 0; --ti) {
				CrashEvent ce = (CrashEvent) world.crashEvents.get(ti);
				if (ce.segmentA == slot.block.track1 || ce.segmentA == slot.block.track2)
					world.crashEvents.remove(ti);
			}

			for (int ti = world.trains.size() - 1; ti >= 0; --ti) {
				Train t = (Train) world.trains.get(ti);
				boolean overlaps = false;
				for (int ai = 0; ai < t.occupiedCount; ++ai) {
					if (t.segments[ai] == slot.block.track1
							|| t.segments[ai] == slot.block.track2
							|| t.segments[ai] == slot.block.edges[0]) {
						overlaps = true;
						break;
					}
				}
				if (overlaps)
					world.removeTrain(t);
			}

			if (hasMain1)
				world.notifyModules("del_rail_ani", slot.block.track1);
			if (hasMain2)
				world.notifyModules("del_rail_ani", slot.block.track2);

			slot.block = block;
			// The moved station opens again after station_show_ticks.
			slot.openTime = world.elapsedTicks + world.gameConfig.getInt("station_show_ticks");
			Analytics.playSoundEffect("city_tnt");
		}

		// Blast the tracks around crashed TNT trains
		for (int ci = 0; ci < crashedTrains.size(); ++ci)
			triggerTntBlast((Train) crashedTrains.get(ci));
	}

	@Override
	public final void buildLevel(int level) {
		// Only one buildLevel call is allowed per world. A second call throws.
		if (world.grid != null)
			throw new RuntimeException();

		world.level = level;
		loadVariants();

		// Levels that are not TNT steps try to continue the previous level's saved grid; TNT steps
		// and failed loads fall through to generation.
		boolean needGen = true;

		if (!isTntStep(level)) {
			try {
				loadGridState();
				stationTimer = 33;
				tntPeriod = world.gameConfig.getInt("g3_tnt_period");
				tntPeriod = tntPeriod * 2 / 3 + world.randomSeed.nextInt(tntPeriod / 2);
				needGen = false;
			} catch (Exception e) {
				Utils.log("***********");
				Utils.log("*** ERROR: cannot read saved GRID. level=" + level);
				Utils.log("***********");
			}
		}

		if (needGen) {
			world.grid = new RyGrid();
			world.allTracks = world.grid.edges;
			world.grid.build(
					world.gameConfig.getInt("grid_cx"),
					world.gameConfig.getInt("grid_cy"));
			RyStationBlock.buildAll(world);
			placeStations();
			stationTimer = -1;
			// On a fresh grid the TNT countdown starts once the tick reaches slot 5's open time.
			tntPeriod = (int) -world.slots[5].openTime;
		}

		createModules(false);
		world.currentScene.enter();
		startLevel();
	}

	private void chooseCarCount(Train train, TrainPointer slot) {
		// A train about to become a TNT train has three cars.
		if (tntPeriod == 1)
			train.carCount = 3;
		else
			super.assignCars(train, slot);
	}

	@Override
	public final int getLevelSeed(int level) {
		// Levels repeat every twelve, so level 13 uses the seed of level 1.
		return level % 12;
	}

	@Override
	public final void loadVariants() {
		super.loadVariants();
		// Levels from 12 onward add the chaos rules, which also raise usd_train by one.
		if (world.level >= 12)
			loadChaosRules();
	}

	@Override
	public final void loadChaosRules() {
		super.loadChaosRules();
		int val = world.gameConfig.getInt("usd_train");
		world.gameConfig.intValues.put("usd_train", val + 1);
	}

	@Override
	public final void onResume() {
		// The grid is saved only when the next level continues it. Each closed slot's openTime is
		// turned from an absolute tick into ticks remaining, at least 1, before writing "grid3_"
		// plus the current level, which loadGridState reads on the next level. Write errors are
		// only printed.
		if (!isTntStep(world.level + 1)) {
			for (TrainPointer si : world.slots) {
				if (si == null || si.active)
					continue;
				si.openTime -= world.elapsedTicks;
				if (si.openTime < 1L)
					si.openTime = 1L;
			}
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(bos);
				world.saveLayout(dos);
				world.saveEvents(dos);
				world.saveTrains(dos);
				dos.flush();
				GraphicsContext.instance.writeFile("grid3_" + world.level,
						bos.toByteArray());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

/*
 * Base screen for rail-building play. It owns four helpers: a coin-paid player build queue, a
 * train scene, a build scene and a pause scene. The train scene starts as current, and setScene,
 * togglePause and drawLayer switch or read world.currentScene. buildLevel sets up the level once:
 * config, grid, station blocks, six stations and modules. After that, each running tick opens
 * stations at their scheduled times and arms linked stations with random targets through the
 * stationTimer countdown. It then updates trains, checks crashes and applies penalties. saveState
 * and loadState write and read the same fields in the same order.
 */
package app.rail;

import com.google.ads.Utils;
import com.google.ads.c.InputMode;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Vector;

import app.game.Analytics;
import app.game.GameMode;
import app.game.Game;
import app.game.RailBuildQueue;
import app.game.RailBuilder;
import app.game.ModeTapHandler;
import app.game.TapActionHandler;
import app.game.Timer;
import app.game.Train;
import app.game.TrainPointer;
import app.dorrinex.CrashFlyAnimation;
import app.dorrinex.DustAnimation;
import app.dorrinex.FireAnimation;
import app.dorrinex.FlyCoinAnimation;
import app.dorrinex.TrainArrivalAnimation;
import app.track.RyGrid;
import app.track.RyStationBlock;
import app.ui.Button;
import app.ui.TouchInput;
import app.util.BooleanHolder;
import app.util.GraphicsContext;
import app.util.IntHolder;
import app.util.PrefsStore;

public abstract class RailGameScreen extends GameMode
{
	/**
	 * Ticks left until another station gets armed; -1 until the first new station opens.
	 */
	public int stationTimer;
	
	/**
	 * Player-built tracks go here, separate from world.buildQueue. This queue is ticked, drawn,
	 * saved and added to collectTracks along with the world's tracks.
	 */
	private RailBuildQueue playerQueue;	
	private ModeTapHandler trainScene;
	public RailBuilder buildScene;	
	private TapActionHandler pauseScene;

	/**
	 * Opens the build scene (PlayModeOffTask).
	 */
	public Button nrButton;
	
	public RailGameScreen(TouchInput input)
	{
		// The world is created first, because every scene and queue below takes it in its
		// constructor.
		world = new Game(input, this);
		
		playerQueue = new RailBuildQueue(world);
		playerQueue.paidWithCoins = true;
		
		trainScene = new ModeTapHandler(world);
		world.trainScene = trainScene;
		
		buildScene = new RailBuilder(world, playerQueue);
		pauseScene = new TapActionHandler(world);
		
		createPauseButton();
		
		// An image-only square button, 42 scaled units wide, anchored to the right edge of the
		// screen.
		nrButton = world.context.addButton("nr", "", new PlayModeOffTask(this));
		nrButton.borderWidth = 0;
		nrButton.backAlpha = 0;
		nrButton.image = "btn_nr";
		nrButton.imageAlign = "C";
		nrButton.box.width = GraphicsContext.scale320(42);
		nrButton.box.height = GraphicsContext.scale320(42);
		nrButton.box.x = GraphicsContext.baseWidth - nrButton.box.width;
		
		// Starts with trainScene as the current scene. setScene, togglePause and drawLayer test
		// currentScene == trainScene.
		world.currentScene = world.trainScene;
	}
		
	/**
	 * @return 0 before the show period, 1..4 while it runs, 4 afterwards or when linked
	 */
	@Override
	public final int stationShowStage(TrainPointer station)
	{
		if (station.hasActiveLink())
		{
			return 4;
		}
		
		long begin = station.openTime;
		// The show period is the station_show_ticks before openTime, split into four equal steps.
		// For example, with openTime 1000 and 200 show ticks, tick 800 gives 1, 850 gives 2 and
		// 999 gives 4.
		long creating = begin - world.gameConfig.getInt("station_show_ticks");
		
		if (world.elapsedTicks < creating)
		{
			return 0;
		}
		
		if (world.elapsedTicks < begin)
		{
			int k = (int)(((world.elapsedTicks - creating) << 2) / (begin - creating) + 1);
			
			if (k <= 4)
			{
				return k;
			}
		}
		
		return 4;
	}
	
	@Override
	public final void drawLayer(int layer)
	{
		if (layer == 6 || layer == 2 || layer == 13)
		{
			// Both build queues draw their progress on layers 2, 6 and 13.
			playerQueue.drawProgress(layer);
			world.buildQueue.drawProgress(layer);
		}
		
		// Penalties apply only while trainScene is the current scene.
		if (layer == 9 && world.currentScene == world.trainScene)
		{			
			drawArmedStations();
		}
		
		if (layer == 11)
		{
			drawStatusBar();
		}
		
		// The current scene draws every layer, after the screen's own drawing.
		world.currentScene.drawLayer(layer);		
	}		
	
	@Override
	public final void setScene(InputMode scene)
	{
		super.setScene(scene);
		
		// Visible only on trainScene or pauseScene. Both checks read currentScene after super.setScene.
		nrButton.visible = world.currentScene == trainScene || world.currentScene == pauseScene;
		
		// The play button shows a pause image while trains run, and a go image in every other
		// scene.
		if (world.currentScene == world.trainScene)
		{
			world.playButton.image = "btn_pause_tlg";
		}
		else
		{
			world.playButton.image = "btn_go";
		}
	}
	
	@Override
	public void loadState(DataInputStream dis) throws IOException
	{
		// The read order must match saveState: stationTimer, world, playerQueue, then both timers.
		// The timers are rebuilt from the stream, which is why createModules creates them only for
		// a fresh level.
		stationTimer = dis.readInt();
		world.load(dis);
		
		playerQueue.load(dis);

		world.crazyTimer = new Timer(world, dis);
		world.grayTimer = new Timer(world, dis);		
	}
	
	@Override
	public void saveState(DataOutputStream dos) throws IOException
	{
		dos.writeInt(stationTimer);
		world.save(dos);
		
		playerQueue.save(dos);
		
		// Both timers must already exist; they come from createModules(false) or loadState.
		world.crazyTimer.save(dos);
		world.grayTimer.save(dos);
	}
	
	@Override
	public final void collectTracks(HashSet tracks)
	{
		super.collectTracks(tracks);
		tracks.addAll(playerQueue.queue);
	}
	
	@Override
	public void configureTrain(Train train, TrainPointer pointer)
	{
		super.configureTrain(train, pointer);
				
		// Trains of type 1 are skipped. Otherwise the base value is usd_train + carCount *
		// usd_wagon, shifted by the compressor value (-2 to 2) and floored at 1. For example, 3 +
		// 2 * 1 = 5 with compressor -2 gives 3, and a base of 1 with -2 gives 1. stats[0] is
		// written only when the base value is positive.
		if (train.trainType != 1)
		{
			int usd = world.gameConfig.getInt("usd_train") + train.carCount * world.gameConfig.getInt("usd_wagon");
			
			if (usd > 0)
			{
				int c = getCompressor();
				
				if (c != 0)
				{
					if (c == -2) usd -= 2;
					if (c == -1) usd -= 1;
					if (c == 1) usd += 1;
					if (c == 2) usd += 2;
					
					usd = usd > 0 ? usd : 1;
				}
				
				train.stats[0] = usd;
			}
		}
	}
		
	@Override
	public void createModules(boolean loading)
	{
		// These effect animations are created for every level. Subclasses call super and then add
		// their own modules.
		new FireAnimation(world);
		new DustAnimation(world);
		new CrashFlyAnimation(world);
		new TrainArrivalAnimation(world);
		new FlyCoinAnimation(world);
	}	
	
	/**
	 * Expects stationBlocks to list all non-reversed blocks before the reversed ones. k is the last
	 * non-reversed row. r1 and r2 are the usable rows per side after the top and bottom skips,
	 * e.g. row 7 with skips 1 + 1 gives 6. placeStations needs at least 3 on each side.
	 */
	protected final void computeGridSize(IntHolder[] cc)
	{
		int k = 0;
				
		// k ends as the row of the last block before the first reversed one. If the first block is
		// reversed, k stays 0.
		for (int j = 0; j < world.stationBlocks.length; j++)
		{
			RyStationBlock track = world.stationBlocks[j];
			
			if (track.reversed) 
			{
				break;
			}
			
			k = track.row;
		}
		
		int lastRow = world.stationBlocks[world.stationBlocks.length - 1].row;
		// Adding 1 turns the last row index into a row count, from which the skips are subtracted.
		int r1 = k + 1 - (world.gameConfig.getInt("grid_skip_st_lt") + world.gameConfig.getInt("grid_skip_st_lb"));		
		int r2 = lastRow + 1 - (world.gameConfig.getInt("grid_skip_st_rt") + world.gameConfig.getInt("grid_skip_st_rb"));
		
		cc[0].value = r1;
		cc[1].value = r2;
	}
	
	@Override
	public boolean handleEvent(String key, Object[] params)
	{
		if ("witch:can_fuck_train".equals(key))
		{
			((BooleanHolder)params[1]).value = true;
			return true;
		}
		
		if ("diavol:can_fuck_train".equals(key))
		{
			((BooleanHolder)params[1]).value = true;
			return true;
		}
		
		if ("saucer:can_fuck_track".equals(key))
		{
			((BooleanHolder)params[1]).value = true;
			return true;
		}
		
		return false;
	}
	
	@Override
	public void tick()
	{
		InputMode current = world.currentScene;		
	
		// The whole per-tick update runs only when isRunning() is true.
		if (isRunning())
		{
			// Both build queues advance before stations and trains are updated.
			playerQueue.tick();
			world.buildQueue.tick();

			int railBuildTicks = world.gameConfig.getInt("rail_build_ticks");			
			// k counts stations that are linked, already active, or opening on this tick.
			int k = 0;
			
			for (int j = 0; j < world.slots.length; j++)
			{
				TrainPointer ep = world.slots[j];
				
				if (ep == null){ continue; }
				
				if (ep.hasActiveLink())
				{
					k++;
				}
				else if (ep.active)
				{
					k++;
				}
				else if (world.elapsedTicks >= ep.openTime)
				{
					// the station's opening time has come
					ep.active = true;
					k++;
					
					ep.block.reset(false);
					ep.penaltyCount = 0;
					
					// The build countdown is restarted only when the queue is empty, so a build
					// already in progress keeps its timer. The station's first track is then
					// queued for building.
					if (world.buildQueue.queue.size() == 0)
					{
						world.buildQueue.buildTicks = world.gameConfig.getInt("rail_build_ticks");
					}
					
					world.buildQueue.queue.add(ep.block.track1);
					
					world.boardView.addDirty(2);
					
					if (stationTimer == -1)
					{
						// The first station to open here starts arming, 40 ticks later.
						stationTimer = 40;
					}
					
					Analytics.logEvent("new_station");					
				}
			}
			
			// A one-time hint on level 0, once two stations are up. Storing the flag in PrefsStore
			// keeps it from showing again.
			if (!world.isPaused() && (k == 2)
					&& world.level == 0
					&& !PrefsStore.instance.getBoolean("ballon_first", false))
			{
				PrefsStore.instance.putInt("ballon_first", 1);

				world.timedEvents.put("first", new Object[] { new IntHolder(1) });
			}
			
			world.updateTrains();
			
			world.crashChecker.checkCrashes();
			
			// A value of -1 keeps arming off. Otherwise the timer counts down to 1, and the else
			// branch then arms a station and sets the next wait.
			if (stationTimer != -1)
			{
				if (stationTimer > 1)
				{
					stationTimer--;

					// When no trains run and no station is armed, a wait longer than 40 ticks is
					// cut to 40.
					if (world.trains.size() == 0 && stationTimer > 40)
					{
						int av = 0;

						for (int j = 0; j < world.slots.length; j++)
						{
							if (world.slots[j] != null 
									&& world.slots[j].target != -1)
							{
								av++;
							}
						}
						
						if (av == 0)
						{
							stationTimer = 40;
						}
					}
				}
				else
				{
					final int armedTicks = world.gameConfig.getInt("station_armed_ticks");
					final int armedTicks2 = world.gameConfig.getInt("station_armed_ticks2");
					
					long complexity = world.totalGameTicks();
					long diff = world.elapsedTicks;
					// The interval moves linearly from station_armed_ticks at tick 0 to
					// station_armed_ticks2 at totalGameTicks. For example, going from 600 to 300,
					// it is 450 at the halfway point.
					int interval = (int)((armedTicks2 - armedTicks) * diff / complexity + armedTicks);
					
					// The next wait is between two thirds of the interval and just under the full
					// interval. For example, an interval of 450 gives 300 to 449.
					stationTimer = (interval << 1) / 3 + world.randomSeed.nextInt(interval / 3);
					
					int armed = 0;
					
					for (int j = 0; j < world.slots.length; j++)
					{
						if (world.slots[j] != null && world.slots[j].target != -1)
						{
							armed++;
						}
					}
					
					int maxArmed = world.gameConfig.getInt("station_max_armed");
					
					if (armed >= maxArmed)
					{
						// At the armed cap, the next check waits one full interval.
						stationTimer = interval;						
					}
					else
					{					
						// arm a free station with a random target among the other linked stations
						Vector free = new Vector();
						// busy holds every linked station, and free holds the linked ones without
						// a target. Requiring at least two busy stations leaves another station to
						// target once the chosen one is removed.
						Vector busy = new Vector();					
						
						for (int j = 0; j < world.slots.length; j++)
						{
							TrainPointer station = world.slots[j];
							
							if (station == null || !station.hasActiveLink()) 
							{
								continue;
							}
							
							busy.add(station);														
							
							if (station.target == -1)
							{
								free.add(station);
							}
						}
						
						if (free.size() > 0 && busy.size() >= 2)
						{
							TrainPointer target = (TrainPointer)free.remove(world.randomSeed.nextInt(free.size()));
							busy.remove(target);
							
							// The target stores the destination's index. The penalty count
							// restarts and the penalty time is set from peni_hticks * 100.
							target.target = ((TrainPointer)busy.remove(world.randomSeed.nextInt(busy.size()))).index;
							target.penaltyCount = 0;
							target.penaltyTicks = world.gameConfig.getInt("peni_hticks") * 100;
							
							int override = world.gameConfig.getIntOr("station_max_armed_opt", 0);
							
							// An optional lower cap: once arming reaches it, the next wait is
							// stretched by 4/3, for example from 300 to 400. The train_ready event
							// is logged only when this cap is not reached.
							if (override > 0 && override < maxArmed && armed + 1 >= override)
							{
								stationTimer = (stationTimer << 2) / 3;
							}
							else
							{
								Analytics.logEvent("train_ready");								
							}
						}
						else
						{
							// When no pair is available, the next try waits one full interval.
							stationTimer = interval;
						}
					}													
				}
			}			
			
			tickPenalties();
			
			if (world.elapsedTicks % 5 == 0)
			{
				// Gray trains are checked every fifth tick.
				upgradeGrayTrains();
			}
			
			for (int i = 0; i < world.modules.size(); i++)
			{
				// Every module is reset at the end of each running tick, after all updates.
				world.modules.get(i).reset();
			}
		}
	}		
	
	@Override
	public void buildLevel(int level)
	{
		// A level can be built only once per screen; a second call with a grid already present
		// throws.
		if (world.grid != null)
		{
			throw new RuntimeException();
		}
		
		// The level is set before loadVariants (LevelScreen reads it), and the grid is built from
		// the resulting config. Tracks must exist before placeStations, and stations before
		// createModules(false) creates the modules.
		world.level = level;
		
		this.loadVariants();
		
		world.grid = new RyGrid();
		world.allTracks = world.grid.edges;		
		
		world.grid.build(world.gameConfig.getInt("grid_cx"), world.gameConfig.getInt("grid_cy"));
		
		RyStationBlock.buildAll(world);
		
		placeStations();
		
		createModules(false);
		
		// -1 keeps arming off until tick opens the first new station.
		stationTimer = -1;
		world.currentScene.enter();
		
		startLevel();
	}	
	
	@Override
	public final void togglePause()
	{
		// From the train scene this goes to pause. From any other scene, including the build
		// scene, it returns to the train scene.
		if (world.currentScene == world.trainScene)
		{
			setScene(pauseScene);
		}
		else
		{
			setScene(world.trainScene);
		}
	}
	
	@Override
	public final boolean hasNextLevel()
	{
		return true;
	}
	
	@Override
	public final void dispose()
	{
		// Each helper's back-reference to the world is cleared before its field. The screen must
		// not be used after dispose.
		trainScene.game = null;
		trainScene = null;
		buildScene.game = null;
		buildScene = null;
		pauseScene.game = null;
		pauseScene = null;
		playerQueue.game = null;
		playerQueue = null;
		
		super.dispose();
	}
	
	public final void placeStations()
	{
		// place 6 stations, three picked from each side of the grid
		
		for (int j = 0; j < world.slots.length; j++)
		{
			// Stations from an earlier placement are released before new ones are placed.
			if (world.slots[j] != null)
			{
				world.slots[j].release();
			}
		}
		

		while (true)
		{
			final IntHolder[] sizes = {new IntHolder(), new IntHolder()};
			computeGridSize(sizes);
			
			int r1 = sizes[0].value;
			int r2 = sizes[1].value;			
						
			world.unsavedRandom.setSeed(System.currentTimeMillis());
			Vector remain = new Vector();
			Vector picks = new Vector();			
			
			Vector pool;			
			
			pool = remain;
			pool.clear();
  			
			// The left pool holds 0 to r1-1 and the right pool holds r1 to r1+r2-1. Three distinct
			// values are removed from each pool, then the six picks are shuffled together.
			for (int j = 0; j < r1; j++)
			{
				pool.add(Integer.valueOf(j));
			}
			
			for (int j = 0; j < 3; j++)
			{
				picks.add(pool.remove(world.randomSeed.nextInt(pool.size())));
			}			
			
			pool = remain;
			pool.clear();
			
			for (int j = 0; j < r2; j++)
			{
				pool.add(Integer.valueOf(j + r1));
			}
						
			for (int j = 0; j < 3; j++)
			{
				picks.add(pool.remove(world.randomSeed.nextInt(pool.size())));
			}
			
			Collections.shuffle(picks);
			
			int[] sets = new int[6];
			
			for (int j = 0; j < 6; j++)
			{
				int r = ((Integer)picks.get(j)).intValue();
				
				boolean side;
								
				// A pick is mapped back to a row on its side and shifted by that side's top skip.
				// For example, with r1 = 6, pick 8 becomes right-side row 2 + grid_skip_st_rt.
				if (r >= r1)
				{
					r -= r1;
					side = true;
				}
				else
				{
					side = false;
				}				
				
				if (side)
				{
					r += world.gameConfig.getInt("grid_skip_st_rt");
				}
				else
				{
					r += world.gameConfig.getInt("grid_skip_st_lt");
				}				
				
				RyStationBlock a = world.findBlock(r, side, true);
				RyStationBlock b = world.findBlock(r, side, false);				
				
				// When blocks exist in both orientations, one is chosen at random. At least one
				// must exist, since the index is read from whichever is left.
				if (a != null && b != null)
				{
					if (world.randomSeed.nextBoolean())
					{
						b = null;
					}
					else
					{
						a = null;
					}
				}
				
				if (a != null)
				{
					sets[j] = a.index;
				}
				else
				{
					sets[j] = b.index;
				}
			}
			
			RyStationBlock a = world.stationBlocks[sets[0]];
			RyStationBlock b = world.stationBlocks[sets[1]];
			
			// retry until the first two stations lie on different sides
			if (a.reversed != b.reversed)
			{
				for (int j = 0; j < sets.length; j++)
				{					
					Utils.log(" " + j + " " + sets[j]);
				}				
				
				for (int j = 0; j < sets.length; j++)
				{
					// Slot j gets block sets[j]. Slot 0 is active at once and slot 1 opens at tick
					// 50.
					world.slots[j] = new TrainPointer(world, j, world.stationBlocks[sets[j]]);
				}
				
				world.slots[0].active = true;				
				world.slots[0].block.reset(true);
				
				world.slots[1].openTime = 50;			
								
				for (int j = 0; j < world.slots.length; j++)
				{
					world.slots[j].target = -1;
				}
				
				final long total = world.totalGameTicks();
				
				// Slots 2-5 open at a configured percentage of the total ticks. For example, 20%
				// of 10000 gives tick 2000.
				world.slots[2].openTime = world.gameConfig.getInt("st_3_perc") * total / 100;
				world.slots[3].openTime = world.gameConfig.getInt("st_4_perc") * total / 100;
				world.slots[4].openTime = world.gameConfig.getInt("st_5_perc") * total / 100;
				world.slots[5].openTime = total * world.gameConfig.getInt("st_6_perc") / 100;											
				
				break;
			}
		}		
	}
}

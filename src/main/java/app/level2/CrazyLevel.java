/*
 * A mode "2" level that mixes three train streams. Colored trains come from the first numColors
 * slots on one tick in three, alien trains from the two slots right after them, and type 2 crazy
 * trains are slipped in after a configured start tick. buildLevel loads config variants, grid,
 * modules and countdowns in a fixed order. Each tick, only while not paused, updates trains,
 * checks crashes, hands lines to idle trains, spawns, resets modules and purges crash events.
 * saveState and loadState write and read the countdowns and intervals in the same order ahead of
 * the world state, so the two must change together.
 */
package app.level2;

import com.google.ads.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Vector;

import app.game.Game;
import app.game.ModeTapHandler;
import app.game.Persistable;
import app.game.Train;
import app.game.TrainPointer;
import app.settings.DefaultSettings;
import app.track.RYTrack;
import app.ui.TouchInput;
import app.util.BooleanHolder;

public final class CrazyLevel extends BaseLevel {
   /**
    * Picks the alien slot: false uses slot numColors, true uses numColors + 1.
    */
   private boolean alienReversed;
   /**
    * Alien spawns left before the direction flips in two-direction mode; drawn as 6 to 8.
    */
   private int alienRunsLeft;
   /**
    * Ticks left before the next alien spawn may be tried.
    */
   private int alienCountdown;
   /**
    * Count of non-null slots with index below 6. Slots 0 to numColors - 1 spawn colored trains.
    */
   private int numColors;
   /**
    * Tick after which crazy trains may appear; 0 means crazy trains are off.
    */
   private long crazyStart;
   /**
    * Spawns left before the next crazy train.
    */
   private int crazyCountdown;
   /**
    * Position in intervals of the current gap; -1 before the first crazy train.
    */
   private int intervalIndex;
   /**
    * Gaps between crazy trains, counted in spawns. Only read, saved or loaded while crazyStart is
    * non-zero.
    */
   private Integer[] intervals;
   /**
    * homeIndex values where a crazy train may start; an empty set allows any.
    */
   private HashSet crazyStations = new HashSet();

   /**
    * currentScene and trainScene both end up as the same controller.
    */
   public CrazyLevel(TouchInput host) {
      this.world = new Game(host, this);
      this.controller = new ModeTapHandler(this.world);
      this.world.trainScene = this.controller;
      this.createPauseButton();
      // The button matches the initial running state.
      this.world.playButton.image = "btn_pause";
      this.world.currentScene = this.world.trainScene;
   }

   // Reads when crazy trains begin, at which stations they may start and how many spawns lie between them.
   private void initCrazyMode() {
      int i = 0;
      // g21_crazy_year is given in progress percent and converted to ticks. For example, 30 with
      // 50 ticks per percent starts crazy trains after tick 1500.
      long ticks = this.world.ticksPerPercent();

      try {
         this.crazyStart = (long)this.world.gameConfig.getInt("g21_crazy_year") * ticks;
         // A configured 0 becomes 1, so crazy mode starts almost at once. If the lookup throws,
         // crazyStart keeps its prior value, 0 on a fresh level, and the mode stays off.
         if (this.crazyStart == 0L) {
            this.crazyStart = 1L;
         }
      } catch (Exception e) {
      }

      if (this.crazyStart != 0L) {
         try {
            // The list may be separated by spaces, tabs or any of the listed punctuation, so "1,3"
            // gives {1, 3}. A parse error keeps the entries read before it.
            String[] stations = Utils.split(this.world.gameConfig.getString("g21_crazy_stations"), " \t:=/|()[]{},");

            for(i = 0; i < stations.length; ++i) {
               this.crazyStations.add(Integer.parseInt(stations[i]));
            }
         } catch (Exception e) {
         }

         try {
            String[] values = Utils.split(this.world.gameConfig.getString("g21_crazy_intervals"), " \t:=/|()[]{},");
            this.intervals = new Integer[values.length];

            for(i = 0; i < values.length; ++i) {
               this.intervals[i] = Integer.parseInt(values[i]);
            }

            // An empty list or a parse error turns the mode off, since spawnTrain indexes into
            // intervals.
            if (this.intervals.length == 0) {
               this.crazyStart = 0L;
            }
         } catch (Exception e) {
            this.crazyStart = 0L;
         }

         if (this.crazyStart != 0L) {
            this.intervalIndex = -1;
            this.crazyCountdown = 0;

            // The first countdown is the largest gap plus one. With intervals 3, 7 and 5 it starts
            // at 8, so the eighth spawn after crazyStart is the first that can be crazy.
            for(i = 0; i < this.intervals.length; ++i) {
               if (this.crazyCountdown < this.intervals[i]) {
                  this.crazyCountdown = this.intervals[i];
               }
            }

            this.world.randomSeed.shuffle(this.intervals);
            ++this.crazyCountdown;
         }
      }

   }

   private void spawnTrain() {
      int trainType = 0;
      // Only ticks 2, 5, 8 and so on spawn.
      if (this.world.elapsedTicks % 3L == 2L) {
         int colors = this.numColors;
         Vector candidates = new Vector();

         for(int i = 0; i < colors; ++i) {
            TrainPointer pointer = this.world.slots[i];
            // Only colored slots whose hasNearbyStation and hasConnected are both false can spawn.
            if (!pointer.hasNearbyStation() && !pointer.hasConnected()) {
               candidates.add(pointer);
            }
         }

         if (candidates.size() != 0) {
            TrainPointer chosen;
            if (candidates.size() == 1) {
               chosen = (TrainPointer)candidates.get(0);
            } else {
               // When there is a single candidate, no random number is drawn.
               chosen = (TrainPointer)candidates.get(this.world.randomSeed.nextInt(candidates.size()));
            }

            chosen.flashTicks = 30;
            // lineId 8 marks a train that tick may later give a line.
            int lineId = 8;
            if (this.crazyStart != 0L && this.world.elapsedTicks > this.crazyStart) {
               // The countdown runs only after crazyStart. If it reaches 0 at a station outside
               // crazyStations, it stays at 0 until a spawn at an allowed station.
               if (this.crazyCountdown > 0) {
                  --this.crazyCountdown;
               }

               if (this.crazyCountdown <= 0 && (this.crazyStations.isEmpty() || this.crazyStations.contains(chosen.homeIndex))) {
                  // A crazy train gets lineId -1 and trainType 2. The next countdown is the gap
                  // plus one, so a gap of 3 means three normal spawns and then a crazy one.
                  lineId = -1;
                  ++this.intervalIndex;
                  // When every gap is used, the list is reshuffled and restarts at its first
                  // entry.
                  if (this.intervalIndex >= this.intervals.length) {
                     this.world.randomSeed.shuffle(this.intervals);
                     this.intervalIndex = 0;
                  }

                  this.crazyCountdown = this.intervals[this.intervalIndex] + 1;
                  trainType = 2;
               }
            }

            new Train(this.world, chosen.homeIndex, lineId, trainType);
         }
      }

   }

   private void countColors() {
      this.numColors = 0;

      for(int i = 0; i < this.world.slots.length; ++i) {
         // Runs after the grid or saved state is loaded, because the slots come from the world
         // layout.
         if (this.world.slots[i] != null && this.world.slots[i].index < 6) {
            ++this.numColors;
         }
      }

      Utils.log("m_NumColors " + this.numColors);
   }

   @Override
   public final void loadState(DataInputStream stream) throws IOException {
      // Fields are read in exactly the order saveState writes them, and intervals only when
      // crazyStart is non-zero.
      this.alienCountdown = stream.readInt();
      this.alienRunsLeft = stream.readInt();
      this.alienReversed = stream.readBoolean();
      this.crazyCountdown = stream.readInt();
      this.intervalIndex = stream.readInt();
      this.crazyStart = stream.readLong();
      if (this.crazyStart != 0L) {
         int count = stream.readInt();
         this.intervals = new Integer[count];

         for(int i = 0; i < count; ++i) {
            this.intervals[i] = stream.readInt();
         }
      }

      // countColors runs after the world is loaded because it reads the restored slots.
      this.world.load(stream);
      this.countColors();
   }

   @Override
   public final void saveState(DataOutputStream stream) throws IOException {
      // The layout must stay in step with loadState.
      stream.writeInt(this.alienCountdown);
      stream.writeInt(this.alienRunsLeft);
      stream.writeBoolean(this.alienReversed);
      stream.writeInt(this.crazyCountdown);
      stream.writeInt(this.intervalIndex);
      stream.writeLong(this.crazyStart);
      if (this.crazyStart != 0L) {
         stream.writeInt(this.intervals.length);

         for(int i = 0; i < this.intervals.length; ++i) {
            stream.writeInt(this.intervals[i]);
         }
      }

      this.world.save(stream);
   }

   @Override
   public final void configureTrain(Train train, TrainPointer pointer) {
      super.configureTrain(train, pointer);
      DefaultSettings settings = this.world.gameConfig;
      // Alien trains take their speed and acceleration as percentages of the base settings: a
      // g21_alien_speed of 150 gives 1.5 times train_speed_max. Alien trains have no sound.
      if (pointer.homeIndex >= this.numColors) {
         train.maxSpeed = settings.getScaled("train_speed_max") * settings.getInt("g21_alien_speed") / 100.0;
         train.acceleration = settings.getScaled("train_speed_inc") * settings.getInt("g21_alien_spd_i") / 100.0;
         train.soundName = null;
      } else {
         // The value starts from usd_train and shifts by the compressor, from -2 to +2, with a
         // floor of 1. For example, usd_train 2 with compressor -2 gives 0, raised to 1.
         train.stats[0] = this.world.gameConfig.getInt("usd_train");
         int compression = this.getCompressor();
         if (compression == -2) {
            train.stats[0] -= 2;
         }

         if (compression == -1) {
            --train.stats[0];
         }

         if (compression == 1) {
            ++train.stats[0];
         }

         if (compression == 2) {
            train.stats[0] += 2;
         }

         if (train.stats[0] <= 0) {
            train.stats[0] = 1;
         }

         // Normal trains get full speed. Crazy trains get 70% of the maximum speed and 20% of the
         // acceleration.
         if (train.trainType == 0) {
            train.maxSpeed = this.world.gameConfig.getScaled("train_speed_max");
            // Flag 2 marks trains from the first half of the slots. tick later gives these a line
            // from the upper half.
            if (pointer.index < this.numColors / 2) {
               train.flags |= 2;
            }
         } else {
            train.maxSpeed = settings.getScaled("train_speed_max") * 0.7;
            train.acceleration = settings.getScaled("train_speed_inc") * 0.2;
         }
      }

   }

   @Override
   public final boolean handleEvent(String eventType, Object[] data) {
      if ("diavol:can_fuck_train".equals(eventType)) {
         Train train = (Train)data[0];
         BooleanHolder result = (BooleanHolder)data[1];
         if (train.trainType == 0 && train.lineId >= 0 && train.lineId < this.numColors) {
            result.value = true;
         }

         return true;
      } else if ("witch:can_fuck_train".equals(eventType)) {
         Train train = (Train)data[0];
         BooleanHolder result = (BooleanHolder)data[1];
         if (train.trainType == 0 && train.lineId >= 0 && train.lineId < this.numColors) {
            result.value = true;
         }

         return true;
      } else if ("saucer:can_fuck_track".equals(eventType)) {
         RYTrack track = (RYTrack)data[0];
         BooleanHolder result = (BooleanHolder)data[1];
         // Tracks with bit 2 (value 4) of trackId set are refused.
         if ((track.trackId & 4) == 0) {
            result.value = true;
         }

         return true;
      } else if ("gold:can_place".equals(eventType)) {
         RYTrack track = (RYTrack)data[0];
         BooleanHolder result = (BooleanHolder)data[1];
         // Gold may be placed only on tracks with neither bit 0 nor bit 1 set.
         result.value = (track.trackId & 3) == 0;
         return true;
      } else {
         return super.handleEvent(eventType, data);
      }
   }

   @Override
   public final boolean arriveAtStation(Train train, int slot) {
      // An alien train (flag 1) takes the line of the slot it reaches before the default arrival
      // handling.
      if ((train.flags & 1) != 0) {
         train.lineId = this.world.slots[slot].index;
      }

      return super.arriveAtStation(train, slot);
   }

   @Override
   public final void tick() {
      if (this.isRunning()) {
         this.world.updateTrains();
         this.world.crashChecker.checkCrashes();
         // Every 100 ticks, trains waiting at or connected to colored slots are gathered.
         if (this.world.elapsedTicks % 100L == 0L) {
            Vector waiting = new Vector();

            for(int i = 0; i < this.numColors; ++i) {
               this.world.slots[i].collectAtStation(waiting);
               this.world.slots[i].collectConnected(waiting);
            }

            Vector idleWaiting = new Vector();
            Vector idleMoving = new Vector();

            for(Train train : (Vector<Train>)this.world.trains) {
               if ((train.flags & 1) == 0 && train.lineId == 8) {
                  if (waiting.contains(train)) {
                     idleWaiting.add(train);
                  } else {
                     idleMoving.add(train);
                  }
               }
            }

            // Once enough trains are idle, one of them gets a random line of its half.
            idleWaiting.addAll(idleMoving);
            if (idleWaiting.size() >= this.numColors) {
               Train train = (Train)idleWaiting.get(this.world.randomSeed.nextInt(idleWaiting.size()));
               train.lineId = this.world.randomSeed.nextInt(this.numColors / 2);
               if ((train.flags & 2) != 0) {
                  train.lineId += this.numColors / 2;
               }
            }
         }

         this.spawnTrain();
         if (this.alienCountdown > 0) {
            --this.alienCountdown;
         }

         boolean oneDirection;
         // When g21_alien_onedir is non-zero, alienReversed never flips and the slot-busy check is
         // skipped.
         if (this.world.gameConfig.getInt("g21_alien_onedir") != 0) {
            oneDirection = true;
         } else {
            oneDirection = false;
         }

         // In two-direction mode, a new run (alienRunsLeft 0) waits until no train occupies a
         // track with bit 0 set. It then flips the direction and draws 6 to 8 spawns.
         if (this.alienCountdown <= 0 && (oneDirection || this.alienRunsLeft != 0 || !this.hasFlaggedTrain(null, null))) {
            if (!oneDirection && this.alienRunsLeft == 0) {
               this.alienReversed = !this.alienReversed;
               this.alienRunsLeft = this.world.randomSeed.nextInt(3) + 6;
            }

            boolean canSpawn;
            TrainPointer pointer;
            if (this.alienReversed) {
               pointer = this.world.slots[this.numColors + 1];
               canSpawn = oneDirection || !pointer.hasNearbyStation() && !pointer.hasConnected();
            } else {
               pointer = this.world.slots[this.numColors];
               canSpawn = oneDirection || !pointer.hasNearbyStation() && !pointer.hasConnected();
            }

            if (canSpawn) {
               pointer.flashTicks = 30;
               Train alien = new Train(this.world, pointer.homeIndex, 7, 0);
               alien.flags |= 1;
               int progress = this.world.progressPercent();
               // The gap to the next alien shrinks as the level progresses, floored at
               // g21_alien_run_min. With a run of 200, progress 40 gives 160; progress 190 with a
               // minimum of 30 gives 30.
               this.alienCountdown = this.world.gameConfig.getInt("g21_alien_run") - progress;
               int minRun = this.world.gameConfig.getInt("g21_alien_run_min");
               if (this.alienCountdown < minRun) {
                  this.alienCountdown = minRun;
               }

               // Decremented only when an alien actually spawns.
               if (this.alienRunsLeft > 0) {
                  --this.alienRunsLeft;
               }
            }
         }

         // Each entry of world.modules must be Persistable, or the cast throws.
         for(int i = 0; i < this.world.modules.size(); ++i) {
            ((Persistable)this.world.modules.get(i)).reset();
         }

         this.purgeExpired();
      }

   }

   @Override
   public final void buildLevel(int level) {
      // A level can be built only once per Game; a second call throws.
      if (this.world.grid != null) {
         throw new RuntimeException();
      } else {
         this.world.level = level;
         // The grid name is read from gameConfig only after loadVariants has run. The alien
         // countdown starts at the full g21_alien_run, with no progress deducted.
         this.loadVariants();
         this.loadGrid("21_" + this.world.gameConfig.getStringOr("g21_grid", null));
         this.countColors();
         this.clearTrackFlags();
         this.createModules(false);
         // countColors and clearTrackFlags have already run on the loaded grid, and initCrazyMode
         // runs after the alien counters are set.
         this.alienCountdown = this.world.gameConfig.getInt("g21_alien_run");
         this.alienRunsLeft = this.world.randomSeed.nextInt(3) + 6;
         this.initCrazyMode();
         this.world.currentScene.enter();
         this.startLevel();
      }
   }

   @Override
   public final void assignCars(Train train, TrainPointer pointer) {
      // Colored trains use the configured car count; alien trains always get 4 cars.
      train.carCount = this.world.gameConfig.getInt("g21_num_cars");
      if (pointer.homeIndex >= this.numColors) {
         train.carCount = 4;
      }

   }

   /**
    * Intentionally empty: spawning happens in spawnTrain and tick.
    */
   @Override
   public final void dispatchTrain(TrainPointer pointer) {
   }
}

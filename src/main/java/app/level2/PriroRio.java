/*
 * Runs a train level in which type-0 trains are routed to numbered lanes, new trains are spawned
 * from the alien slots, and module events are answered with level rules. buildLevel loads the
 * grid, calls initSettings to derive the lane count, the first alien slot, the train cap and the
 * gold lane, and sets up spawn state. loadState and saveState keep the spawn fields in one fixed
 * order, and loadState reruns initSettings. Each tick first runs a routing pass every 33 ticks,
 * then updates trains, checks crashes, spawns, resets modules and adjusts speeds.
 */
package app.level2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.TreeMap;
import java.util.Vector;

import app.game.Game;
import app.game.ModeTapHandler;
import app.game.Persistable;
import app.game.Analytics;
import app.game.Train;
import app.game.TrainPointer;
import app.track.RYTrack;
import app.ui.TouchInput;
import app.util.BooleanHolder;
import app.util.PointDouble;

public final class PriroRio extends BaseLevel {
	/**
	 * One more than the highest slot index seen before the first alien slot, so routed lines run
	 * from 0 to trackLimit-1.
	 */
	private int         trackLimit;
    /**
     * Position in world.slots of the first slot whose index is 6 or more; spawning uses this slot
     * and the one after it.
     */
    private int         firstAlienTrack;
    /**
     * Read from g22_max_white; sets the idle-train threshold for routing, the spawn clamp and when
     * new trains start at half speed.
     */
    private int         trainCap;
    /**
     * The line given to spawned trains: 9 when g22_gold_clr is set, otherwise 6.
     */
    private int         goldLane;
    /**
     * -1 picks a random alien slot for each spawn, while 0 or 1 alternates between the two; it is
     * saved as a byte.
     */
    private int             spawnDirection;
    /**
     * Ticks until the next spawn; -1 marks a train spawned this tick, and the timer is set again
     * later in the same tick.
     */
    private int             spawnTimer;
    
    public PriroRio(TouchInput ui) {
        this.world = new Game(ui, this);
        this.controller = new ModeTapHandler( world );
        this.world.trainScene = this.controller;
        createPauseButton();
        this.world.playButton.image = "btn_pause";
        this.world.currentScene = this.world.trainScene;
    }
    
	/**
	 * Trains running at exactly half the maximum speed, as set by configureTrain, get a new speed
	 * once any occupied segment is a non-station track with an even trackId.
	 */
	private void updateSpeeds() {
        double threshold = world.gameConfig.getScaled("train_speed_max") / 2.0;
        for (Train train : (Vector<Train>) world.trains) {
            if (train.maxSpeed == threshold) {
                // train is eligible for speed update
                for (int i = 0; i < train.occupiedCount; i++) {
                    RYTrack tile = train.segments[i];
                    if (tile != null && !tile.stationTrack && (tile.trackId & 1) == 0) {
                        if (world.gameConfig.getInt("g22_fix_speed") != 0) {
                            train.maxSpeed = world.gameConfig.getScaled("train_speed_max");
                        } else {
                            // randomize speed within configured range
                            int max = world.gameConfig.getInt("train_speed_max");
                            // base: (2/3 * max) + random(max/2) + (max/10)
                            int speed = (max << 1) / 3;
                            // For example, max=300 gives 200, plus 0..149, plus 30, which is
                            // 230..379 and becomes 0.23..0.379 after dividing by 1000.
                            speed += world.randomSeed.nextInt(max / 2);
                            speed += max / 10;
                            train.maxSpeed = speed / 1000.0;
                        }
                        // Stops at the first qualifying segment, so each train is updated at most
                        // once per call.
                        break;
                    }
                }
            }
        }
	}
	
	private void initSettings() {	
        trainCap = world.gameConfig.getInt("g22_max_white");
        
        // Scan slots for the highest ordinary lane and the first alien slot
        for (int i = 0; i < world.slots.length; i++) {
            // The scan stops at the first slot with index 6 or more; for example, indices 0,2,1,6
            // give firstAlienTrack 3 and trackLimit 3. If no slot reaches 6, firstAlienTrack keeps
            // its earlier value.
            TrainPointer station = world.slots[i];
            if (station.index >= 6) {
                // first alien slot
                firstAlienTrack = i;
                break;
            }
            if (trackLimit < station.index) {
                trackLimit = station.index;
            }
        }
        // Lane count is estimated as maximum lane index seen + 1
        trackLimit = trackLimit + 1;
        
        if (world.gameConfig.getInt("g22_gold_clr") != 0) {
            goldLane = 9;
        } else {
            goldLane = 6;
        }		
	}
	
	@Override
	public final void loadState(DataInputStream inp) throws IOException  {
        // The world is read first and then the spawn fields, in the order saveState writes them;
        // initSettings then rebuilds the fields that are not saved.
        world.load(inp);
        spawnTimer = inp.readInt();
        spawnDirection = inp.readByte();
        
        initSettings();
	}

	@Override
	public final void saveState(DataOutputStream out) throws IOException  {
        // The write order must match loadState.
        world.save(out);
        out.writeInt(this.spawnTimer);
        out.writeByte(this.spawnDirection);
	}
	
	@Override
	public final void onTrainDone(Train train) {
	    super.onTrainDone(train);
	    
	    // A train counts as all-white when none of its segments has an even trackId; such a train
	    // lowers pendingUsd, logs -1 under z_g22_wrong, flies a coin and plays a sound.
	    boolean allWhite = true;
	    
	    for (RYTrack track : train.segments) {
	    	if (track != null && (track.trackId & 1) == 0) {
	    		allWhite = false;
	    		break;
	    	}
	    }
	    
	    if (allWhite) {
            world.pendingUsd--;
            world.usdLedger.add("z_g22_wrong", -1, 0);
            // The coin starts at the middle car; for example, carCount 5 uses car 2.
            Object[] coinParams = {
                new PointDouble(
                    train.carX[train.carCount / 2],
                    train.carY[train.carCount / 2]),
                new Integer(-1) };
            world.notifyModules("fly_coin_xy", coinParams);
            Analytics.playSoundEffect("train_bad_tgt");
        }
	}

    @Override
    public final void configureTrain(Train train, TrainPointer station) {
        super.configureTrain(train, station);
        
        // With trainCap 4, a type-0 train created while 7 or more trains exist starts at half
        // speed, which updateSpeeds later raises.
        if (train.trainType == 0 && this.world.trains.size() > trainCap + 2) {
            train.maxSpeed = this.world.gameConfig.getScaled("train_speed_max") / 2.0;
        } else {
            train.maxSpeed = this.world.gameConfig.getScaled("train_speed_max");
        }
    }
    
    @Override
    public final boolean handleEvent(String eventName, Object[] args) {
        // Each recognised event writes the BooleanHolder in args[1] and returns true, so the base
        // class never sees it; any other event goes to super.
        if ("gold:can_train_get".equals(eventName)) {
            if (this.world.gameConfig.getIntOr("game_22_hack1", 0) != 0) {
                Train train = (Train) args[0];
                BooleanHolder blocker = (BooleanHolder) args[1];
                // With game_22_hack1 set, a train with nonzero stats[1] gets the holder set to
                // false.
                if (train.stats[1] != 0) {
                    blocker.value = false;
                }
            }
            return true;
        }
        if ("diavol:can_fuck_train".equals(eventName)) {
            Train train = (Train) args[0];
            BooleanHolder gate = (BooleanHolder) args[1];
            // Only type-0 trains already routed to a valid lane are let through.
            if (train.trainType == 0 && train.lineId >= 0 && train.lineId < this.trackLimit) {
                gate.value = true;
            }
            return true;
        }
        if ("witch:can_fuck_train".equals(eventName)) {
            BooleanHolder gate = (BooleanHolder) args[1];
            gate.value = true;
            return true;
        }
        if ("saucer:can_fuck_track".equals(eventName)) {
            BooleanHolder gate = (BooleanHolder) args[1];
            gate.value = true;
            return true;
        }
        if ("gold:can_place".equals(eventName)) {
            RYTrack track = (RYTrack) args[0];
            BooleanHolder gate = (BooleanHolder) args[1];
            // With g22_gold_on_4 set, tracks with bit 2 set are allowed (for example trackId 5 or
            // 6); otherwise only tracks whose low two bits are zero are allowed (0, 4, 8...).
            int useMod4 = this.world.gameConfig.getInt("g22_gold_on_4");
            if (useMod4 != 0) {
                gate.value = (track.trackId & 4) != 0;
            } else {
                gate.value = (track.trackId & 3) == 0;
            }
            return true;
        }
        return super.handleEvent(eventName, args);
    }
	
	@Override
	public final boolean arriveAtStation(Train train, int stationIndex) {
        boolean response;
        if (train.trainType != 0) {
            response= super.arriveAtStation(train, stationIndex);
        } else {
            TrainPointer slot = this.world.slots[stationIndex];
            // At an alien slot the penalty is booked on both sides; for example, g22_usd_wrong 3
            // gives stats[0] -3, z_g22_wrong -3 and a_train +3.
            if (stationIndex >= this.firstAlienTrack) {
                // alien slot reached: clear the line and charge the penalty
                train.lineId = -1;
                int penalty = -this.world.gameConfig.getInt("g22_usd_wrong");
                train.stats[0] = penalty;
                this.world.usdLedger.add("z_g22_wrong", penalty, 0);
                this.world.usdLedger.add("a_train", -penalty, -1);
                response = super.arriveAtStation(train, stationIndex);
            } else {
                // A lane mismatch returns false without calling super.
                if (train.lineId != slot.index) {
                    response = false;
                } else {
                    response = super.arriveAtStation(train, stationIndex);
                }
            }
        }
        return response;
	}
	
	@Override
	public final void assignCars(Train train, TrainPointer station) {
        // The car count comes from config alone, whatever the station.
        train.carCount = this.world.gameConfig.getInt("g22_num_cars");
	}
	
	@Override
	public final void dispatchTrain(TrainPointer station) {}
	
	@Override
	public final void tick() {
        if (!isRunning()) {
            return;
        }
        // The routing pass runs once every 33 ticks.
        if (world.elapsedTicks % 33 == 0) {
            TreeMap idleTrains = new TreeMap();
            for (int i = 0; i < world.trains.size(); i++) {
                Train t = (Train) world.trains.get(i);
                if (t.lineId >= 0 && t.lineId < this.trackLimit) {
                    continue;
                }
                // An unrouted train is idle only if no occupied segment has an odd trackId or is a
                // station track. Trains are keyed by startTime, so the first entry has the lowest
                // value, and a train with an equal startTime replaces the earlier one.
                boolean pushed = true;
                int j = 0;
                while (true) {
                    if (j < t.occupiedCount) {                    	
                        if ((t.segments[j].trackId & 1) != 0 ) {
                        	pushed = false;
                        	break;
                        }
                        
                        if (t.segments[j].stationTrack) {
                        	pushed = false;
                        	break;
                        }
                        
                        j++;
                    } else {
                        break;
                    }
                }
                if (pushed) {
                    idleTrains.put(t.startTime, t);
                }
            }
            int cap = this.trainCap;
            int percent = world.progressPercent();
            // Below 30% progress the cap ramps up from 2; for example, trainCap 9 at 15% gives
            // 6*15/30+2 = 5.
            if (percent < 30) {
                int minTrains = this.trainCap - 3;
                cap = minTrains * percent / 30 + 2;
            }
            Train destinationTrain = null;
            boolean goldClr = world.gameConfig.getInt("g22_gold_clr") != 0;
            if (idleTrains.size() > cap) {
                Train[] snapshot = (Train[]) idleTrains.values().toArray( new Train[0] );
                destinationTrain = snapshot[0];
                // With g22_gold_clr set, the choice becomes the lowest-keyed idle train with
                // nonzero stats[1], or none at all.
                if (goldClr) {
                    destinationTrain = null;
                    int k = 0;
                    while (true) {
                        if (k < snapshot.length) {
                            Train candidate = snapshot[k];
                            if (candidate.stats[1] != 0) {
                                destinationTrain = candidate;
                                break;
                            } else {
                                k++;
                            }
                        } else {
                            break;
                        }
                    }
                }
                if (destinationTrain != null) {
                    // Picks a random lane 0..trackLimit-1 and sets a reward of usd_train shifted
                    // by the compressor value, with a floor of 1; for example, 2 with adj -2
                    // becomes 0 and then 1.
                    destinationTrain.lineId = world.randomSeed.nextInt( this.trackLimit );
                    destinationTrain.stats[0] = world.gameConfig.getInt("usd_train");
                    int adj = getCompressor();
                    if (adj == -2) {
                        destinationTrain.stats[0] -= 2;
                    }
                    if (adj == -1) {
                        destinationTrain.stats[0]--;
                    }
                    if (adj == 1) {
                        destinationTrain.stats[0]++;
                    }
                    if (adj == 2) {
                        destinationTrain.stats[0] += 2;
                    }
                    if (destinationTrain.stats[0] <= 0) {
                        destinationTrain.stats[0] = 1;
                    }
                }
            }
        }
        world.updateTrains();
        if (world.gameConfig.getInt("g22_gold_clr") != 0) {
            for (Train train : (Vector<Train>) world.trains) {
                // Runs after updateTrains, so trains on the gold lane with even flags and
                // positive stats[1] are moved to lane 7 in the same tick.
                if ((train.flags & 1) == 0 && train.stats[1] > 0 && train.lineId == this.goldLane) {
                    train.lineId = 7;
                }
            }
        }
        world.crashChecker.checkCrashes();
        spawn:
        if (this.spawnTimer != -1) {
            // With no trains left, the timer drops to 1 so a spawn can happen on the next tick.
            if (world.trains.size() == 0 && this.spawnTimer > 1) {
                this.spawnTimer = 1;
            }
            int gap = world.gameConfig.getInt("g22_run_train_speriod");
            // While trains are at or below the cap, the timer is clamped to the short period; for
            // example, gap 40 turns 200 into 40. Otherwise it counts down to 1.
            if (world.trains.size() <= this.trainCap && this.spawnTimer > gap) {
                this.spawnTimer = gap;
            } else if (this.spawnTimer > 1) {
                this.spawnTimer--;
            } else if (!hasFlaggedTrain(null, null) 
          		    && !world.slots[this.firstAlienTrack].hasNearbyStation()) {
                    try {
                        // If reading the next slot throws, for example past the end of the array,
                        // this check is skipped and the spawn goes ahead.
                        if (world.slots[this.firstAlienTrack + 1].hasNearbyStation()) {
                            break spawn;
                        }
                    } catch (Exception e2) {}
                    TrainPointer pointer;
                    if (world.gameConfig.getInt("g22_alien_onedir") != 0) {
                        pointer = world.slots[this.firstAlienTrack];
                    } else if (this.spawnDirection != -1) {
                        // With spawnDirection at 0 or 1, spawns alternate between the two alien
                        // slots.
                        pointer = world.slots[this.firstAlienTrack + this.spawnDirection];
                        this.spawnDirection++;
                        if (this.spawnDirection == 2) {
                            this.spawnDirection = 0;
                        }
                    } else {
                        pointer = world.slots[this.firstAlienTrack + world.randomSeed.nextInt( 2 )];
                    }
                    pointer.flashTicks = 30;
                    new Train(world, pointer.homeIndex, this.goldLane, 0);
                    // After a spawn the timer is -1, unless this is the only train, in which case
                    // the next spawn comes after half the short period.
                    this.spawnTimer = -1;
                    if (world.trains.size() == 1) {
                        this.spawnTimer = gap / 2;
                    }
            }
        }
        for (int i=0; i < world.modules.size(); i++) {
        	final Persistable mod = (Persistable) world.modules.get( i );
        	mod.reset();
        }
        updateSpeeds();
        // After a spawn, and once no train is flagged, the timer is set to the long period; on
        // later ticks the clamp shortens it while trains are at or below the cap.
        if (this.spawnTimer == -1 && !hasFlaggedTrain(null, null)) {
            if (world.trains.size() <= this.trainCap + 1) {
                world.gameConfig.getInt("g22_run_train_speriod");
            }
            this.spawnTimer = world.gameConfig.getInt("g22_run_train_lperiod");
        }
        purgeExpired();
	}
	
	@Override
	public final void buildLevel(int difficulty) {
        if (world.grid != null) {
            // A level can be built only once per world; an existing grid means it has already been
            // built.
            throw new RuntimeException();
        }
        world.level = difficulty;
        loadVariants();
        // The grid name is "22_" followed by the g22_grid config value.
        loadGrid("22_" + world.gameConfig.getStringOr("g22_grid", null));
        initSettings();
        
        clearTrackFlags();
        if (world.gameConfig.getInt("g22_gray_interchange") == 0) {
            spawnDirection = -1;
        } else {
            spawnDirection = 0;
        }
        // The first spawn comes after a 50-tick countdown.
        spawnTimer = 50;
        createModules(false);
        world.currentScene.enter();
        startLevel();
	}
	
}

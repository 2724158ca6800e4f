/*
 * Sends witch flyers at eligible trains and later lifts the speed change on those trains.
 * witchedTimers maps each witched train to a start tick. Every 111 ticks, reset restores the
 * maxSpeed and acceleration of a train held at least outDelay ticks and has the Witch module spawn
 * a flyer at that train. In mode 9, stars are drawn over each car of any train whose maxSpeed
 * equals speedMin or speedMax.
 */
package game.boss;

import app.game.Game;
import app.game.Analytics;
import app.game.Train;
import app.game.TrainSchedule;
import app.settings.DefaultSettings;
import app.util.BooleanHolder;
import app.util.GraphicsContext;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

public final class WitchSpell extends WitchBase {
    /**
     * Keys are Train objects and values are Long start ticks, which are compared against
     * stage.elapsedTicks.
     */
    public HashMap witchedTimers = new HashMap();
    /**
     * A percentage read from the _flg entry, 33 by default. It is saved as a single byte.
     */
    public int slowChance;
    public double speedMax;
    public double speedMin;
    /**
     * The number of ticks a train stays witched before reset restores it. A value of 0 restores it
     * at the next check.
     */
    private int outDelay;

    public WitchSpell(Game stage, boolean loading) {
        this.stage = stage;
        loadVoices();
        this.stage.modules.add(this);
        // Registers with the stage's modules and reads its schedule from ss:witch_R.
        // Config-derived speeds, chance, delay and compressor are read only on a fresh start.
        this.schedule = new TrainSchedule(this.stage.gameConfig.getString("ss:" + this.getName()));
        this.schedule.init(this.stage, true, loading);
        // Defaults apply when loading, where no config is read and outDelay stays 0.
        this.range = 40;
        this.slowChance = 33;
        if (!loading) {
            long totalTicks = this.stage.totalGameTicks();
            // Both speeds come from train_speed_max: a scaled value of 1.0 gives a speedMax of
            // 2.34 and a speedMin of about 0.243.
            this.speedMax = this.stage.gameConfig.getScaled("train_speed_max") * 2.34;
            this.speedMin = this.stage.gameConfig.getScaled("train_speed_max") / 4.11d;
            String chanceEntry = this.stage.gameConfig.getString("ss:" + this.getName() + "_flg");
            if (chanceEntry != null) {
                this.slowChance = Integer.parseInt(chanceEntry);
            }
            String outEntry = this.stage.gameConfig.getString("ss:" + this.getName() + "_out");
            if (outEntry != null) {
                // The _out entry is a percentage of the game's total ticks, so 10000 ticks and 25
                // give 2500.
                this.outDelay = (int) ((totalTicks * Double.parseDouble(outEntry)) / 100.0d);
            }
            this.schedule.setCompressorMode(this.stage.gameConfig.getString("ss:" + this.getName() + "_compressor"));
        }
    }

    private boolean canTarget(Train engine) {
        boolean result = false;
        // An eligible train has at least two cars, type 0 and no running timer. The host is then
        // asked through handleEvent with the train and a BooleanHolder, and the train qualifies
        // only if the holder ends up true.
        if (engine.carCount >= 2 && engine.trainType == 0 && !this.witchedTimers.containsKey(engine)) {
            Object[] data = new Object[2];
            data[0] = engine;
            BooleanHolder valid = new BooleanHolder();
            data[1] = valid;
            this.stage.host.handleEvent("witch:can_fuck_train", data);
            if (valid.value) {
                boolean free = true;
                int i = 0;
                // Any occupied segment on a station track rules the train out, and so does a flyer
                // that already chases it.
                while (i < engine.occupiedCount) {
                    if (!engine.segments[i].stationTrack) {
                        i++;
                    } else {
                        free = false;
                        break;
                    }
                }
                if (free) {
                    for (int j = this.children.size() - 1; j >= 0; j--) {
                        if (((WitchSpellFlyer) this.children.get(j)).train == engine) {
                            free = false;
                            break;
                        }
                    }
                }
                if (free) {
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public final void reset() {
        super.reset();
        // The check runs only on ticks that are multiples of 111.
        if (this.stage.elapsedTicks % 111 == 0) {
            // The loop works on a snapshot of the keys, so entries can be removed inside it.
            // Expired trains no longer in play are dropped quietly and the scan goes on.
            Object[] keys = this.witchedTimers.keySet().toArray();
            if (keys != null && keys.length > 0) {
                for (int i = 0; i < keys.length; i++) {
                    Train train = (Train) keys[i];
                    long start = ((Long) this.witchedTimers.get(train)).longValue();
                    if (this.stage.elapsedTicks - start >= this.outDelay) {
                        this.witchedTimers.remove(train);
                        // restores at most one train still in play per check
                        if (train.game != null) {
                            Analytics.playSoundEffect("witch_out");
                            DefaultSettings gc = this.stage.gameConfig;
                            // Restores the configured max speed and acceleration. Current speed is
                            // capped so the train is not left above its new limit.
                            train.maxSpeed = gc.getScaled("train_speed_max");
                            train.acceleration = gc.getScaled("train_speed_inc");
                            if (train.speed > train.maxSpeed) {
                                train.speed = train.maxSpeed;
                            }
                            Witch witch = (Witch) this.stage.findModule(Witch.class);
                            if (witch != null) {
                                witch.spawnFlyer(train.carX[train.carCount / 2], train.carY[train.carCount / 2]);
                            }
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void setMode(int mode) {
        super.setMode(mode);
        if (mode == 9) {
            for (int i = 0; i < this.stage.trains.size(); i++) {
                Train train = (Train) this.stage.trains.get(i);
                // Witched trains are recognised only by a maxSpeed exactly equal to one of the two
                // stored speeds.
                if (train.maxSpeed == this.speedMin || train.maxSpeed == this.speedMax) {
                    for (int car = 0; car < train.carCount; car++) {
                        // Star images are picked with unsavedRandom, so drawing takes no values
                        // from randomSeed.
                        String imageName = "witch_star_" + this.stage.unsavedRandom.nextInt(4);
                        int fx = this.stage.boardView.scaleX(train.carX[car]);
                        int fy = this.stage.boardView.scaleY(train.carY[car]);
                        GraphicsContext.instance.drawSprite(imageName, "T", fx, fy);
                    }
                }
            }
        }
    }

    @Override
    public final void readState(DataInputStream input) throws IOException {
        // Layout must match writeState: schedule, speeds, slowChance as a byte, outDelay, then
        // train index and tick pairs ending in -1, then the flyer count and flyers. A slowChance
        // above 127 comes back negative.
        this.schedule.readState(input);
        this.speedMin = input.readDouble();
        this.speedMax = input.readDouble();
        this.slowChance = input.readByte();
        this.outDelay = input.readInt();
        while (true) {
            short id = input.readShort();
            if (id == -1) {
                break;
            }
            // Ids are indexes into stage.trains as they were saved, so trains must load in the
            // same order.
            Train train = (Train) this.stage.trains.get(id);
            long ticks = input.readLong();
            this.witchedTimers.put(train, new Long(ticks));
        }
        short flyerCount = input.readShort();
        for (int i = 0; i < flyerCount; i++) {
            this.children.add(new WitchSpellFlyer(this, input));
        }
    }

    @Override
    public final void writeState(DataOutputStream output) throws IOException {
        this.schedule.writeState(output);
        output.writeDouble(this.speedMin);
        output.writeDouble(this.speedMax);
        output.writeByte((byte) this.slowChance);
        output.writeInt(this.outDelay);
        Object[] keys = this.witchedTimers.keySet().toArray();
        // Only trains still in play and still found in stage.trains are written, so every saved
        // index points at a listed train.
        for (int i = 0; keys != null && i < keys.length; i++) {
            Train train = (Train) keys[i];
            if (train.game != null) {
                int index = this.stage.trains.indexOf(train);
                if (index != -1) {
                    output.writeShort((short) index);
                    output.writeLong(((Long) this.witchedTimers.get(train)).longValue());
                }
            }
        }
        // -1 terminates the timer list
        output.writeShort((short) -1);
        output.writeShort((short) this.children.size());
        for (int i = 0; i < this.children.size(); i++) {
            ((WitchSpellFlyer) this.children.get(i)).writeState(output);
        }
    }

    @Override
    public final void update() {
        super.update();
        GraphicsContext.instance.dropComposites("witch*");
    }

    @Override
    public final String getName() {
        return "witch_R";
    }

    /**
     * Picks a random eligible train, spawns a WitchSpellFlyer for it and plays a random voice from
     * that flyer's variant set. Returns false when no train qualifies.
     */
    @Override
    public final boolean spawnChild() {
        boolean result = false;
        Train selected = null;
        if (this.stage.trains.size() != 0) {
            Vector validTrains = new Vector();
            for (int i = 0; i < this.stage.trains.size(); i++) {
                Train train = (Train) this.stage.trains.get(i);
                if (canTarget(train)) {
                    validTrains.add(train);
                }
            }
            if (validTrains.size() != 0) {
                selected = (Train) validTrains.get(this.stage.randomSeed.nextInt(validTrains.size()));
            }
        }
        if (selected != null) {
            WitchSpellFlyer flyer = new WitchSpellFlyer(this, selected);
            this.children.add(flyer);
            // The voice is picked from the flyVoices row for the flyer's variant, using
            // unsavedRandom.
            Analytics.playSoundEffect(flyVoices[flyer.variant][this.stage.unsavedRandom.nextInt(flyVoices[flyer.variant].length)]);
            result = true;
        }
        return result;
    }
}

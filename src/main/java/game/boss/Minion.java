/*
 * Spawns a SaucerTrain child on every scheduled spawn, with the base class handling the timing.
 * The constructor takes timing, movement and looks from three config entries: key with the
 * suffixes _flg, _mvflg and _viflg. Values in these entries are scaled by one hundredth of the
 * game's total ticks. On a load, readState restores the same fields in the order writeState writes
 * them. frameCount is never saved, so both paths recount it from the images.
 */
package game.boss;

import app.game.Game;
import app.game.TrainSchedule;
import app.util.GraphicsContext;
import com.google.ads.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Minion extends Sprite {
    /**
     * Also the name returned by getName, so setProperty with this key forces a spawn.
     */
    private String key;
    public int interval;
    public int delay;
    public int repeatDelay;
    public String framePrefix = "";
    public String frameTag = "";
    public int moveSpeed;
    public int moveDuration;
    public int moveCount;
    public int flyMin;
    public int flyMax;
    public int flyCount;
    /**
     * Length of the unbroken run of images framePrefix_0, framePrefix_1 and so on; stays -1 when
     * framePrefix_0 does not exist.
     */
    public int frameCount = -1;
    public int burstCount;


    /**
     * Registers with stage.modules before anything else. A load, or an already finished
     * schedule, skips all flag parsing, so the fields keep their defaults: range 140 from Sprite,
     * empty frame strings, frameCount -1.
     */
    public Minion(String key, Game stage, boolean loading) {
        this.key = key;
        this.stage = stage;
        this.stage.modules.add(this);
        this.schedule = new TrainSchedule(this.stage.gameConfig.getString("ss:" + key));
        this.schedule.init(this.stage, true, loading);

        if (loading || this.schedule.isFinished()) {
            return;
        }

        long totalTicks = this.stage.totalGameTicks();
        String[] parts = Utils.split(this.stage.gameConfig.getString("ss:" + key + "_flg"), " \t:=/|()[]{},");
        // With 6000 total ticks, tickScale is 60, so a range of 10 becomes 600 ticks and an
        // interval of 2.5 becomes 150.
        int tickScale = (int) (totalTicks / 100L);


        this.range = Integer.parseInt(parts[0]);
        // A range of zero or less means no limit.
        if (this.range <= 0) {
            this.range = Integer.MAX_VALUE;
        } else {
            this.range *= tickScale;
        }

        this.burstCount = Integer.parseInt(parts[1]);
        this.interval = (int) (Double.parseDouble(parts[2]) * tickScale);
        // Keeps the interval at one tick or more: 0.01 times 60 truncates to 0 and becomes 1.
        if (this.interval == 0) {
            this.interval = 1;
        }

        double spawnDelay = Double.parseDouble(parts[3]);
        // A zero or negative delay is taken as a count of ticks, so -20 gives 20. A positive delay
        // is scaled like the other values.
        if (spawnDelay <= 0.0) {
            this.delay = -((int) spawnDelay);
        } else {
            this.delay = (int) (spawnDelay * tickScale);
        }
        if (this.delay < 0) {
            this.delay = 1;
        }

        // A fifth token sets repeatDelay; without one, repeatDelay equals delay.
        if (parts.length > 4) {
            this.repeatDelay = (int) (Double.parseDouble(parts[4]) * tickScale);
        } else {
            this.repeatDelay = this.delay;
        }

        parts = Utils.split(this.stage.gameConfig.getString("ss:" + key + "_mvflg"), " \t:=/|()[]{},");
        this.moveSpeed = Integer.parseInt(parts[0]);
        this.moveDuration = Integer.parseInt(parts[1]);
        this.moveCount = Integer.parseInt(parts[2]);

        parts = Utils.split(this.stage.gameConfig.getString("ss:" + key + "_viflg"), " \t:=/|()[]{},");
        this.framePrefix = parts[0];
        this.frameTag = parts[1];
        this.flyMin = Integer.parseInt(parts[2]);
        this.flyMax = Integer.parseInt(parts[3]);
        this.flyCount = Integer.parseInt(parts[4]);

        if (GraphicsContext.instance.hasImage(this.framePrefix + "_0")) {
            int frame = 1;
            while (GraphicsContext.instance.hasImage(this.framePrefix + "_" + frame)) {
                frame++;
            }
            this.frameCount = frame;
        }
    }


    @Override
    public final void setMode(int action) {
        super.setMode(action);
        // Mode 6 only draws each SaucerTrain's highlight; the base class does nothing for this
        // mode.
        if (action == 6) {
            for (int i = children.size() - 1; i >= 0; i--) {
                ((SaucerTrain) children.get(i)).drawHighlight();
            }
        }
    }

    @Override
    public final void readState(DataInputStream stream) throws IOException {
        this.schedule.readState(stream);
        this.range = stream.readInt();
        this.interval = stream.readInt();
        this.delay = stream.readInt();
        this.repeatDelay = stream.readInt();
        this.burstCount = stream.readInt();
        this.moveSpeed = stream.readInt();
        this.moveDuration = stream.readInt();
        this.moveCount = stream.readInt();
        this.flyMin = stream.readInt();
        this.flyMax = stream.readInt();
        this.flyCount = stream.readInt();
        this.framePrefix = stream.readUTF();
        this.frameTag = stream.readUTF();
        if (GraphicsContext.instance.hasImage(this.framePrefix + "_0")) {
            int frame = 1;
            while (GraphicsContext.instance.hasImage(this.framePrefix + "_" + frame)) {
                frame++;
            }
            this.frameCount = frame;
        }
        short count = stream.readShort();
        for (int i = 0; i < count; i++) {
            children.add(new SaucerTrain(this, stream));
        }
    }

    @Override
    public final void writeState(DataOutputStream stream) throws IOException {
        this.schedule.writeState(stream);
        stream.writeInt(this.range);
        stream.writeInt(this.interval);
        stream.writeInt(this.delay);
        stream.writeInt(this.repeatDelay);
        stream.writeInt(this.burstCount);
        stream.writeInt(this.moveSpeed);
        stream.writeInt(this.moveDuration);
        stream.writeInt(this.moveCount);
        stream.writeInt(this.flyMin);
        stream.writeInt(this.flyMax);
        stream.writeInt(this.flyCount);
        stream.writeUTF(this.framePrefix);
        stream.writeUTF(this.frameTag);
        stream.writeShort((short) children.size());
        for (int i = 0; i < children.size(); i++) {
            ((SaucerTrain) children.get(i)).write(stream);
        }
    }

    @Override
    public final void update() {
        GraphicsContext.instance.dropSprites(this.framePrefix + "*");
        super.update();
    }

    @Override
    public final String getName() {
        return this.key;
    }

    /**
     * Always succeeds, so every spawn rearms the schedule's countdown.
     */
    @Override
    public final boolean spawnChild() {
        children.add(new SaucerTrain(this));
        return true;
    }
}

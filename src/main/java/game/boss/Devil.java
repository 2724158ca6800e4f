/*
 * Drives a schedule-timed spawner that goes after trains. Each scheduled spawn picks the
 * earliest-started train that canAttack accepts and adds a Diavol child aimed at it. Every tick,
 * reset first lets the base class age the children and consult the schedule. It then watches the
 * trains held in targets: when one is about to run past its front segment onto a junction with
 * several active tracks, it adds a Diavol there and flips the switch if that switch is not linked.
 * setMode(9) draws fire over the cars of targeted trains.
 */
package game.boss;

import app.game.Game;
import app.game.Analytics;
import app.game.Train;
import app.game.TrainSchedule;
import app.track.RyDirection;
import app.util.BooleanHolder;
import app.util.GraphicsContext;
import com.google.ads.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.TreeMap;
import java.util.Vector;

public final class Devil extends Sprite {
    /**
     * Trains in this list are refused by canAttack. Entries whose train has left stage.trains are
     * pruned by reset, setMode(9) and writeState.
     */
    public Vector targets = new Vector();
    public static double speedFactor = 0.013;
    /**
     * A train is skipped once more than this many ticks have passed since its startTime. The
     * default is 150; a load takes the value from readState instead.
     */
    private int maxTick;


    public Devil(Game stage, boolean loading) {
        DiavolBase.loadSpriteCounts();
        this.stage = stage;
        this.stage.modules.add(this);
        this.schedule = new TrainSchedule(this.stage.gameConfig.getString("ss:" + "diavol_R"));
        this.schedule.init(this.stage, true, loading);
        this.maxTick = 150;

        // Only a fresh, unfinished schedule reads the override, and only its first token counts,
        // so an entry of "300 ticks" gives maxTick 300.
        if (!loading && !this.schedule.isFinished()) {
            String maxTickEntry = this.stage.gameConfig.getString("ss:" + "diavol_R_train_max_tick");
            if (maxTickEntry != null) {
                String[] parts = Utils.split(maxTickEntry, " \t:=/|()[]{},");
                if (parts.length > 0) {
                    this.maxTick = Integer.parseInt(parts[0]);
                }
            }
        }
    }



    /**
     * A train qualifies only if every check passes: at least two cars, trainType 0, age within
     * maxTick, not in targets, approved by the host, no occupied segment on a station track, and
     * not already the target of a Diavol child.
     */
    private boolean canAttack(Train train) {
        if (train.carCount < 2) {
            return false;
        }
        if (train.trainType != 0) {
            return false;
        }
        if (this.stage.elapsedTicks - train.startTime > this.maxTick) {
            return false;
        }
        if (this.targets.contains(train)) {
            return false;
        }
        // The host handler must set block.value to true; a handler that leaves it false rejects
        // the train.
        BooleanHolder block = new BooleanHolder();
        this.stage.host.handleEvent("diavol:can_fuck_train", new Object[]{train, block});
        if (!block.value) {
            return false;
        }
        for (int i = 0; i < train.occupiedCount; i++) {
            if (train.segments[i].stationTrack) {
                return false;
            }
        }
        for (int i = this.children.size() - 1; i >= 0; i--) {
            if (((Diavol) this.children.get(i)).target == train) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void reset() {
        super.reset();
        for (int i = this.targets.size() - 1; i >= 0; i--) {
            Train train = (Train) this.targets.get(i);
            if (!this.stage.trains.contains(train)) {
                this.targets.remove(i);
            } else {
                // The junction ahead is examined only when the train's next step would reach or
                // pass the width of its front segment's track.
                double nextPos = train.frontPos + train.speed;
                if (!(nextPos < Game.trackWidth(train.segments[0]))) {
                    RyDirection dir = train.segments[0].getOpenNode(train.segmentForward[0]);
                    if (dir != null && dir.hasMultipleActiveTracks()) {
                        // Both nested tests skip a junction where the front segment stops traffic
                        // in the direction the train is moving.
                        if (!(train.segmentForward[0] && train.segments[0].stopsForward())) {
                            if (!(!train.segmentForward[0] && train.segments[0].stopsBack())) {
                                // The Diavol is added even when the switch is already linked; only
                                // the toggle, the redraw, the removal from targets and the sound
                                // depend on it being unlinked.
                                this.children.add(new Diavol(this, null, dir));
                                if (!this.stage.isTrackLinked(dir)) {
                                    this.stage.toggleSwitch(dir);
                                    this.stage.boardView.addDirty(4);
                                    this.targets.remove(train);
                                    Analytics.playSoundEffect("diavol_switch");
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void setMode(int action) {
        super.setMode(action);
        if (action == 9) {
            for (int i = this.targets.size() - 1; i >= 0; i--) {
                Train train = (Train) this.targets.get(i);
                if (!this.stage.trains.contains(train)) {
                    this.targets.remove(i);
                } else {
                    for (int j = 0; j < train.carCount; j++) {
                        String fire = "diavol_fire_" + this.stage.unsavedRandom.nextInt(3);
                        int px = this.stage.boardView.scaleX(train.carX[j]);
                        int py = this.stage.boardView.scaleY(train.carY[j]);
                        GraphicsContext.instance.drawSprite(fire, "T", px, py - GraphicsContext.scale640Nonzero(18));
                    }
                }
            }
        }
    }

    /**
     * Reads back in the order writeState wrote: the schedule, maxTick, a short child count
     * followed by each Diavol, then train indices up to a -1 terminator.
     */
    @Override
    public final void readState(DataInputStream in) throws IOException {
        this.schedule.readState(in);
        this.maxTick = in.readInt();
        for (short count = in.readShort(); count > 0; count--) {
            this.children.add(new Diavol(this, in));
        }
        while (true) {
            short slot = in.readShort();
            if (slot == -1) {
                return;
            }
            // Each index is a position in stage.trains, so that list must hold the same trains in
            // the same order as when the state was written.
            this.targets.add(this.stage.trains.get(slot));
        }
    }

    @Override
    public final void writeState(DataOutputStream out) throws IOException {
        this.schedule.writeState(out);
        out.writeInt(this.maxTick);
        out.writeShort((short) this.children.size());
        for (int i = 0; i < this.children.size(); i++) {
            ((Diavol) this.children.get(i)).save(out);
        }
        // Targets are written last to first but read back by appending, so each save and load
        // reverses their order. Trains gone from stage.trains are removed rather than written.
        for (int i = this.targets.size() - 1; i >= 0; i--) {
            Train train = (Train) this.targets.get(i);
            int index = this.stage.trains.indexOf(train);
            if (index == -1) {
                this.targets.remove(i);
            } else {
                out.writeShort((short) index);
            }
        }
        out.writeShort((short) -1);
    }

    @Override
    public final void update() {
        super.update();
        GraphicsContext.instance.dropSprites("diavol*");
    }

    @Override
    public final String getName() {
        return "diavol_R";
    }

    @Override
    public final boolean spawnChild() {
        Train target;
        if (this.stage.trains.size() == 0) {
            target = null;
        } else {
            // Keyed by startTime, so the first key is the earliest-started eligible train. Trains
            // with the same startTime overwrite one another and the later one in stage.trains
            // wins: with start times 40, 25, 25 the third train is chosen.
            TreeMap byStart = new TreeMap();
            for (int i = 0; i < this.stage.trains.size(); i++) {
                Train train = (Train) this.stage.trains.get(i);
                if (canAttack(train)) {
                    byStart.put(new Long(train.startTime), train);
                }
            }
            if (byStart.isEmpty()) {
                target = null;
            } else {
                target = (Train) byStart.get(byStart.keySet().iterator().next());
            }
        }
        // When the spawn came from the countdown, returning false leaves the countdown unrearmed,
        // so the base class tries again on the next tick.
        if (target == null) {
            return false;
        }
        this.children.add(new Diavol(this, target, null));
        Analytics.playSoundEffect("diavol");
        return true;
    }
}

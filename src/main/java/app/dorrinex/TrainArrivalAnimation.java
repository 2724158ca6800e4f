/*
 * Keeps the arrival markers for trains that reach stations. setProperty turns each "train_arrived"
 * notification into a TrainArrival, reading the TrainPointer from the second parameter slot. reset
 * counts each timer down and drops a marker once its timer is below zero, and setMode(9) draws the
 * markers that remain. update unlinks the markers and releases the module.
 */
package app.dorrinex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import app.game.Game;
import app.game.Persistable;
import app.game.TrainPointer;

public final class TrainArrivalAnimation implements Persistable {

    private Vector arrivals;
    private Game level;

    public TrainArrivalAnimation(Game level) {
        arrivals = new Vector();
        this.level = level;
        this.level.modules.add(this);
    }

    @Override
    public final void reset() {
        for (int i = arrivals.size() - 1; i >= 0; i--) {
            TrainArrival arrival = (TrainArrival) arrivals.get(i);
            arrival.timer--;
            // With a start of 5, a marker stays through five reset calls, at timers 4 down to 0,
            // and is removed on the sixth.
            if (arrival.timer < 0) {
                arrivals.remove(i);
            }
        }
    }

    @Override
    public final void setMode(int mode) {
        if (mode == 9) {
            for (int i = arrivals.size() - 1; i >= 0; i--) {
                ((TrainArrival) arrivals.get(i)).draw();
            }
        }
    }

    @Override
    public final void readState(DataInputStream in) {
    }

    @Override
    public final void writeState(DataOutputStream out) {
    }

    @Override
    public final void setProperty(String key, Object value) {
        if ("train_arrived".equals(key)) {
            TrainPointer pointer = (TrainPointer) ((Object[]) value)[1];
            arrivals.add(new TrainArrival(pointer));
        }
    }

    @Override
    public final void update() {
        for (int i = 0; i < arrivals.size(); i++) {
            ((TrainArrival) arrivals.get(i)).level = null;
        }
        arrivals.clear();
        arrivals = null;
        level = null;
    }

    @Override
    public final String getName() {
        return "train_arriv_ani";
    }
}

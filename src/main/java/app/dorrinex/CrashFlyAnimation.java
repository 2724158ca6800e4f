/*
 * Animates the cars of crashed trains flying towards the crash point. The constructor registers
 * the module in the level's modules list. setProperty turns "train_crash" and "train_crash_pt"
 * notifications into FlyWagon entries, and addWagon does the same from a train and a point; each
 * entry holds a TrainSnapshot and a target point. reset ages every entry by one and drops it once
 * its age reaches its duration. setMode draws each car at a point interpolated by age over
 * duration. update unlinks and drops the list and the level, so no other method can be used
 * afterwards.
 */
package app.dorrinex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import app.game.BoardView;
import app.game.CrashEvent;
import app.game.Game;
import app.game.Persistable;
import app.game.TapActionHandler;
import app.game.Train;
import app.util.GraphicsContext;
import app.util.PointDouble;

public class CrashFlyAnimation implements Persistable {

    /**
     * FlyWagon entries still in flight; reset removes expired ones and update sets the list to
     * null.
     */
    private Vector wagons;
    private Game level;

    public CrashFlyAnimation(Game level) {
        wagons = new Vector();
        this.level = level;
        this.level.modules.add(this);
    }

    @Override
    public final void reset() {
        // Walks backwards so that remove(i) never shifts an entry that has not been visited yet.
        for (int i = wagons.size() - 1; i >= 0; i--) {
            FlyWagon wagon = (FlyWagon) wagons.get(i);
            wagon.age++;
            if (wagon.age >= wagon.duration) {
                wagons.remove(i);
            }
        }
    }

    @Override
    public final void setMode(int mode) {
        // Draws only in mode 9, and never while currentScene is a TapActionHandler.
        if (mode == 9 && !(level.currentScene instanceof TapActionHandler)) {
            for (int i = wagons.size() - 1; i >= 0; i--) {
                FlyWagon wagon = (FlyWagon) wagons.get(i);
                BoardView boardView = wagon.level.boardView;
                // Fraction of the flight done; e.g. age 3 of duration 12 gives 0.25, so each car
                // is drawn a quarter of the way to the target.
                double elapsed = (double) wagon.age / wagon.duration;
                int targetX = boardView.scaleX(wagon.position.x);
                int targetY = boardView.scaleY(wagon.position.y);
                TrainSnapshot snapshot = wagon.snapshot;
                Game level = wagon.level;
                // each car moves from its position at the crash towards the crash point
                for (int j = 0; j < snapshot.carNumbers.length; j++) {
                    int startX = level.boardView.scaleX(snapshot.carX[j]);
                    int startY = level.boardView.scaleY(snapshot.carY[j]);
                    int curX = (int) (startX + (double) (targetX - startX) * elapsed);
                    int curY = (int) (startY + (double) (targetY - startY) * elapsed);
                    int carNum = snapshot.carNumbers[j];
                    String prefix;
                    // Type 1 uses the tr_tlg_ sprite set for every car; other types pick a set by
                    // car number plus one, e.g. car number 2 gives prefix tr_3_.
                    if (snapshot.carType == 1) {
                        prefix = "tr_tlg_";
                    } else {
                        carNum++;
                        prefix = "tr_" + carNum + "_";
                    }
                    // Drawn from unsavedRandom on every draw, so the pose changes from frame to
                    // frame. Values 0-9 give poses 1-10 unflipped; 10-19 fold back to 9-0 and draw
                    // mirrored, e.g. 13 becomes 6, then pose 7 flipped.
                    int rngVal = level.unsavedRandom.nextInt(20);
                    boolean flipped;
                    if (rngVal >= 10) {
                        rngVal = 19 - rngVal;
                        flipped = true;
                    } else {
                        flipped = false;
                    }
                    rngVal++;
                    String spriteName;
                    // Pads to two digits, so pose 7 gives suffix 07 and pose 10 gives 10.
                    if (rngVal < 10) {
                        spriteName = prefix + "0" + rngVal;
                    } else {
                        spriteName = prefix + rngVal;
                    }
                    GraphicsContext sb = GraphicsContext.instance;
                    String anchor = "";
                    // The second palette entry is the snapshot colour with its alpha byte forced
                    // to fully opaque.
                    int[] palette = new int[]{-1, 0xff000000 | snapshot.color};
                    int alpha = 255;
                    int rotation = 0;
                    int zoomLevel = 0;
                    int mirrorH = flipped ? 1 : 0;
                    sb.drawSpriteEx(spriteName, anchor, curX, curY, 0, palette, alpha, rotation,
                            zoomLevel, mirrorH);
                }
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
        // params holds the CrashEvent and then two trains; a null train is skipped, and each added
        // wagon computes its target from the same crash.
        if ("train_crash".equals(key)) {
            Object[] params = (Object[]) value;
            CrashEvent crash = (CrashEvent) params[0];
            Train first = (Train) params[1];
            Train second = (Train) params[2];
            if (first != null) {
                wagons.add(new FlyWagon(first, crash));
            }
            if (second != null) {
                wagons.add(new FlyWagon(second, crash));
            }
        }
        // params holds the target point and then the train, which is read straight away for its
        // game and snapshot.
        if ("train_crash_pt".equals(key)) {
            Object[] params = (Object[]) value;
            PointDouble loc = (PointDouble) params[0];
            Train train = (Train) params[1];
            wagons.add(new FlyWagon(train, loc.x, loc.y));
        }
    }

    public final void addWagon(Train train, double x, double y) {
        wagons.add(new FlyWagon(train, x, y));
    }

    @Override
    public final void update() {
        // Clears each wagon's level link before the list itself is dropped.
        for (int i = 0; i < wagons.size(); i++) {
            ((FlyWagon) wagons.get(i)).level = null;
        }
        wagons.clear();
        wagons = null;
        level = null;
    }

    @Override
    public final String getName() {
        return "crash_fly_ani";
    }
}

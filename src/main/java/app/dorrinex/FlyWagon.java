/*
 * Holds one crashed train's cars in flight: a TrainSnapshot taken at creation, the target point
 * the cars fly to, and an age that CrashFlyAnimation counts up to a duration read from the
 * fly_wagons_cnt game setting.
 */
package app.dorrinex;

import app.game.CrashEvent;
import app.game.Game;
import app.game.Train;
import app.util.PointDouble;

public final class FlyWagon {

    public TrainSnapshot snapshot;
    public Game level;
    public PointDouble position;
    public int age;
    public int duration;

    protected FlyWagon(Train train, double x, double y) {
        position = new PointDouble();
        level = train.game;
        snapshot = new TrainSnapshot(train);
        duration = level.gameConfig.getInt("fly_wagons_cnt");
        position.x = x;
        position.y = y;
    }

    protected FlyWagon(Train train, CrashEvent crash) {
        position = new PointDouble();
        level = train.game;
        snapshot = new TrainSnapshot(train);
        duration = level.gameConfig.getInt("fly_wagons_cnt");
        // Here the target comes from the crash's location instead of being passed in.
        crash.computeLocation(level, position);
    }
}

/*
 * Base for spawners that own a list of Actor children and add more on a TrainSchedule. reset is
 * the per-tick step: it ages and ticks each child, drops expired ones, decides from the schedule
 * whether to spawn, and rearms the countdown after a successful spawnChild. setMode(9) has each
 * child draw itself. update tears the sprite down, leaving children and stage null.
 */
package game.boss;

import app.game.Game;
import app.game.Persistable;
import app.game.TrainSchedule;
import app.track.RyGrid;
import app.util.PointDouble;
import app.util.SeededRandom;

import java.util.Vector;

public abstract class Sprite implements Persistable {
    public int range = 140;
    public TrainSchedule schedule;
    public Vector children = new Vector();
    public Game stage;

    public abstract boolean spawnChild();

    @Override
    public void reset() {
        for (int i = this.children.size() - 1; i >= 0; i--) {
            Actor child = (Actor) this.children.get(i);
            // Children with negative elapsed do not age. A child that passes its duration is
            // removed but still gets onTick this tick.
            if (child.elapsed >= 0) {
                child.elapsed++;
                if (child.elapsed > child.duration) {
                    this.children.remove(i);
                }
            }
            child.onTick();
        }

        boolean spawn = false;
        TrainSchedule sched = this.schedule;
        // schedule.speed serves as a countdown inside [startTime, endTime): it drops by one per
        // tick and spawns once it is at or below zero, so a speed of 3 spawns on the fourth tick.
        // A tick listed in times spawns regardless.
        if (sched.times.contains(sched.game.elapsedTicks)) {
            spawn = true;
        } else if (sched.endTime == 0) {
            spawn = false;
        } else if (sched.game.elapsedTicks == sched.startTime) {
            sched.updateSpeed();
            // At startTime the first countdown is shortened by startSpeed but kept at 1 or more,
            // so nothing spawns on the start tick itself.
            sched.speed -= sched.startSpeed;
            if (sched.speed <= 0) {
                sched.speed = 1;
            }
        } else if (sched.game.elapsedTicks < sched.startTime) {
            spawn = false;
        } else if (sched.game.elapsedTicks >= sched.endTime) {
            spawn = false;
        } else if (sched.speed <= 0) {
            spawn = true;
        } else {
            sched.speed--;
            if (sched.compressorMode != 0) {
                int light = sched.game.host.computeComfortBand();
                if (sched.comfortBand > 0 && light < 0) {
                    sched.comfortBand = light;
                    sched.speed = 0;
                    spawn = true;
                } else if (sched.comfortBand < 0 && light > 0) {
                    sched.comfortBand = light;
                    sched.speed = 0;
                    sched.updateSpeed();
                }
            }
        }

        if (spawn && spawnChild()) {
            this.schedule.updateSpeed();
        }
    }

    /**
     * Returns an interior grid point whose column and row share parity, as fractions of width-1
     * and height-1. For example, with maxCol 10, maxRow 8, randomCol 5 and row 4, the column drops
     * to 4, giving (0.4, 0.5).
     */
    public final PointDouble pickSpawnPoint() {
        RyGrid grid = this.stage.grid;
        SeededRandom rng = this.stage.unsavedRandom;
        int col = 2;
        int maxCol = grid.width - 1;
        int maxRow = grid.height - 1;
        int randomCol = 1 + rng.nextInt(maxCol - 1);
        int row = 1 + rng.nextInt(maxRow - 1);

        // keep column and row of the same parity
        if (randomCol % 2 != row % 2) {
            if (randomCol != 1) {
                if (row == 1) {
                    row = 2;
                    col = randomCol;
                } else if (randomCol > row) {
                    col = randomCol - 1;
                } else {
                    row--;
                    col = randomCol;
                }
            }
        } else {
            col = randomCol;
        }

        return new PointDouble((1.0 / maxCol) * col, row * (1.0 / maxRow));
    }

    @Override
    public void setMode(int action) {
        if (action == 9) {
            for (int i = this.children.size() - 1; i >= 0; i--) {
                ((Actor) this.children.get(i)).update();
            }
        }
    }

    @Override
    public final void setProperty(String name, Object value) {
        // A forced spawn ignores the schedule and does not rearm its countdown.
        if (name.equals(getName())) {
            spawnChild();
        }
    }

    @Override
    public void update() {
        this.children.clear();
        this.children = null;
        this.stage = null;
    }
}

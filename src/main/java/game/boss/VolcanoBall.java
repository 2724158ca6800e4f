/*
 * Flies a volcano ball in an arc from its VolcanoHazard to a landing point, which is either a
 * random grid point or a chosen spot on a track. update draws the ball rising during the first
 * half of its lifetime to y -0.3 above the midpoint, then falling to the target in the second
 * half. When elapsed equals duration, onTick crashes the target track if there is one and sends a
 * fire notice with the landing point to the stage modules. write and the stream constructor keep
 * the same field order.
 */
package game.boss;

import app.game.BoardView;
import app.game.CrashEvent;
import app.game.Analytics;
import app.track.RYTrack;
import app.track.RyGrid;
import app.util.GraphicsContext;
import app.util.PointDouble;
import app.util.SeededRandom;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class VolcanoBall extends Actor {
    private VolcanoHazard owner;
    private double endX;
    private double endY;
    private int trackPos;
    public RYTrack target;

    // Ball aimed at a random grid point
    public VolcanoBall(VolcanoHazard owner) {
        super();
        this.owner = owner;

        duration = owner.range;
        // Range 100 gives a lifetime of 50 to 149 ticks; track balls use the range as is.
        duration = duration / 2 + owner.stage.unsavedRandom.nextInt(duration);

        RyGrid grid = owner.stage.grid;
        SeededRandom random = owner.stage.unsavedRandom;
        int maxX = grid.width - 1;
        int maxY = grid.height - 1;
        // The coordinates pick an interior grid point, 1..maxX-1 and 1..maxY-1.
        int seedX = random.nextInt(maxX - 1) + 1;
        int seedY = random.nextInt(maxY - 1) + 1;

        // Mixed parity is fixed so that both coordinates share it: (3, 4) becomes (3, 3).
        if (seedX % 2 != seedY % 2) {
            if (seedX == 1) {
                seedX = 2;
            } else if (seedY == 1) {
                seedY = 2;
            } else if (seedX > seedY) {
                seedX--;
            } else {
                seedY--;
            }
        }

        double divY = 1.0 / maxY;
        // Grid indexes become fractions of the board: seedX 3 with maxX 6 gives 0.5.
        endX = 1.0 / maxX * seedX;
        endY = seedY * divY;

        Analytics.playSoundEffect("volcanoball_start");
    }

    // Initialize from saved state
    public VolcanoBall(VolcanoHazard owner, DataInputStream is) throws IOException {
        super();
        this.owner = owner;

        // duration is read before elapsed, the order write uses.
        this.duration = is.readInt();
        elapsed = is.readInt();
        endX = is.readDouble();
        endY = is.readDouble();
        trackPos = is.readInt();
        this.target = owner.stage.readTrack(is);
    }

    // Ball targeting a specific track
    public VolcanoBall(VolcanoHazard owner, RYTrack tgt, int pos) {
        super();
        this.owner = owner;

        this.duration = owner.range;
        this.target = tgt;
        this.trackPos = pos;

        PointDouble point = new PointDouble();
        // The landing point is the board position at trackPos along the target.
        owner.stage.boardView.computePoint(this.target, trackPos, point);

        this.endX = point.x;
        this.endY = point.y;

        Analytics.playSoundEffect("volcanoball_start");
    }

    @Override
    public final void update() {
        BoardView screen = owner.stage.boardView;

        double fromX;
        double fromY;
        double toX;
        double toY;
        int t;
        int half;

        if (elapsed < duration / 2) {
            fromX = owner.x;
            fromY = owner.y + 0.05;
            toX = (owner.x + endX) / 2.0;
            toY = -0.3;
            t = elapsed;
            half = duration / 2;
        } else {
            fromX = (owner.x + endX) / 2.0;
            fromY = -0.3;
            toX = endX;
            toY = endY;
            t = elapsed - duration / 2;
            half = duration / 2;
        }

        int sx = screen.scaleX(fromX + (toX - fromX) * t / half);
        int sy = screen.scaleY(fromY + (toY - fromY) * t / half);
        // Raises the ball by half its image height.
        sy = sy - GraphicsContext.instance.getImageSize("volcano_ball").y / 2;

        // (char) keeps the hash's low 16 bits as a non-negative number, giving each ball a tag of
        // 5 to 24. The shade steps through 0, 5, ..., 95, advancing once every 5 × tag frames.
        int tag = (char) hashCode() % 20 + 5;
        int shade = (owner.stage.boardView.frame / tag) % 100 / 5 * 5;
        GraphicsContext.instance.drawSprite("volcano_ball", "C", sx, sy, shade);
    }

    public final void write(DataOutputStream os) throws IOException {
        os.writeInt(duration);
        os.writeInt(elapsed);
        os.writeDouble(endX);
        os.writeDouble(endY);
        os.writeInt(trackPos);
        owner.stage.writeTrack(target, os);
    }

    @Override
    public final void onTick() {
        // This fires on exactly one tick, when elapsed equals duration.
        if (elapsed == duration) {
            if (target != null) {
                CrashEvent event = new CrashEvent(owner.stage);
                event.segmentA = target;
                event.position = trackPos;
                owner.stage.triggerEvent(event);
                Analytics.playSoundEffect("volcanoball_bad_boom");
            } else {
                Analytics.playSoundEffect("volcanoball_good_boom");
            }
            owner.stage.notifyModules("fire", new PointDouble(endX, endY));
        }
    }
}

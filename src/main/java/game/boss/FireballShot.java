/*
 * Represents one fireball that flies from beyond the board to a point on a chosen track. When
 * elapsed equals duration, it raises a CrashEvent there if the track is still active and plays the
 * sound for that outcome. In both cases it then sends a fire notice at the landing point. save and
 * the stream constructor use one shared field order.
 */
package game.boss;

import app.game.CrashEvent;
import app.game.Game;
import app.game.Analytics;
import app.track.RYTrack;
import app.util.PointDouble;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class FireballShot extends MeteorBase {
    private BallSpell spell;
    /**
     * The distance along the target track where the shot lands and where any crash is placed.
     */
    private int position;
    private RYTrack target;

    public FireballShot(BallSpell spell, DataInputStream input) throws IOException {
        this.spell = spell;
        this.duration = input.readInt();
        this.elapsed = input.readInt();
        this.startX = input.readDouble();
        this.startY = input.readDouble();
        this.endX = input.readDouble();
        this.endY = input.readDouble();
        this.position = input.readInt();
        this.target = spell.stage.readTrack(input);
    }

    public FireballShot(BallSpell spell, RYTrack track, int position) {
        this.spell = spell;
        this.duration = spell.range;
        this.target = track;
        this.position = position;
        PointDouble p = new PointDouble();
        // The landing point is the board point at position along the track. The start point
        // lies beyond the opposite edge on both axes, so the shot crosses the board diagonally
        // toward it.
        spell.stage.boardView.computePoint(track, position, p);
        this.endX = p.x;
        this.endY = p.y;
        if (this.endX < 0.5) {
            this.startX = 1.2;
        } else {
            this.startX = -0.2;
        }
        // For example, an end of (0.3, 0.7) gives a start of (1.2, -0.2).
        if (this.endY < 0.5) {
            this.startY = 1.2;
        } else {
            this.startY = -0.2;
        }
    }

    @Override
    public final Game getStage() {
        return this.spell.stage;
    }

    public final void save(DataOutputStream output) throws IOException {
        output.writeInt(this.duration);
        output.writeInt(this.elapsed);
        output.writeDouble(this.startX);
        output.writeDouble(this.startY);
        output.writeDouble(this.endX);
        output.writeDouble(this.endY);
        output.writeInt(this.position);
        this.spell.stage.writeTrack(this.target, output);
    }

    @Override
    public final void onTick() {
        // Only the tick where elapsed equals duration does anything here.
        if (this.elapsed == this.duration) {
            // A track that became inactive before landing gets no crash and plays the good sound
            // instead.
            if (this.target.active) {
                CrashEvent event = new CrashEvent(this.spell.stage);
                event.segmentA = this.target;
                event.position = this.position;
                this.spell.stage.triggerEvent(event);
                Analytics.playSoundEffect("fireball_bad_boom");
            } else {
                Analytics.playSoundEffect("fireball_good_boom");
            }
            this.spell.stage.notifyModules("fire", new PointDouble(this.endX, this.endY));
        }
    }
}

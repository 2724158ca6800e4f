/*
 * Launches fireballs at random active tracks and keeps them as children, each shot getting the
 * range of 90 ticks as its duration. Its saved state is the schedule followed by the shots, and
 * each update clears the meteor composite images before the base update runs.
 */
package game.boss;

import app.game.Game;
import app.game.Analytics;
import app.game.TrainSchedule;
import app.track.RYTrack;
import app.util.GraphicsContext;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class BallSpell extends Sprite {
    public BallSpell(Game stage, boolean loading) {
        this.stage = stage;
        this.stage.modules.add(this);
        // The schedule comes from the config entry ss:ball_R. The compressor setting is applied
        // only when not loading a save.
        this.schedule = new TrainSchedule(this.stage.gameConfig.getString("ss:" + this.getName()));
        this.schedule.init(this.stage, true, loading);
        this.range = 90;
        if (!loading) {
            this.schedule.setCompressorMode(this.stage.gameConfig.getString("ss:" + this.getName() + "_compressor"));
        }
    }

    @Override
    public final void readState(DataInputStream input) throws IOException {
        // State layout is schedule, then the shot count as a short, then each shot. It must match
        // writeState.
        this.schedule.readState(input);
        short count = input.readShort();
        for (int i = 0; i < count; i++) {
            this.children.add(new FireballShot(this, input));
        }
    }

    @Override
    public final void writeState(DataOutputStream output) throws IOException {
        this.schedule.writeState(output);
        output.writeShort((short) this.children.size());
        for (int i = 0; i < this.children.size(); i++) {
            ((FireballShot) this.children.get(i)).save(output);
        }
    }

    @Override
    public final void update() {
        GraphicsContext.instance.dropComposites("meteor*");
        super.update();
    }

    @Override
    public final String getName() {
        return "ball_R";
    }

    @Override
    public final boolean spawnChild() {
        boolean result = false;
        Vector validTargets = new Vector();
        for (int i = 0; i < this.stage.allTracks.size(); i++) {
            RYTrack tile = (RYTrack) this.stage.allTracks.get(i);
            if (tile.active) {
                validTargets.add(tile);
            }
        }
        // A shot needs at least three active tracks. It lands in the middle third of the track:
        // width 30 gives base 10 plus 0 to 9, so a position of 10 to 19.
        if (validTargets.size() >= 3) {
            RYTrack picked = (RYTrack) validTargets.get(this.stage.randomSeed.nextInt(validTargets.size()));
            int width = Game.trackWidth(picked);
            int base = width / 3;
            int position = base + this.stage.randomSeed.nextInt(width / 3);
            this.children.add(new FireballShot(this, picked, position));
            Analytics.playSoundEffect("fireball_start");
            result = true;
        }
        return result;
    }
}

/*
 * Spawns and keeps falling trees. Each spawn picks a random track that is active, has shape 0 to
 * 3, is touched by no crash event and holds no tree of this spell, and a spawn happens only when
 * at least three such tracks exist. The range of 50 becomes each tree's duration, and mode 5 draws
 * the trees from last added to first. Saved state is the schedule, a short count, and then each
 * tree's fields.
 */
package game.boss;

import app.game.CrashEvent;
import app.game.Game;
import app.game.TrainSchedule;
import app.track.RYTrack;
import app.util.PointDouble;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

public final class BadTreeSpell extends Sprite {
    private static int treeDuration = 50;
    public PointDouble position = new PointDouble();

    public BadTreeSpell(Game stage, boolean loading) {
        this.stage = stage;
        // Registers with the stage's modules and reads its schedule from the config entry
        // ss:bad_tree. The compressor mode is applied only on a fresh start, not when restoring a
        // save.
        this.stage.modules.add(this);
        this.schedule = new TrainSchedule(this.stage.gameConfig.getString("ss:" + this.getName()));
        this.schedule.init(this.stage, true, loading);
        this.range = treeDuration;
        if (!loading) {
            this.schedule.setCompressorMode(this.stage.gameConfig.getString("ss:" + this.getName() + "_compressor"));
        }
    }

    @Override
    public final void setMode(int mode) {
        if (mode == 5) {
            for (int i = this.children.size() - 1; i >= 0; i--) {
                ((BadTreeFruit) this.children.get(i)).drawSprite();
            }
        }
    }

    @Override
    public final void readState(DataInputStream input) throws IOException {
        this.schedule.readState(input);
        short count = input.readShort();
        for (int i = 0; i < count; i++) {
            this.children.add(new BadTreeFruit(this, input));
        }
    }

    @Override
    public final void writeState(DataOutputStream output) throws IOException {
        this.schedule.writeState(output);
        output.writeShort((short) this.children.size());
        for (int i = 0; i < this.children.size(); i++) {
            ((BadTreeFruit) this.children.get(i)).save(output);
        }
    }

    @Override
    public final String getName() {
        return "bad_tree";
    }

    @Override
    public final boolean spawnChild() {
        boolean result = false;
        Vector candidates = new Vector();
        for (int i = 0; i < this.stage.allTracks.size(); i++) {
            RYTrack tile = (RYTrack) this.stage.allTracks.get(i);
            if (tile.active && tile.shape <= 3) {
                boolean ok = true;
                // A track named in any crash event, as segment A, B or C, is skipped, and so is a
                // track that already holds a tree.
                Iterator it = this.stage.crashEvents.iterator();
                while (it.hasNext()) {
                    CrashEvent event = (CrashEvent) it.next();
                    if (event.segmentA == tile || event.segmentB == tile || event.segmentC == tile) {
                        ok = false;
                        break;
                    }
                }
                if (ok) {
                    Iterator trees = this.children.iterator();
                    while (trees.hasNext()) {
                        if (((BadTreeFruit) trees.next()).tile == tile) {
                            ok = false;
                            break;
                        }
                    }
                    if (ok) {
                        candidates.add(tile);
                    }
                }
            }
        }
        // With fewer than three candidates nothing spawns and false is returned. With five
        // candidates, nextInt(5) picks one of them.
        if (candidates.size() >= 3) {
            RYTrack picked = (RYTrack) candidates.get(this.stage.randomSeed.nextInt(candidates.size()));
            this.children.add(new BadTreeFruit(this, picked));
            result = true;
        }
        return result;
    }
}

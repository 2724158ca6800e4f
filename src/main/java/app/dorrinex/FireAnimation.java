/*
 * Draws short-lived fire sprites at crash sites and at requested points. setProperty adds a
 * FireParticle for a "train_crash" whose CrashEvent is still in level.crashEvents, or for a "fire"
 * point. reset ages each fire and drops it at its lifetime, and setMode(7) draws every fire with
 * one of three frames chosen from the board's frame counter. update unlinks the fires and releases
 * the module.
 */
package app.dorrinex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import app.game.CrashEvent;
import app.game.Game;
import app.game.Persistable;
import app.game.TapActionHandler;
import app.util.GraphicsContext;
import app.util.PointDouble;

public final class FireAnimation implements Persistable {

    /**
     * FireParticle entries, each removed by reset once its age reaches its lifetime.
     */
    private Vector fires;
    private Game level;

    public FireAnimation(Game level) {
        fires = new Vector();
        this.level = level;
        this.level.modules.add(this);
    }

    @Override
    public final void reset() {
        // The backwards walk keeps indices valid while entries are removed.
        for (int i = fires.size() - 1; i >= 0; i--) {
            FireParticle fire = (FireParticle) fires.get(i);
            fire.age++;
            if (fire.age >= fire.lifetime) {
                fires.remove(i);
            }
        }
    }

    @Override
    public final void setMode(int mode) {
        // Not drawn while currentScene is a TapActionHandler.
        if (mode == 7 && !(level.currentScene instanceof TapActionHandler)) {
            for (int i = fires.size() - 1; i >= 0; i--) {
                FireParticle fire = (FireParticle) fires.get(i);
                // hashCode offsets each fire's phase among the fire_ sprites; masking keeps it non-negative.
                int frameIdx = (fire.level.boardView.frame / 343 + fire.hashCode()) & 0xffffff;
                // The sprite index steps each time boardView.frame passes another multiple of 343;
                // e.g. frame 700 gives 2, an offset of 5 makes 7, and 7 % 3 picks fire_1.
                String spr = "fire_" + frameIdx % 3;
                GraphicsContext.instance.drawSprite(spr, "T", fire.level.boardView
                        .scaleX(fire.position.x), fire.level.boardView.scaleY(fire.position.y));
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
        if ("train_crash".equals(key)) {
            // Only the first element of the params array is read; the trains in it are ignored.
            CrashEvent contact = (CrashEvent) ((Object[]) value)[0];
            // Adds fire only for crashes still listed in level.crashEvents.
            if (!level.crashEvents.contains(contact)) {
                return;
            }
            fires.add(new FireParticle(level, contact));
        }
        if ("fire".equals(key)) {
            fires.add(new FireParticle(level, (PointDouble) value));
        }
    }

    @Override
    public final void update() {
        for (int i = 0; i < fires.size(); i++) {
            ((FireParticle) fires.get(i)).level = null;
        }
        fires.clear();
        fires = null;
        level = null;
    }

    @Override
    public final String getName() {
        return "fire";
    }
}

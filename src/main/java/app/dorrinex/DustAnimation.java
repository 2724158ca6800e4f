/*
 * Shows dust puffs, and a fading rail outline, where a rail is removed or dust is requested.
 * setProperty adds a DustParticle for "del_rail_ani" with the removed RYTrack, or for "dust_ani"
 * with a point. reset ages each particle and advances its frame every 8 ticks, and setMode draws
 * the particles in two passes. The number of dust_ images is counted once and shared by all
 * instances.
 */
package app.dorrinex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import app.game.Game;
import app.game.Persistable;
import app.track.RYTrack;
import app.util.GraphicsContext;
import app.util.PointDouble;

public final class DustAnimation implements Persistable {

    /**
     * -1 until countDustSprites runs; afterwards the count of consecutive images dust_0, dust_1,
     * ... that exist.
     */
    private static int dustSpriteCount = -1;
    public Game level;
    private Vector particles;

    public DustAnimation(Game level) {
        particles = new Vector();
        countDustSprites();
        this.level = level;
        this.level.modules.add(this);
    }

    private static void countDustSprites() {
        if (dustSpriteCount == -1) {
            GraphicsContext sb = GraphicsContext.instance;
            dustSpriteCount = 0;
            while (sb.hasImage("dust_" + dustSpriteCount)) {
                dustSpriteCount++;
            }
        }
    }

    @Override
    public final void reset() {
        for (int i = particles.size() - 1; i >= 0; i--) {
            DustParticle particle = (DustParticle) particles.get(i);
            particle.age++;
            // The frame advances every 8 ticks, e.g. at ages 8, 16 and 24.
            if (particle.age % 8 == 0) {
                particle.frame++;
            }
            // Removal comes at the lifetime of 30 or at the last dust frame; with 3 sprites frame
            // 2 is reached at age 16, well before the lifetime ends.
            if (particle.age >= particle.lifetime || particle.frame == dustSpriteCount - 1) {
                particles.remove(i);
            }
        }
    }

    @Override
    public final void setMode(int mode) {
        // Mode 6 runs pass 0, the fading rail, and mode 7 runs pass 1, the dust sprites.
        if (mode == 6) {
            for (int i = particles.size() - 1; i >= 0; i--) {
                ((DustParticle) particles.get(i)).draw(0);
            }
        } else if (mode == 7) {
            for (int i = particles.size() - 1; i >= 0; i--) {
                ((DustParticle) particles.get(i)).draw(1);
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
        if ("del_rail_ani".equals(key)) {
            RYTrack seg = (RYTrack) value;
            particles.add(new DustParticle(this, seg));
        }
        if ("dust_ani".equals(key)) {
            PointDouble pos = (PointDouble) value;
            particles.add(new DustParticle(this, pos));
        }
    }

    @Override
    public final void update() {
        particles.clear();
        particles = null;
        level = null;
    }

    @Override
    public final String getName() {
        return "dust_ani";
    }
}

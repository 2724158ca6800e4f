/*
 * Builds queued rails one at a time. tick counts buildTicks down; at zero it activates the head of
 * queue, restarts the countdown from the "rail_build_ticks" config value if more tracks wait and,
 * when paidWithCoins, charges usd_rail. drawProgress draws the queue in two draw modes. save and
 * load write and read the countdown and the queued tracks.
 */
package app.game;

import app.track.RYTrack;
import app.util.PointDouble;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class RailBuildQueue {
    public int buildTicks;
    public boolean paidWithCoins;
    public Vector queue;
    public Game game;

    public RailBuildQueue(Game game) {
        super();
        this.queue = new Vector();
        this.game = game;
    }

    public final void tick() {
        int price;
        RYTrack track;
        // An empty queue holds buildTicks at 0, so a track queued later is built on the very next
        // tick, since the decrement takes 0 to -1.
        if(this.queue.size() == 0) {
            this.buildTicks = 0;
        }
        else {
            --this.buildTicks;
            if(this.buildTicks <= 0) {
                track = (RYTrack) this.queue.remove(0);
                // The countdown restarts only when more tracks wait; building the last one leaves
                // it at 0.
                if(this.queue.size() != 0) {
                    this.buildTicks = this.game.gameConfig.getInt("rail_build_ticks");
                }
                else {
                    this.buildTicks = 0;
                }

                track.setActive(true);
                this.game.boardView.addDirty(1);
                if(this.paidWithCoins) {
                    // The price is the negated usd_rail value and is applied only when it is
                    // negative, that is, when usd_rail is positive. It is added to pendingUsd and
                    // the ledger, and a coin effect starts from the track's midpoint.
                    price = -this.game.gameConfig.getInt("usd_rail");
                    if(price < 0) {
                        PointDouble point = new PointDouble();
                        int halfWidth = Game.trackWidth(track) / 2;
                        this.game.boardView.computePoint(track, halfWidth, point);
                        this.game.pendingUsd += price;
                        this.game.notifyModules("fly_coin_xy", new Object[]{point, new Integer(price)});
                        this.game.usdLedger.addRail(price);
                    }
                }
            }
        }
    }

    public final void drawProgress(int mode) {
        if (this.queue.size() != 0) {
            // Mode 13 draws every queued track as background, mode 6 draws the head track's build
            // progress, and any other mode draws nothing.
            if (mode == 13) {
                int width = this.game.layoutConfig.getInt("rail_width_back");
                int color = this.game.layoutConfig.getInt("rail_bk_color");
                for (int i = 0; i < this.queue.size(); ++i) {
                    RYTrack queued = (RYTrack) this.queue.get(i);
                    this.game.railDrawer.drawRail(queued, color, width);
                }

                return;
            }
            if (mode != 6) {
                return;
            }
            RYTrack track = (RYTrack) this.queue.get(0);
            int buildColor = this.game.layoutConfig.getInt("rail_build_color");
            int bkColor = this.game.layoutConfig.getInt("rail_bk_color");
            int buildTicksTotal = this.game.gameConfig.getInt("rail_build_ticks");
            // progress grows as buildTicks falls. With rail_build_ticks 20 the quarter is 5. Above
            // 15 the track gets a width-3 build rail with a width-1 background line, above 10
            // width 3 only, above 5 width 1, and at 5 or below nothing. The shift applies after
            // the division, giving (20 / 4) * 2.
            int progress = buildTicksTotal - this.buildTicks;
            if (progress > buildTicksTotal / 4 * 3) {
                this.game.railDrawer.drawRail(track, buildColor, 3);
                this.game.railDrawer.drawRail(track, bkColor, 1);
            } else if (progress > buildTicksTotal / 4 << 1) {
                this.game.railDrawer.drawRail(track, buildColor, 3);
            } else if (progress > buildTicksTotal / 4) {
                this.game.railDrawer.drawRail(track, buildColor, 1);
            }
        }
    }

    public final void load(DataInputStream stream) throws IOException {
        this.buildTicks = stream.readInt();
        // Loaded tracks are appended to whatever the queue already holds.
        short len = stream.readShort();
        for(int i = 0; i < len; ++i) {
            RYTrack track = this.game.readTrack(stream);
            this.queue.add(track);
        }
    }

    public final void save(DataOutputStream stream) throws IOException {
        stream.writeInt(this.buildTicks);
        // Format: int buildTicks, a short track count, then each track as written by
        // game.writeTrack.
        stream.writeShort(((short)this.queue.size()));
        for(int i = 0; i < this.queue.size(); ++i) {
            this.game.writeTrack(((RYTrack)this.queue.get(i)), stream);
        }
    }
}

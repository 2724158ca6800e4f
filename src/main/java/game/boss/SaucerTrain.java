/*
 * Drives a saucer that drifts around and beyond the board, now and then grabs a track segment, and
 * carries off any train found on that segment. onTick holds all movement and capture logic, update
 * draws the saucer with a rocking or swaying tilt, and drawHighlight flashes the grabbed rail.
 * Movement, velocity changes and capture decisions draw from world.randomSeed, while sway and
 * on-screen jitter use world.unsavedRandom. write and the stream constructor must keep the same
 * field order, and the sway fields are not among those written.
 */
package game.boss;

import app.game.Game;
import app.game.Analytics;
import app.game.Train;
import app.dorrinex.CrashFlyAnimation;
import app.track.RYTrack;
import app.util.BooleanHolder;
import app.util.GraphicsContext;
import app.util.PointDouble;
import app.util.RectBounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SaucerTrain extends Actor {
    /**
     * Step added to swayOffset on each even tick; 0 means no sway is running.
     */
    private int swayTicks;
    /**
     * Accumulated sway, passed as the draw mode while the saucer is free; it runs toward 100 or
     * -100.
     */
    private int swayOffset;
    private Minion owner;
    private Game world;
    private double x;
    private double y;
    /**
     * Ticks left before capture searches begin; a negative value disables capture.
     */
    private int captureDelay;
    /**
     * Velocity in thousandths of the board per tick; the choosing loops never leave it at 0 on
     * either axis.
     */
    private int dx;
    private int dy;
    private int turnInterval;
    private int turnCounter;
    /**
     * Ticks the grabbed segment is still held.
     */
    private int attachedTicks;
    /**
     * Ticks during which onTick skips everything else after a train has been taken.
     */
    private int flyCooldown;
    private RYTrack trackedCar;

    public SaucerTrain(Minion owner) {
        super();
        this.owner = owner;
        world = owner.stage;

        duration = owner.range;
        // 1.4 lies past the 1.35 limit, so the first movement tick either bounces the saucer back
        // to 1.3 or wraps it by 1.7 to about -0.3.
        x = 1.4;
        y = 1.4;
        captureDelay = owner.delay;

        int range = owner.moveDuration;

        dx = 0;
        while (dx == 0) {
            // range << 1 | 1 equals 2*range+1, so the value spans -range..range: with range 3 it
            // is one of -3..3, and the loop retries until it is not 0.
            dx = -range + world.randomSeed.nextInt(range << 1 | 0x00000001);
        }
        dy = 0;
        while (dy == 0) {
            dy = -range + world.randomSeed.nextInt(range << 1 | 0x00000001);
        }
        turnInterval = owner.moveSpeed;
        turnCounter = 0;
    }

    public SaucerTrain(Minion owner, DataInputStream is) throws IOException {
        super();
        this.owner = owner;
        world = owner.stage;

        // Fields come back in exactly the order write puts them out, and the final flag says
        // whether a track record follows.
        this.elapsed = is.readInt();
        this.duration  = is.readInt();

        x = is.readDouble();
        y = is.readDouble();

        this.turnCounter = is.readInt();
        this.turnInterval = is.readInt();
        dx = is.readInt();
        dy = is.readInt();
        attachedTicks = is.readInt();
        captureDelay = is.readInt();
        flyCooldown = is.readInt();

        if (is.readBoolean()) {
            trackedCar = world.readTrack(is);
        }
    }

    private void findTrackCar() {
        // Searches only while the saucer is inside x 0.1..0.9 and y 0.1..0.7 and the host
        // compressor value is not negative.
        if (x < 0.1 || x > 0.9 || y < 0.1 || y > 0.7 || world.host.getCompressor() < 0) {
            return;
        }

        RectBounds rect = new RectBounds();

        for (int i = 0; i < world.allTracks.size(); i++) {
            RYTrack track = (RYTrack) world.allTracks.get(i);
            // Inactive tracks and tracks touching the first or last grid column are never grabbed.
            if (!track.active || track.node1.cell.x == 0 || track.node2.cell.x == 0 || track.node1.cell.x == world.grid.width - 1 || track.node2.cell.x == world.grid.width - 1) {
                continue;
            }

            int width = Game.trackWidth(track);

            PointDouble point = new PointDouble();
            // A box is built from three points along the track, at 0, width and width/2; left and
            // top keep the largest x and y seen, right and bottom the smallest.
            world.boardView.computePoint(track, 0.0, point);
            double left = point.x;
            double right = point.x;
            double top = point.y;
            double bottom = point.y;

            world.boardView.computePoint(track, width, point);
            if (left < point.x) {
                left = point.x;
            }
            if (top < point.y) {
                top = point.y;
            }
            if (right > point.x) {
                right = point.x;
            }
            if (bottom > point.y) {
                bottom = point.y;
            }

            world.boardView.computePoint(track, width / 2, point);
            if (left < point.x) {
                left = point.x;
            }
            if (top < point.y) {
                top = point.y;
            }
            if (right > point.x) {
                right = point.x;
            }
            if (bottom > point.y) {
                bottom = point.y;
            }

            rect.x = right;
            rect.y = bottom;
            rect.width = left - right;
            rect.height = top - bottom;

            // The saucer must lie within the track's x span and have a y 0.1 to 0.3 smaller than
            // the track's smallest y: with a smallest y of 0.5, it needs y between 0.2 and 0.4.
            if (x < rect.x || x > rect.x + rect.width ||
                    y > rect.y - 0.1 || y < rect.y - 0.3) {
                continue;
            }

            // The host can refuse a track through this event; the first accepted track is taken
            // and the search stops.
            BooleanHolder holder = new BooleanHolder();
            world.host.handleEvent("saucer:can_fuck_track", new Object[]{track, holder});
            if (holder.value) {
                trackedCar = track;
                break;
            }
        }

        // findTrackCar runs only while trackedCar is null, so a non-null value here means a track
        // was just grabbed. Hold time is half the owner interval plus a random part: interval 200
        // gives 100 to 299 ticks.
        if (trackedCar != null) {
            attachedTicks = owner.interval / 2 + world.randomSeed.nextInt(owner.interval);
            Analytics.playSoundEffect(owner.frameTag + "_capture_track");
        }
    }

    @Override
    public final void update() {
        // -3 is the mode kept for phases 1 and 7 below.
        int mode = -3;
        int screenX = world.boardView.scaleX(x);
        int screenY = world.boardView.scaleY(y);

        // While the saucer is free and swaying, the sway offset itself is the mode.
        if (trackedCar == null && swayTicks != 0) {
            mode = swayOffset;
        } else {
            // Adding hashCode puts each saucer at its own phase, and the mask keeps the sum
            // non-negative.
            int phase = hashCode() + world.boardView.frame & 0x00ffffff;
            if (owner.flyCount == 1) {
                // Over eight steps of 222 frames, the mode goes -5, -3, 0, 3, 5, 3, 0, -3, giving
                // a rocking cycle.
                switch ((phase / 222) % 8) {
                    case 0:
                        mode = -5;
                        break;
                    case 1:
                    case 7:
                        break;
                    case 2:
                        mode = 0;
                        break;
                    case 3:
                        mode = 3;
                        break;
                    case 4:
                        mode = 5;
                        break;
                    case 5:
                        mode = 3;
                        break;
                    case 6:
                        mode = 0;
                        break;
                    default:
                        mode = 0;
                        break;
                }
            } else {
                mode = 0;
            }
        }

        // Jitter when grabbing a track car
        if (trackedCar != null && owner.flyCount == 1) {
            // 5 - nextInt(11) gives an offset of -5..5 in 320-based units on each axis.
            screenX += GraphicsContext.scale320Nonzero(5 - world.unsavedRandom.nextInt(11));
            screenY += GraphicsContext.scale320Nonzero(5 - world.unsavedRandom.nextInt(11));
        }

        String frameName = owner.framePrefix;
        // A frameCount of -1 means one unnumbered image; otherwise the index advances every flyMax
        // board frames and wraps at frameCount.
        if (owner.frameCount != -1) {
            int index = world.boardView.frame / owner.flyMax % owner.frameCount;
            frameName = owner.framePrefix + "_" + index;
        }

        GraphicsContext.instance.drawSprite(frameName, "C", screenX, screenY, mode);
        GraphicsContext.instance.drawSpriteEx(frameName, "C", screenX + GraphicsContext.scale320(15), screenY + GraphicsContext.scale320(50), mode, shadowColors, shadowAlpha, 0, 0, 0);
    }

    public final void write(DataOutputStream os) throws IOException {
        // The order must match the stream constructor; the boolean flag tells the reader whether a
        // track record follows.
        os.writeInt(elapsed);
        os.writeInt(duration);
        os.writeDouble(x);
        os.writeDouble(y);
        os.writeInt(turnCounter);
        os.writeInt(turnInterval);
        os.writeInt(dx);
        os.writeInt(dy);
        os.writeInt(attachedTicks);
        os.writeInt(captureDelay);
        os.writeInt(flyCooldown);
        if (trackedCar != null) {
            os.writeBoolean(true);
            world.writeTrack(trackedCar, os);
        } else {
            os.writeBoolean(false);
        }
    }

    public final void drawHighlight() {
        int colorA = -256;
        int colorB = -16777216;

        // Flashing is shown only while a segment is held and the owner interval is at least 100.
        if (trackedCar == null || owner.interval < 100) {
            return;
        }

        // Out of every five periods of 222 frames, phase 0 draws the back width in colorB and then
        // the front width in colorA. Phase 1 swaps the two colors, and phases 2 to 4 draw nothing.
        int flash = (world.boardView.frame / 222) % 5;

        if (flash != 0) {
            if (flash != 1) {
                return;
            }
            colorB = -256;
            colorA = -16777216;
        }

        int widthBack = world.layoutConfig.getInt("rail_width_back");
        int widthFg = world.layoutConfig.getInt("rail_width");

        world.railDrawer.drawRail(trackedCar, colorB, widthBack);
        world.railDrawer.drawRail(trackedCar, colorA, widthFg);
    }

    @Override
    public final void onTick() {
        // Once elapsed reaches duration - 2 while the saucer is within -0.2..1.2 on both axes, it
        // is put back to duration - 3, so the lifetime is held while the saucer stays in that
        // area; duration 500 pins elapsed at 497 or 498.
        if (elapsed + 2 >= duration && x >= -0.2 && x <= 1.2 && y >= -0.2 && y <= 1.2) {
            elapsed = duration - 3;
        }

        // A positive cooldown skips the train scan, holding, movement and capture for this tick.
        if (flyCooldown > 0) {
            flyCooldown--;
        } else {
            if (trackedCar != null) {
                // Any train with a segment equal to the held track is taken. With an owner
                // interval of 1, the host may veto through an event, and a veto only ends the scan
                // of that one train.
                for (int i = world.trains.size() - 1; i >= 0; i--) {
                    Train train = (Train) world.trains.get(i);
                    for (int j = 0; j < train.occupiedCount; j++) {
                        if (train.segments[j] == trackedCar) {
                            if (owner.interval == 1) {
                                BooleanHolder holder = new BooleanHolder(true);
                                world.host.handleEvent("saucer:can_fly_train", new Object[]{train, holder});
                                if (!holder.value) {
                                    break;
                                }
                            }
                            Analytics.playSoundEffect(owner.frameTag + "_train_fly");
                            CrashFlyAnimation fly = (CrashFlyAnimation) world.findModule(CrashFlyAnimation.class);
                            fly.addWagon(train, x, y); // receives saucer position
                            world.removeTrain(train);
                            // Once a train is taken, the hold ends, onTick pauses for the
                            // configured fly_wagons_cnt ticks, and the next capture waits
                            // owner.repeatDelay ticks.
                            trackedCar = null;
                            flyCooldown = world.gameConfig.getInt("fly_wagons_cnt");
                            captureDelay = owner.repeatDelay;
                            break;
                        }
                    }
                }
            }

            if (trackedCar != null) {
                // While a segment is held and no train has been taken, this counts down; on
                // reaching 0 the saucer lets go and restarts the capture wait from owner.delay.
                attachedTicks--;
                if (attachedTicks <= 0) {
                    trackedCar = null;
                    captureDelay = owner.delay;
                    Analytics.playSoundEffect(owner.frameTag + "_free_track");
                }
            } else {
                turnCounter++;
                if (turnCounter >= turnInterval) {
                    turnCounter = 0;
                    // The new velocity limit is moveDuration/2 plus a random part below
                    // moveDuration: moveDuration 10 gives a limit of 5 to 14. Each axis then takes
                    // a non-zero value within plus or minus that limit.
                    int range = owner.moveDuration / 2 + world.randomSeed.nextInt(owner.moveDuration);
                    dx = 0;
                    while (dx == 0) {
                        dx = -range + world.randomSeed.nextInt(range << 1 | 0x00000001);
                    }
                    dy = 0;
                    while (dy == 0) {
                        dy = -range + world.randomSeed.nextInt(range << 1 | 0x00000001);
                    }
                }

                x += dx / 1000.0;
                y += dy / 1000.0;
                int count = owner.moveCount;
                // Extra per-tick noise of -moveCount..moveCount thousandths on each axis, on top
                // of the velocity.
                x += (-count + world.randomSeed.nextInt(count << 1 | 0x00000001)) / 1000.0;
                y += (-count + world.randomSeed.nextInt(count << 1 | 0x00000001)) / 1000.0;

                // Past 1.35 or -0.35 on an axis, the saucer either bounces back to 1.3 or -0.3
                // with reversed velocity, or wraps by 1.7 to the other side: x 1.36 wraps to
                // -0.34, just inside the -0.35 limit.
                if (x > 1.35) {
                    if (world.randomSeed.nextBoolean()) {
                        x = 1.3;
                        dx = -dx;
                    } else {
                        x -= 1.7;
                    }
                }
                if (y > 1.35) {
                    if (world.randomSeed.nextBoolean()) {
                        y = 1.3;
                        dy = -dy;
                    } else {
                        y -= 1.7;
                    }
                }
                if (x < -0.35) {
                    if (world.randomSeed.nextBoolean()) {
                        x = -0.3;
                        dx = -dx;
                    } else {
                        x += 1.7;
                    }
                }
                if (y < -0.35) {
                    if (world.randomSeed.nextBoolean()) {
                        y = -0.3;
                        dy = -dy;
                    } else {
                        y += 1.7;
                    }
                }

                // Sway updates run on even ticks only. A new sway starts with a chance of 1 in
                // flyMin, and its step is one of -10, -5, 0, 5 or 10, where 0 starts nothing.
                if (world.elapsedTicks % 2 == 0) {
                    if (swayTicks == 0 && owner.flyMin != 0 && world.unsavedRandom.nextInt(owner.flyMin) == 0) {
                        swayTicks = world.unsavedRandom.nextInt(5) - 2;
                        swayTicks *= 5;
                        swayOffset = 0;
                    }
                    if (swayTicks != 0) {
                        // The offset grows by the step until it reaches 100 or -100: a step of 5
                        // needs 20 updates, or 40 ticks, and then both values reset to 0.
                        swayOffset += swayTicks;
                        if (swayTicks > 0 && swayOffset >= 100) {
                            swayTicks = 0;
                            swayOffset = 0;
                        } else if (swayTicks < 0 && swayOffset <= -100) {
                            swayTicks = 0;
                            swayOffset = 0;
                        }
                    }
                }

                // A negative captureDelay turns capture off, and a positive one counts down. At 0,
                // each tick has a 1 in burstCount chance to search.
                if (captureDelay >= 0) {
                    if (captureDelay > 0) {
                        captureDelay--;
                    } else if (owner.burstCount > 0 && trackedCar == null && world.randomSeed.nextInt(owner.burstCount) == 0) {
                        findTrackCar();
                    }
                }
            }
        }
    }
}

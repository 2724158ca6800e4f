/*
 * Runs a volcano that, after a countdown, throws VolcanoBall children that land either at random
 * on the board or on active tracks, crashing them. The constructor registers the volcano in
 * stage.modules and reads its TrainSchedule. For a new game whose schedule has a positive endTime,
 * it also reads the volcano_flg, volcano_xy, volcano_img and volcano_compressor config keys,
 * places the volcano and counts its countdown images. reset, setMode and renderLabel all key off
 * startTime. spawnChild chooses each ball's kind, and readState must read exactly what writeState
 * writes.
 */
package game.boss;

import com.google.ads.Utils;
import app.game.Game;
import app.game.TrainSchedule;
import app.track.RYTrack;
import app.track.RyGrid;
import app.util.GraphicsContext;
import app.util.Point;
import app.util.SeededRandom;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class VolcanoHazard extends Sprite {
    /**
     * Ticks between countdown images, and between dirty marks before the start.
     */
    private static int BALL_INTERVAL = 50;

    /**
     * Slots of the repeating choice pattern used when level is negative.
     */
    private byte[] ballPattern;
    private int patternIndex;
    private String imagePrefix;
    public double x;
    public double y;
    private int ballCount;
    /**
     * At 0 or more, the percent basis for choosing a track ball; when negative, it selects which
     * pattern resetPattern builds.
     */
    private int level;
    /**
     * Tick at which the countdown ends; reset, setMode and renderLabel do nothing while it is 0 or
     * less.
     */
    private int startTime;

    public VolcanoHazard(Game stage, boolean restored) {
        this.imagePrefix = "volcano_";
        this.stage = stage;
        this.stage.modules.add(this);
        schedule = new TrainSchedule(this.stage.gameConfig.getString(new StringBuilder("ss:").append("volcano").toString()));
        schedule.init(this.stage, true, restored);
        // This setup runs only for a new game; a restored game gets these fields from readState.
        if (!restored && schedule.endTime > 0) {
            long totalTicks = this.stage.totalGameTicks();
            String config = this.stage.gameConfig.getString(new StringBuilder("ss:").append("volcano_flg").toString());
            if (config == null) {
                // Without volcano_flg, endTime is set to 0, which also skips the later setup
                // blocks.
                schedule.endTime = 0;
            } else {
                // The first two values are the level and the start percentage.
                String[] parts = Utils.split(config, " \t:=/|()[]{},");
                level = Integer.parseInt(parts[0]);
                startTime = Integer.parseInt(parts[1]);
                // totalTicks is the level's whole length in ticks, so parts[1] is a percentage of
                // it: parts[1] = 35 with totalTicks = 10000 gives tick 3500.
                startTime *= (int) (totalTicks / 100);

                RyGrid grid = stage.grid;
                SeededRandom random = stage.unsavedRandom;

                int maxX = grid.width - 1;
                int maxY = grid.height - 1;

                // seedX falls in 2..maxX-2 and seedY in 3..maxY-2, keeping the volcano away from
                // the edges.
                int seedX = random.nextInt(maxX - 3) + 2;
                int seedY = random.nextInt(maxY - 4) + 3;

                // Same parity fix as in VolcanoBall: (5, 4) becomes (4, 4).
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
                x = 1.0 / maxX * seedX;
                y = seedY * divY;

                if (level < 0) {
                    // Negative levels need a pattern in place before the first spawnChild.
                    resetPattern();
                }
            }

            if (schedule.endTime > 0) {
                String xyConfig = this.stage.gameConfig.getString(new StringBuilder("ss:").append("volcano_xy").toString());
                if (xyConfig != null) {
                    // The integer list is read as grid x,y pairs, and one pair is chosen at
                    // random, replacing the random position.
                    int[] coords = Utils.parseInts(xyConfig);
                    int index = stage.unsavedRandom.nextInt(coords.length / 2);
                    int px = coords[index << 1];
                    int py = coords[(index << 1) + 1];
                    int maxX = stage.grid.width - 1;
                    int maxY = stage.grid.height - 1;
                    x = px * (1.0 / maxX);
                    y = py * (1.0 / maxY);
                }
            }

            if (schedule.endTime > 0) {
                String imgConfig = stage.gameConfig.getString(new StringBuilder("ss:").append("volcano_img").toString());
                if (imgConfig != null) {
                    imagePrefix = imgConfig;
                }
                String sigConfig = stage.gameConfig.getString(new StringBuilder("ss:").append("volcano_compressor").toString());
                schedule.setCompressorMode(sigConfig);
            }

            ballCount = 0;
            // Counts consecutive images named prefix0, prefix1, and so on: if volcano_0 to
            // volcano_3 exist, the count is 4, the number of countdown steps.
            while (GraphicsContext.instance.hasImage(imagePrefix + ballCount)) {
                ballCount++;
            }
        }
    }

    private void resetPattern() {
        // count is the pattern length, and removed is the number of slots left at 0, which become
        // track balls.
        int count = 4;
        int removed;

        patternIndex = 0;
        int difficulty = -level;
        // Levels -1 to -9 select a row. Level -5 keeps the default length of 4 with 2 removed, and
        // any other level leaves count at 0 and throws.
        switch (difficulty) {
            case 1:
                count = 10;
                removed = 1;
                break;
            case 2:
                count = 5;
                removed = 1;
                break;
            case 3:
                count = 3;
                removed = 1;
                break;
            case 4:
                count = 10;
                removed = 4;
                break;
            case 5:
                removed = 2;
                break;
            case 6:
                count = 10;
                removed = 6;
                break;
            case 7:
                count = 10;
                removed = 7;
                break;
            case 8:
                count = 10;
                removed = 8;
                break;
            case 9:
                count = 10;
                removed = 9;
                break;
            default:
                count = 0;
                removed = 0;
                break;
        }
        if (count == 0) throw new RuntimeException();

        ballPattern = new byte[count];
        Vector indices = new Vector();
        for (int i = 0; i < ballPattern.length; i++) {
            indices.add(Integer.valueOf(i));
        }

        // Random positions are removed from the index list, and the slots named by the remaining
        // indexes become 1. Level -2 gives 5 slots with one random slot left at 0, so one track
        // ball in every five.
        for (int i = 0; i < removed; i++) {
            indices.remove(stage.randomSeed.nextInt(indices.size()));
        }

        for (int i = 0; i < indices.size(); i++) {
            ballPattern[((Integer) indices.get(i)).intValue()] = 1;
        }
    }

    @Override
    public final void reset() {
        // Before the start, reset only marks the board dirty at the ticks where the countdown
        // image changes: with ballCount 4 and startTime 3500, at 3300, 3350, 3400 and 3450, then
        // also at 3500. The base reset runs only from startTime on.
        if (startTime > 0) {
            long now = stage.elapsedTicks;
            if (now < startTime) {
                if (now >= startTime - ballCount * BALL_INTERVAL) {
                    for (int i = 0; i < ballCount; i++) {
                        if ((i + 1) * BALL_INTERVAL + now == startTime) {
                            stage.boardView.addDirty(2);
                            return;
                        }
                    }
                    return;
                }
            } else {
                if (now == startTime) {
                    stage.boardView.addDirty(2);
                }
                super.reset();
            }
        }
    }

    @Override
    public final void setMode(int mode) {
        // Before the countdown window opens, nothing happens, not even the base setMode.
        if (startTime > 0 && stage.elapsedTicks >= startTime - ballCount * BALL_INTERVAL) {
            if (mode == 2 && startTime > 0 && stage.elapsedTicks >= startTime - ballCount * BALL_INTERVAL) {
                // Dirty mark on the tick when the first countdown image appears.
                if (stage.elapsedTicks == startTime - ballCount * BALL_INTERVAL) {
                    stage.boardView.addDirty(2);
                }

                int screenX = stage.boardView.scaleX(x);
                int screenY = stage.boardView.scaleY(y);
                int labelOffset = GraphicsContext.scale640(10);

                // From startTime on, image 0 stays up. Before that, the index counts down by one
                // every BALL_INTERVAL: with ballCount 4 and startTime 3500, image 3 shows for
                // ticks 3300-3349, down to image 0 for ticks 3450-3499.
                if (stage.elapsedTicks >= startTime) {
                    GraphicsContext.instance.drawSprite(imagePrefix + "0", "B", (screenX), (screenY - labelOffset));
                } else {
                    int firstTick = startTime - ballCount * BALL_INTERVAL;
                    int elapsedSteps = (int) ((stage.elapsedTicks - firstTick) / BALL_INTERVAL);
                    int frameIdx = ballCount - elapsedSteps - 1;
                    GraphicsContext.instance.drawSprite((imagePrefix + frameIdx), "B", (screenX), (screenY - labelOffset));
                }
            }
            super.setMode(mode);
        }
    }

    public final void renderLabel(int i, GraphicsContext g1) {
        if (startTime > 0 && stage.elapsedTicks >= startTime - ballCount * BALL_INTERVAL) {
            int screenX = stage.boardView.scaleX(x);
            int screenY = stage.boardView.scaleY(y);
            Point size = g1.getImageSize(imagePrefix + "0");
            size.x /= 2;
            size.y /= 2;
            int labelY = screenY - GraphicsContext.scale640(16);
            // The position and image size are halved before filling, and the rectangle sits 16
            // units (640-based) above the volcano point.
            g1.fillRect((screenX / 2 - size.x / 2), labelY / 2, size.x, size.y, -16777216);
        }
    }

    @Override
    public final void readState(DataInputStream stream) throws IOException {
        // The order must match writeState: schedule, start tick, level, position, image prefix,
        // ball count, the flagged balls, then the pattern for negative levels.
        schedule.readState(stream);
        startTime = stream.readInt();
        level = stream.readByte();
        x = stream.readDouble();
        y = stream.readDouble();
        imagePrefix = stream.readUTF();
        ballCount = stream.readByte();
        while (stream.readBoolean()) {
            // Each saved ball is preceded by true, and false ends the list.
            children.add(new VolcanoBall(this, stream));
        }
        if (level < 0) {
            patternIndex = stream.readByte();
            // The pattern length comes first, then its bytes.
            ballPattern = new byte[stream.readByte()];
            stream.read(ballPattern);
        }
    }

    @Override
    public final void writeState(DataOutputStream os) throws IOException {
        schedule.writeState(os);
        os.writeInt(startTime);
        // level, ballCount, patternIndex and the pattern length are each stored in one byte.
        os.writeByte((byte) level);
        os.writeDouble(x);
        os.writeDouble(y);
        os.writeUTF(imagePrefix);
        os.writeByte((byte) ballCount);
        // Only balls aimed at a track are written, so free balls are not restored.
        for (int i = 0; i < children.size(); i++) {
            VolcanoBall ball = (VolcanoBall) children.get(i);
            if (ball.target != null) {
                os.writeBoolean(true);
                ball.write(os);
            }
        }
        os.writeBoolean(false);
        if (level < 0) {
            os.writeByte((byte) patternIndex);
            os.writeByte((byte) ballPattern.length);
            os.write(ballPattern);
        }
    }

    @Override
    public final void update() {
        GraphicsContext.instance.dropComposites("volcano_ball");
        GraphicsContext.instance.dropComposites(imagePrefix + "*");
        super.update();
    }

    @Override
    public final String getName() {
        return "volcano";
    }

    /**
     * Adds the next ball, either a free one or one aimed at a random active track.
     * level >= 0: the level sets the chance of a track ball.
     * level < 0: repeating pattern from the ballPattern array (0=track ball, 1=free ball).
     * A negative schedule or host state makes track balls more likely, a positive one less likely.
     * Returns false only when a track ball was chosen but fewer than 3 active tracks exist
     * (no ball added).
     */
    @Override
    public final boolean spawnChild() {
        boolean ok = true;
        int hostState = stage.host.getCompressor();
        int decision;
        if (level >= 0) {
            int chance = level;
            // A negative comfort band or host value moves the chance halfway to 100: level 40
            // becomes 70.
            if (schedule.comfortBand < 0 || hostState < 0) {
                chance += (100 - chance) / 2;
            }
            // A positive one halves the chance, so level 40 alone gives 20. Because of <=, the
            // real chance is (threshold+1)/100, so level 0 still yields a track ball 1 time in
            // 100.
            int threshold = schedule.comfortBand > 0 || hostState > 0 ? chance / 2 : chance;
            if (stage.randomSeed.nextInt(100) <= threshold) {
                decision = 1;
            } else {
                decision = 0;
            }
        } else {
            if (ballPattern[patternIndex] == 0) {
                decision = 1;
            } else {
                decision = 0;
            }
            // The index moves on even if no track ball can be placed, and at the end of the
            // pattern a new random one is drawn.
            patternIndex++;
            if (patternIndex == ballPattern.length) {
                resetPattern();
            }
            // Pressure overrides the pattern 2 times in 3: a negative value turns a free ball into
            // a track ball, and a positive value turns a track ball into a free one. Both checks
            // can apply in one call when one value is negative and the other positive.
            if ((schedule.comfortBand < 0 || hostState < 0) && decision == 0 && stage.randomSeed.nextInt(3) != 0) {
                decision = 1;
            }
            if ((schedule.comfortBand > 0 || hostState > 0) && decision != 0 && stage.randomSeed.nextInt(3) != 0) {
                decision = 0;
            }
        }

        if (decision == 0) {
            children.add(new VolcanoBall(this));
        } else {
            Vector activeTracks = new Vector();
            for (int i = 0; i < stage.allTracks.size(); i++) {
                RYTrack track = (RYTrack) stage.allTracks.get(i);
                if (track.active) {
                    activeTracks.add(track);
                }
            }
            // With fewer than 3 active tracks, no ball is added and false is returned.
            if (activeTracks.size() < 3) {
                ok = false;
            } else {
                RYTrack track = (RYTrack) activeTracks.get(stage.randomSeed.nextInt(activeTracks.size()));
                int width = Game.trackWidth(track);
                int base = width / 3;
                // The position lies in the middle third of the track: width 30 gives 10 to 19.
                int pos = stage.randomSeed.nextInt(width / 3) + base;
                children.add(new VolcanoBall(this, track, pos));
            }
        }
        return ok;
    }
}

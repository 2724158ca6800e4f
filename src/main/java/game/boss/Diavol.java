/*
 * Moves one devil flyer toward the middle car of a target train. Once it is close enough, it
 * records the train in the owner's targets, plays a swoop animation and removes itself. With no
 * target, or once its train leaves play, it retreats: a down animation plays in place while
 * elapsed is at most downCount*5, and then it flies to a point off the board and removes itself on
 * arrival. update only draws, picking swoop, down or normal frames from the state that onTick
 * advances.
 */
package game.boss;

import app.game.BoardView;
import app.game.Analytics;
import app.game.Train;
import app.track.RyDirection;
import app.util.GraphicsContext;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Diavol extends DiavolBase {
    private Devil owner;
    /**
     * True when the flyer never had a target or has given up on one. A retreating flyer heads for
     * a targetX beyond the board edge.
     */
    private boolean retreating;
    /**
     * Swoop countdown that starts after a hit. While it is above zero it overrides both movement
     * and normal drawing.
     */
    private int explodeTimer;
    /**
     * The train being chased, or null for none. It is saved as an index into owner.stage.trains.
     */
    public Train target;

    public Diavol(Devil owner, DataInputStream input) throws IOException {
        this.owner = owner;
        this.retreating = input.readBoolean();
        this.duration = input.readInt();
        this.elapsed = input.readInt();
        this.targetX = input.readDouble();
        this.targetY = input.readDouble();
        this.posX = input.readDouble();
        this.posY = input.readDouble();
        this.explodeTimer = input.readByte();
        short targetIndex = input.readShort();
        if (targetIndex != -1) {
            this.target = (Train) owner.stage.trains.get(targetIndex);
        }
    }

    /**
     * With a train, the flyer starts just off the side farther from the middle car (x 1.2 or -0.2)
     * at a height from 0.40 to 0.59. Without one, it starts retreating from direction's cell. The
     * cell is scaled by (size - 1), so column 4 on a 9-wide grid gives 0.5.
     */
    public Diavol(Devil owner, Train train, RyDirection direction) {
        this.owner = owner;
        this.target = train;
        this.duration = 99999;
        if (train != null) {
            this.targetX = train.carX[train.carCount / 2];
            this.targetY = train.carY[train.carCount / 2];
            if (this.targetX < 0.5) {
                this.posX = 1.2;
            } else {
                this.posX = -0.2;
            }
            this.posY = 0.4 + (owner.stage.randomSeed.nextInt(20) * 0.01);
        } else {
            this.retreating = true;
            this.posX = (double) direction.cell.x / (owner.stage.grid.width - 1);
            this.posY = (double) direction.cell.y / (owner.stage.grid.height - 1);
            if (this.posX < 0.5) {
                // A targetX of 1.5 or -0.5 lies half a board past an edge, and targetY is 0.00 to
                // 0.99.
                this.targetX = 0.5 + 1;
            } else {
                this.targetX = 0.5 - 1;
            }
            this.targetY = owner.stage.randomSeed.nextInt(100) * 0.01;
        }
    }

    @Override
    public final void update() {
        String str = null;
        BoardView sv = this.owner.stage.boardView;
        int x = sv.scaleX(this.posX);
        int y = sv.scaleY(this.posY);
        if (this.explodeTimer > 0) {
            // Swoop frame from a timer that counts down from swoopCount*2. With swoopCount 4, a
            // timer of 8 gives frame 0 and a timer of 1 gives frame 3. Negative values clamp to 0.
            int frame = ((this.swoopCount << 1) - this.explodeTimer) / 2;
            if (frame < 0) {
                frame = 0;
            }
            str = "diavol_swoop_" + (frame >= this.swoopCount ? this.swoopCount - 1 : frame);
            GraphicsContext.instance.drawSpriteEx(str, "T", x, y, 0, null, 255, 0, 0, 0);
        } else if (!this.retreating || this.elapsed >= this.downCount * 5) {
            int[] colors = null;
            // The frame cycles with the stage tick, so variantCount 3 at tick 7 gives diavol_1.
            str = "diavol_" + (this.owner.stage.elapsedTicks % this.variantCount);
            if (shouldShow()) {
                colors = this.colors;
            }
            GraphicsContext.instance.drawSpriteEx(str, "T", x, y, 0, colors, 255, 0, 0, this.posX > this.targetX ? 1 : 0);
        } else {
            // The down frame advances every five ticks of elapsed, so elapsed 12 gives
            // diavol_down_2.
            str = "diavol_down_" + (this.elapsed / 5);
            GraphicsContext.instance.drawSpriteEx(str, "T", x, y, 0, null, 255, 0, 0, this.posX > this.targetX ? 1 : 0);
        }
    }

    public final void save(DataOutputStream output) throws IOException {
        output.writeBoolean(this.retreating);
        output.writeInt(this.duration);
        output.writeInt(this.elapsed);
        output.writeDouble(this.targetX);
        output.writeDouble(this.targetY);
        output.writeDouble(this.posX);
        output.writeDouble(this.posY);
        // explodeTimer is written as one byte, so it reloads intact only while swoopCount*2 stays
        // at or below 127.
        output.writeByte((byte) this.explodeTimer);
        // -1 when there is no target train
        short targetIndex = -1;
        if (this.target != null) {
            targetIndex = (short) this.owner.stage.trains.indexOf(this.target);
        }
        output.writeShort(targetIndex);
    }

    @Override
    public final void onTick() {
        if (this.explodeTimer > 0) {
            // The swoop counts down, and the flyer is removed on the tick the timer reaches zero.
            // It does nothing else while counting.
            this.explodeTimer--;
            if (this.explodeTimer == 0) {
                this.owner.children.remove(this);
            }
        } else {
            if (!this.retreating) {
                // A train whose game is null has left play, so the flyer gives up and retreats.
                // Setting elapsed past downCount*5 skips the down animation and starts the exit
                // flight at once.
                if (this.target != null && this.target.game == null) {
                    this.target = null;
                }
                if (this.target == null) {
                    this.retreating = true;
                    this.elapsed = (this.downCount * 5) + 1;
                    // The exit height is 0.10 to 0.99, and the exit x lies past the board edge on
                    // the far side from the flyer's current half.
                    this.targetY = 0.1 + (0.01 * this.owner.stage.randomSeed.nextInt(90));
                    if (this.posX < 0.5) {
                        this.targetX = 0.5 + 1;
                    } else {
                        this.targetX = 0.5 - 1;
                    }
                } else {
                    // The goal is refreshed every tick, so the flyer follows the middle car as it
                    // moves.
                    this.targetX = this.target.carX[this.target.carCount / 2];
                    this.targetY = this.target.carY[this.target.carCount / 2];
                    double xDist = Math.abs(this.targetX - this.posX);
                    double yDist = Math.abs(this.targetY - this.posY);
                    // Being within speedFactor on both axes counts as a hit. The train is recorded
                    // in owner.targets, and the swoop timer starts. When the timer reaches 0 the
                    // flyer removes itself.
                    if (xDist <= Devil.speedFactor && yDist <= Devil.speedFactor) {
                        this.owner.targets.add(this.target);
                        Analytics.playSoundEffect("diavol_in");
                        this.explodeTimer = this.swoopCount << 1;
                        return;
                    } else if (xDist > yDist) {
                        if (this.posX < this.targetX) {
                            this.posX += Devil.speedFactor;
                        }
                        if (this.posX > this.targetX) {
                            this.posX -= Devil.speedFactor;
                        }
                        double factor = Devil.speedFactor / xDist;
                        factor *= yDist;
                        if (this.posY < this.targetY) {
                            this.posY += factor;
                        }
                        if (this.posY > this.targetY) {
                            this.posY -= factor;
                        }
                    } else {
                        if (this.posY < this.targetY) {
                            this.posY += Devil.speedFactor;
                        }
                        if (this.posY > this.targetY) {
                            this.posY -= Devil.speedFactor;
                        }
                        double factor = Devil.speedFactor / yDist;
                        factor *= xDist;
                        if (this.posX < this.targetX) {
                            this.posX += factor;
                        }
                        if (this.posX > this.targetX) {
                            this.posX -= factor;
                        }
                    }
                }
            } else if (this.elapsed > this.downCount * 5) {
                boolean stop = false;
                if (this.posX < this.targetX) {
                    this.posX += Devil.speedFactor;
                    if (this.posX >= this.targetX) {
                        stop = true;
                    }
                }
                if (this.posX > this.targetX) {
                    this.posX -= Devil.speedFactor;
                    if (this.posX <= this.targetX) {
                        stop = true;
                    }
                }
                // y moves by the remaining height divided by the ticks left at speedFactor, so
                // both axes arrive together. For example, 0.3 to go at 0.01 is 30 ticks, and 0.15
                // of height gives 0.005 per tick.
                double xDist = Math.abs((this.targetX - this.posX) / Devil.speedFactor);
                double yDist = this.targetY - this.posY;
                this.posY += yDist / xDist;
                // The flyer is removed once x reaches or passes targetX.
                if (stop) {
                    this.owner.children.remove(this);
                }
            }
        }
    }
}

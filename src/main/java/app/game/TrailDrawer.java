/*
 * Turns one train's car boundary positions into car sprites for the current frame. drawTrailVertex
 * walks the train's carCount + 1 boundary points, maps each track position to a board point with
 * boardView.computePoint, and treats each consecutive pair as one car whose kind and midpoint it
 * writes back onto the train. For each car that is not culled, it acquires a sprite from
 * game.spriteBatch and picks a direction number from the pair's pixel-scaled slope, its quadrant,
 * the car kind's switch bit and the train's reversed flag. That number becomes an image name and
 * flip, and a colour is chosen as well. Trains with a positive stats[1] also get two extra offset
 * sprites that share the car's image.
 */
package app.game;

import sprite.Sprite;
import app.track.RYTrack;
import app.util.GraphicsContext;
import app.util.PointDouble;

public final class TrailDrawer {
    /**
     * Single reusable point that computePoint writes into. Its coordinates are copied out into
     * oldX/oldY or newX/newY before the next point overwrites them.
     */
    private PointDouble scratch = new PointDouble();
    /**
     * Cumulative slope limits shared by every TrailDrawer and built when the first car is drawn:
     * 0.03, 0.08, 0.16, 0.25, 0.36, 0.49 and 0.64, each being the previous limit plus the matching
     * scale times 0.01.
     */
    private static double[] thresholds;
    private static double[] scales = new double[]{3.0d, 5.0d, 8.0d, 9.0d, 11.0d, 13.0d, 15.0d};
    public Game game;

    public TrailDrawer(Game game) {
        this.game = game;
    }

    /**
     * idx indexes game.trains. Besides adding sprites, the call writes drawnCarKinds, carX and
     * carY for each car of that train.
     */
    public final void drawTrailVertex(int idx) {
        double pos;
        Train train = this.game.trains.get(idx);
        boolean oldVisible = false;
        double oldX = 0.0d;
        double oldY = 0.0d;
        PointDouble vertex = this.scratch;
        // Points i - 1 and i bound one car, so carCount cars need carCount + 1 points and i runs
        // up to carCount inclusive.
        for (int i = 0; i <= train.carCount; i++) {
            pos = train.carTrackPos[i];
            int otherIdx = train.carTrackIdx[i];
            RYTrack track = train.segments[otherIdx];
            // isTrack is true when the game gives the track a slot. Only cars whose two ends both
            // pass this test can be culled.
            boolean isTrack = this.game.slotOf(track) != -1;
            int width = Game.trackWidth(track);
            // Backward segments measure position from the far end: width 10 and pos 2 become 7.
            if (!train.segmentForward[otherIdx]) {
                pos = (((double) width) - pos) - 1.0d;
            }
            this.game.boardView.computePoint(track, pos, vertex);
            // The first point only seeds the previous point, since no car ends there.
            if (i == 0) {
                oldX = vertex.x;
                oldY = vertex.y;
                oldVisible = isTrack;
            } else {
                double newX = vertex.x;
                double newY = vertex.y;
                int thisIdx = i - 1;
                // A reversed train takes cars from the other end: with carCount 4, the first pair
                // maps to car 3.
                if (train.reversed) {
                    thisIdx = (train.carCount - thisIdx) - 1;
                }
                if (i > 0) {
                    // The car's kind and midpoint are stored before culling, so culled cars still
                    // get current positions.
                    train.drawnCarKinds[i - 1] = train.carKinds[thisIdx];
                    train.carX[i - 1] = (oldX + newX) / 2.0d;
                    train.carY[i - 1] = (oldY + newY) / 2.0d;
                }
                // both ends on slotted tracks: skip the car if either end lies outside the board
                if (oldVisible && isTrack) {
                    boolean offscreen = true;
                    // 0.0416666... is 1/24, so the allowed x range is 0..1 widened by 1/24 on each
                    // side. Only x is tested, and the previous point is still advanced before
                    // continuing.
                    if (!(oldX < -0.041666666666666664d) && !(oldX > 1.0416666666666667d)
                            && !(newX < -0.041666666666666664d) && !(newX > 1.0416666666666667d)) {
                        offscreen = false;
                    }
                    if (offscreen) {
                        oldX = vertex.x;
                        oldY = vertex.y;
                        oldVisible = isTrack;
                        continue;
                    }
                }
                Sprite spr = this.game.spriteBatch.acquire();
                spr.alpha = 255;
                spr.align = "T";
                spr.tag = train;
                // The sprite sits at the pair's midpoint in screen coordinates, moved 2 pixels
                // down. Its x and y start equal to that origin.
                spr.originX = this.game.boardView.scaleX((oldX + newX) / 2.0d);
                spr.originY = this.game.boardView.scaleY((oldY + newY) / 2.0d);
                spr.originY += 2;
                spr.x = spr.originX;
                spr.y = spr.originY;
                int carKind = train.carKinds[thisIdx];
                double dx = newX - oldX;
                double dy = newY - oldY;
                boolean reverse = train.reversed;
                // One-time fill of the static table, done lazily on the first car that reaches
                // this point.
                if (thresholds == null) {
                    thresholds = new double[scales.length];
                    thresholds[0] = scales[0] * 0.01d;
                    for (int j = 1; j < thresholds.length; j++) {
                        thresholds[j] = thresholds[j - 1] + (scales[j] * 0.01d);
                    }
                }
                boolean[] switchBits = this.game.boardView.switchStates;
                double absX = Math.abs(dx);
                double absY = Math.abs(dy);
                // Deltas are scaled by cell size so the slope is measured in pixels rather than
                // board units. Only their magnitudes decide between the steep and shallow cases.
                double scaledX = absX * this.game.boardView.cellWidth;
                double scaledY = absY * this.game.boardView.cellHeight;
                int angle;
                if (scaledX < scaledY) {
                    // Steep case: the ratio is below 1, so this gives 0 to 3, which is then capped
                    // at 2. Example: scaledX 4 and scaledY 8 give 1.65, so angle 1.
                    angle = (int) ((scaledX / scaledY) * 3.3d);
                    if (angle > 2) {
                        angle = 2;
                    }
                    // Quadrant and switch bit shift angle into signed image numbers. A negative
                    // result sets size to 1 below and its magnitude is used in the image name.
                    if (switchBits[carKind]) {
                        if (!(dy >= 0.0d) || !(dx >= 0.0d)) {
                            if (dy >= 0.0d && dx < 0.0d) {
                                angle = 10 - angle;
                            } else if (dy < 0.0d && dx >= 0.0d) {
                                angle -= 19;
                            } else {
                                angle = 19 - angle;
                            }
                        } else {
                            angle -= 10;
                        }
                    } else if (!(dy >= 0.0d) || !(dx >= 0.0d)) {
                        if (dy >= 0.0d && dx < 0.0d) {
                            angle = 10 - angle;
                        } else if (dy < 0.0d && dx >= 0.0d) {
                            angle = 10 - angle;
                        } else {
                            angle -= 10;
                        }
                    } else {
                        angle -= 10;
                    }
                } else {
                    // Shallow case: angle is the index of the first threshold above the ratio, or 7
                    // if none is. Example: 0.2 gives 3. When both deltas are zero the ratio is
                    // NaN, every comparison fails, and angle becomes 7.
                    double ratio = scaledY / scaledX;
                    search: {
                        if (thresholds != null) {
                            for (angle = 0; angle < 7; angle++) {
                                if (ratio < thresholds[angle]) {
                                    break search;
                                }
                            }
                            angle = 7;
                        } else {
                            angle = (int) ((ratio <= 0.3d ? ratio / 0.3d * 0.5d : (ratio - 0.3d) / 0.7d * 0.5d + 0.5d) * 7.0d);
                        }
                    }
                    // Shallow results end with magnitude 1 to 8. The exception is switched cars
                    // with dy below 0, which move to 10 to 17, or to 1 when the search gave 0.
                    // Example: ratio 0.2 searches to 3, and with dx and dy both non-negative that
                    // becomes -4, a flipped image 04.
                    if (switchBits[carKind]) {
                        if (!(dy >= 0.0d) || !(dx >= 0.0d)) {
                            if (dy >= 0.0d && dx < 0.0d) {
                                angle++;
                            } else if (dy < 0.0d && dx >= 0.0d) {
                                angle = -10 - angle;
                                if (angle == -10) {
                                    angle = -1;
                                }
                            } else {
                                angle += 10;
                                if (angle == 10) {
                                    angle = 1;
                                }
                            }
                        } else {
                            angle = -1 - angle;
                        }
                    } else if (!(dy >= 0.0d) || !(dx >= 0.0d)) {
                        if (dy >= 0.0d && dx < 0.0d) {
                            angle++;
                        } else if (dy < 0.0d && dx >= 0.0d) {
                            angle++;
                        } else {
                            angle = -1 - angle;
                        }
                    } else {
                        angle = -1 - angle;
                    }
                }
                // Reversed trains on a switched kind get their number remapped. Examples: 1 and -1
                // trade places, 3 becomes -12 and -12 becomes 3, -3 becomes 12 and 12 becomes -3,
                // while 0 becomes -9.
                if (reverse && switchBits[carKind]) {
                    if (angle == 1) {
                        angle = -1;
                    } else if (angle == -1) {
                        angle = 1;
                    } else if (angle >= 2 && angle <= 10) {
                        angle = (-9) - angle;
                    } else if (angle > -2 || angle < -10) {
                        angle = (angle < 11 || angle > 19) ? (-9) - angle : 9 - angle;
                    } else {
                        angle = 9 - angle;
                    }
                }
                // The name is a prefix plus a two-digit direction. Example: carKinds 2 and angle
                // -7 give "tr_3_07" with size 1, and trainType 1 gives "tr_tlg_07".
                spr.imageName = "tr_";
                // trainType 1 uses one image set for every car. Other types pick a set by car kind
                // plus one.
                if (train.trainType == 1) {
                    spr.imageName = "tr_tlg_";
                } else {
                    spr.imageName = (spr.imageName + (train.carKinds[thisIdx] + 1)) + "_";
                }
                if (angle < 0) {
                    spr.flip = 1;
                    angle = -angle;
                }
                // Magnitudes below 10 get a leading zero, so 4 gives 04 while 12 stays 12.
                if (angle < 10) {
                    spr.imageName = spr.imageName + "0" + angle;
                } else {
                    spr.imageName += angle;
                }
                int color;
                // lineId indexes paletteCopy directly, so it must be -1 or a valid index. For
                // trainType 0, a car kind of 14 overrides the line colour. Other types without
                // a line switch colour every 300 frames.
                if (train.trainType == 0) {
                    if (train.lineId == -1) {
                        color = BoardView.paletteCopy[6];
                    } else {
                        color = BoardView.paletteCopy[train.lineId];
                    }
                    if (train.carKinds[thisIdx] == 14) {
                        color = BoardView.paletteCopy[7];
                    }
                } else if (train.trainType == 1) {
                    color = -1;
                } else if (train.lineId != -1) {
                    color = BoardView.paletteCopy[train.lineId];
                } else if ((this.game.boardView.frame / 300 & 1) != 0) {
                    color = -10461088;
                } else {
                    // The palette entry is forced opaque by setting its top byte.
                    color = 0xff000000 | BoardView.paletteCopy[7];
                }
                // colors refers to the sprite's own colorPair, which holds -1 and the chosen
                // colour.
                spr.colorPair[0] = -1;
                spr.colorPair[1] = color;
                spr.colors = spr.colorPair;
                // A positive stats[1] adds two sprites with the same image and flip. Their origins
                // move by -offset and +offset on both axes (1 pixel, or 2 on large screens), while
                // their x and y both sit one less than the car sprite's.
                if (train.stats[1] > 0) {
                    int offset = 1;
                    if (GraphicsContext.isLargeScreen()) {
                        offset = 2;
                    }
                    Sprite outlineLow = this.game.spriteBatch.acquire();
                    outlineLow.alpha = 255;
                    outlineLow.align = "T";
                    outlineLow.tag = train;
                    outlineLow.originX = spr.originX - offset;
                    outlineLow.originY = spr.originY - offset;
                    outlineLow.x = spr.x - 1;
                    outlineLow.y = spr.y - 1;
                    outlineLow.colorPair[0] = -2;
                    outlineLow.colorPair[1] = 16777215;
                    outlineLow.colors = outlineLow.colorPair;
                    outlineLow.imageName = spr.imageName;
                    outlineLow.flip = spr.flip;
                    Sprite outlineHigh = this.game.spriteBatch.acquire();
                    outlineHigh.alpha = 255;
                    outlineHigh.align = "T";
                    outlineHigh.tag = train;
                    outlineHigh.originX = spr.originX + offset;
                    outlineHigh.originY = offset + spr.originY;
                    outlineHigh.x = spr.x - 1;
                    outlineHigh.y = spr.y - 1;
                    outlineHigh.colorPair[0] = -2;
                    outlineHigh.colorPair[1] = 16777215;
                    outlineHigh.colors = outlineHigh.colorPair;
                    outlineHigh.imageName = spr.imageName;
                    outlineHigh.flip = spr.flip;
                }
                // The current point becomes the previous one for the next car. The culling branch
                // takes the same step before it continues.
                oldX = vertex.x;
                oldY = vertex.y;
                oldVisible = isTrack;
            }
        }
    }
}

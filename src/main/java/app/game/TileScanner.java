/*
 * Samples rendered rail pixels near computed arc end points once, at construction, and turns them
 * into one integer shift per board side. The constructor first fills arcTracks from the game's
 * track list, then draws into its own offscreen bitmap: for each side it clears to black, draws a
 * single arc and records which pixels of a small block beside another arc's end are lit. After the
 * earlier draw target is restored and the bitmap freed, a decision tree per side turns its block
 * into a shift between -3 and 3 in board.offsets, or leaves that entry as it was.
 */
package app.game;

import app.track.RYTrack;
import app.util.Cursor;
import app.util.GraphicsContext;
import com.google.ads.Utils;

import java.util.Iterator;

/**
 * Draws pairs of arcs into a buffer and samples pixels to set one shift per side in
 * board.offsets: 0 top, 1 right, 2 bottom, 3 left.
 */
public final class TileScanner {
    private RYTrack[] arcTracks;
    private BoardView board;
    private Cursor pixels;
    /**
     * Each grid holds true for every sampled pixel that is not opaque black. They are written and
     * read only inside the constructor.
     */
    private boolean[][] topSample, bottomSample, leftSample, rightSample;

    /**
     * Needs matchArcs to fill every slot read below (0, 1, 3, 4, 6, 7, 9, 10); a slot with no
     * match is passed on as null. The ensureOpaqueBitmap, setTarget, openPixels and freeBitmap
     * calls all use the same key string, so change it in one place only.
     */
    public TileScanner(BoardView board) {
        this.board = board;
        matchArcs();
        // The buffer name ends with this object's identity hash, so it is tied to this scanner.
        // The bitmap covers the board from 0,0 to boundRight by boundBottom.
        String key = "+init_arcs_" + hashCode();
        GraphicsContext.instance.ensureOpaqueBitmap(key, board.boundRight, board.boundBottom);
        // setTarget returns the target that was active before. It is kept in oldProp until
        // sampling ends, so later drawing goes back to it.
        String oldProp = GraphicsContext.instance.setTarget(key);
        // Every non-black pixel counts as lit, so anti-aliased edge pixels, being blends over
        // black, would also read as lit.
        GraphicsContext.instance.setAntiAlias(false);
        pixels = GraphicsContext.instance.openPixels(key);
        // Each pass clears the buffer, draws one arc and samples a 3x5 pixel block next to a neighbouring arc's end.
        GraphicsContext.instance.fillRect(0, 0, board.boundRight, board.boundBottom, 0xff000000);
        // endCoord indexes 0 and 1 go to xa, ya and 2 and 3 to xb, yb. The test below keeps the end
        // with the larger x and takes the second end on a tie. Example: xa=10, xb=14 gives (14,
        // yb).
        int xa = board.endCoord(arcTracks[0], 0);
        int ya = board.endCoord(arcTracks[0], 1);
        int xb = board.endCoord(arcTracks[0], 2);
        int yb = board.endCoord(arcTracks[0], 3);
        if (xa <= xb) { ya = yb; xa = xb; }
        // Only arcTracks[1] is drawn after the clear, so any non-black sample comes from it. arcTracks[0]
        // only supplies the reference point.
        board.game.railDrawer.drawRail(arcTracks[1], -1, 1);
        // topSample[c][r] is the pixel at x offset c (0 to 2) from the reference and y offset r -
        // 2, so index 2 on the second axis is the reference row. bottomSample uses the same
        // layout.
        topSample = new boolean[3][];
        topSample[0] = new boolean[5];
        topSample[1] = new boolean[5];
        topSample[2] = new boolean[5];
        topSample[0][0] = pixels.getPixel(xa, ya - 2) != 0xff000000;
        topSample[0][1] = pixels.getPixel(xa, ya - 1) != 0xff000000;
        topSample[0][2] = pixels.getPixel(xa, ya) != 0xff000000;
        topSample[0][3] = pixels.getPixel(xa, ya + 1) != 0xff000000;
        topSample[0][4] = pixels.getPixel(xa, ya + 2) != 0xff000000;
        topSample[1][0] = pixels.getPixel(xa + 1, ya - 2) != 0xff000000;
        topSample[1][1] = pixels.getPixel(xa + 1, ya - 1) != 0xff000000;
        topSample[1][2] = pixels.getPixel(xa + 1, ya) != 0xff000000;
        topSample[1][3] = pixels.getPixel(xa + 1, ya + 1) != 0xff000000;
        topSample[1][4] = pixels.getPixel(xa + 1, ya + 2) != 0xff000000;
        topSample[2][0] = pixels.getPixel(xa + 2, ya - 2) != 0xff000000;
        topSample[2][1] = pixels.getPixel(xa + 2, ya - 1) != 0xff000000;
        topSample[2][2] = pixels.getPixel(xa + 2, ya) != 0xff000000;
        topSample[2][3] = pixels.getPixel(xa + 2, ya + 1) != 0xff000000;
        topSample[2][4] = pixels.getPixel(xa + 2, ya + 2) != 0xff000000;
        // Each logged row is one y offset, top to bottom, across the three x columns.
        Utils.log("T");
        Utils.log(topSample[0][0] + " " + topSample[1][0] + " " + topSample[2][0]);
        Utils.log(topSample[0][1] + " " + topSample[1][1] + " " + topSample[2][1]);
        Utils.log(topSample[0][2] + " " + topSample[1][2] + " " + topSample[2][2]);
        Utils.log(topSample[0][3] + " " + topSample[1][3] + " " + topSample[2][3]);
        Utils.log(topSample[0][4] + " " + topSample[1][4] + " " + topSample[2][4]);
        GraphicsContext.instance.fillRect(0, 0, board.boundRight, board.boundBottom, 0xff000000);
        // This is the same probe as the top pair, with arcTracks[3] as the reference and arcTracks[4] as
        // the drawn arc.
        xa = board.endCoord(arcTracks[3], 0);
        ya = board.endCoord(arcTracks[3], 1);
        xb = board.endCoord(arcTracks[3], 2);
        yb = board.endCoord(arcTracks[3], 3);
        if (xa <= xb) { ya = yb; xa = xb; }
        board.game.railDrawer.drawRail(arcTracks[4], -1, 1);
        bottomSample = new boolean[3][];
        bottomSample[0] = new boolean[5];
        bottomSample[1] = new boolean[5];
        bottomSample[2] = new boolean[5];
        bottomSample[0][0] = pixels.getPixel(xa, ya - 2) != 0xff000000;
        bottomSample[0][1] = pixels.getPixel(xa, ya - 1) != 0xff000000;
        bottomSample[0][2] = pixels.getPixel(xa, ya) != 0xff000000;
        bottomSample[0][3] = pixels.getPixel(xa, ya + 1) != 0xff000000;
        bottomSample[0][4] = pixels.getPixel(xa, ya + 2) != 0xff000000;
        bottomSample[1][0] = pixels.getPixel(xa + 1, ya - 2) != 0xff000000;
        bottomSample[1][1] = pixels.getPixel(xa + 1, ya - 1) != 0xff000000;
        bottomSample[1][2] = pixels.getPixel(xa + 1, ya) != 0xff000000;
        bottomSample[1][3] = pixels.getPixel(xa + 1, ya + 1) != 0xff000000;
        bottomSample[1][4] = pixels.getPixel(xa + 1, ya + 2) != 0xff000000;
        bottomSample[2][0] = pixels.getPixel(xa + 2, ya - 2) != 0xff000000;
        bottomSample[2][1] = pixels.getPixel(xa + 2, ya - 1) != 0xff000000;
        bottomSample[2][2] = pixels.getPixel(xa + 2, ya) != 0xff000000;
        bottomSample[2][3] = pixels.getPixel(xa + 2, ya + 1) != 0xff000000;
        bottomSample[2][4] = pixels.getPixel(xa + 2, ya + 2) != 0xff000000;
        Utils.log("B");
        Utils.log(bottomSample[0][0] + " " + bottomSample[1][0] + " " + bottomSample[2][0]);
        Utils.log(bottomSample[0][1] + " " + bottomSample[1][1] + " " + bottomSample[2][1]);
        Utils.log(bottomSample[0][2] + " " + bottomSample[1][2] + " " + bottomSample[2][2]);
        Utils.log(bottomSample[0][3] + " " + bottomSample[1][3] + " " + bottomSample[2][3]);
        Utils.log(bottomSample[0][4] + " " + bottomSample[1][4] + " " + bottomSample[2][4]);
        GraphicsContext.instance.fillRect(0, 0, board.boundRight, board.boundBottom, 0xff000000);
        // Left pass: arcTracks[6] gives the reference and arcTracks[7] is drawn. Here the test
        // keeps the end with the larger y, again taking the second end on a tie. The right pass
        // below does the same with arcTracks[9] and arcTracks[10].
        xa = board.endCoord(arcTracks[6], 0);
        ya = board.endCoord(arcTracks[6], 1);
        xb = board.endCoord(arcTracks[6], 2);
        yb = board.endCoord(arcTracks[6], 3);
        if (ya <= yb) { ya = yb; xa = xb; }
        board.game.railDrawer.drawRail(arcTracks[7], -1, 1);
        // leftSample[r][c] is the pixel at y offset r (0 to 2) below the reference and x offset c
        // - 2, the transpose of the top layout. rightSample is laid out the same way.
        leftSample = new boolean[3][];
        leftSample[0] = new boolean[5];
        leftSample[1] = new boolean[5];
        leftSample[2] = new boolean[5];
        leftSample[0][0] = pixels.getPixel(xa - 2, ya) != 0xff000000;
        leftSample[0][1] = pixels.getPixel(xa - 1, ya) != 0xff000000;
        leftSample[0][2] = pixels.getPixel(xa, ya) != 0xff000000;
        leftSample[0][3] = pixels.getPixel(xa + 1, ya) != 0xff000000;
        leftSample[0][4] = pixels.getPixel(xa + 2, ya) != 0xff000000;
        leftSample[1][0] = pixels.getPixel(xa - 2, ya + 1) != 0xff000000;
        leftSample[1][1] = pixels.getPixel(xa - 1, ya + 1) != 0xff000000;
        leftSample[1][2] = pixels.getPixel(xa, ya + 1) != 0xff000000;
        leftSample[1][3] = pixels.getPixel(xa + 1, ya + 1) != 0xff000000;
        leftSample[1][4] = pixels.getPixel(xa + 2, ya + 1) != 0xff000000;
        leftSample[2][0] = pixels.getPixel(xa - 2, ya + 2) != 0xff000000;
        leftSample[2][1] = pixels.getPixel(xa - 1, ya + 2) != 0xff000000;
        leftSample[2][2] = pixels.getPixel(xa, ya + 2) != 0xff000000;
        leftSample[2][3] = pixels.getPixel(xa + 1, ya + 2) != 0xff000000;
        leftSample[2][4] = pixels.getPixel(xa + 2, ya + 2) != 0xff000000;
        // Here each logged row is one x offset, left to right, across the three y rows.
        Utils.log("L");
        Utils.log(leftSample[0][0] + " " + leftSample[1][0] + " " + leftSample[2][0]);
        Utils.log(leftSample[0][1] + " " + leftSample[1][1] + " " + leftSample[2][1]);
        Utils.log(leftSample[0][2] + " " + leftSample[1][2] + " " + leftSample[2][2]);
        Utils.log(leftSample[0][3] + " " + leftSample[1][3] + " " + leftSample[2][3]);
        Utils.log(leftSample[0][4] + " " + leftSample[1][4] + " " + leftSample[2][4]);
        GraphicsContext.instance.fillRect(0, 0, board.boundRight, board.boundBottom, 0xff000000);
        xa = board.endCoord(arcTracks[9], 0);
        ya = board.endCoord(arcTracks[9], 1);
        xb = board.endCoord(arcTracks[9], 2);
        yb = board.endCoord(arcTracks[9], 3);
        if (ya <= yb) { ya = yb; xa = xb; }
        board.game.railDrawer.drawRail(arcTracks[10], -1, 1);
        rightSample = new boolean[3][];
        rightSample[0] = new boolean[5];
        rightSample[1] = new boolean[5];
        rightSample[2] = new boolean[5];
        rightSample[0][0] = pixels.getPixel(xa - 2, ya) != 0xff000000;
        rightSample[0][1] = pixels.getPixel(xa - 1, ya) != 0xff000000;
        rightSample[0][2] = pixels.getPixel(xa, ya) != 0xff000000;
        rightSample[0][3] = pixels.getPixel(xa + 1, ya) != 0xff000000;
        rightSample[0][4] = pixels.getPixel(xa + 2, ya) != 0xff000000;
        rightSample[1][0] = pixels.getPixel(xa - 2, ya + 1) != 0xff000000;
        rightSample[1][1] = pixels.getPixel(xa - 1, ya + 1) != 0xff000000;
        rightSample[1][2] = pixels.getPixel(xa, ya + 1) != 0xff000000;
        rightSample[1][3] = pixels.getPixel(xa + 1, ya + 1) != 0xff000000;
        rightSample[1][4] = pixels.getPixel(xa + 2, ya + 1) != 0xff000000;
        rightSample[2][0] = pixels.getPixel(xa - 2, ya + 2) != 0xff000000;
        rightSample[2][1] = pixels.getPixel(xa - 1, ya + 2) != 0xff000000;
        rightSample[2][2] = pixels.getPixel(xa, ya + 2) != 0xff000000;
        rightSample[2][3] = pixels.getPixel(xa + 1, ya + 2) != 0xff000000;
        rightSample[2][4] = pixels.getPixel(xa + 2, ya + 2) != 0xff000000;
        Utils.log("R");
        Utils.log(rightSample[0][0] + " " + rightSample[1][0] + " " + rightSample[2][0]);
        Utils.log(rightSample[0][1] + " " + rightSample[1][1] + " " + rightSample[2][1]);
        Utils.log(rightSample[0][2] + " " + rightSample[1][2] + " " + rightSample[2][2]);
        Utils.log(rightSample[0][3] + " " + rightSample[1][3] + " " + rightSample[2][3]);
        Utils.log(rightSample[0][4] + " " + rightSample[1][4] + " " + rightSample[2][4]);
        // The draw target goes back to its earlier value before the buffer it names is freed. The
        // samples are already copied into the boolean grids, so the decision trees below read no
        // pixels.
        GraphicsContext.instance.setTarget(oldProp);
        GraphicsContext.instance.freeBitmap(key);
        // Top tree: each column is scanned top to bottom. A lit pixel two above the reference row
        // gives 1, a first lit pixel below the reference gives -1 or -2 by its depth, and an empty
        // column moves on to the next. In the first two columns, a lit pixel at row -1 or 0 ends
        // the scan with offsets[0] unchanged. The third column checks only row -1, so a lit
        // reference row there gives -1 and the depths become -2 and -3. Example: column 0 empty
        // and column 1 lit only at +2 gives -2. An all-dark block changes nothing.
        if (topSample[0][0]) {
            board.offsets[0] = 1;
        } else if (!topSample[0][1] && !topSample[0][2]) {
            if (topSample[0][3]) {
                board.offsets[0] = -1;
            } else if (topSample[0][4]) {
                board.offsets[0] = -2;
            } else if (topSample[1][0]) {
                board.offsets[0] = 1;
            } else if (!topSample[1][1] && !topSample[1][2]) {
                if (topSample[1][3]) {
                    board.offsets[0] = -1;
                } else if (topSample[1][4]) {
                    board.offsets[0] = -2;
                } else if (topSample[2][0]) {
                    board.offsets[0] = 1;
                } else if (!topSample[2][1]) {
                    if (topSample[2][2]) {
                        board.offsets[0] = -1;
                    } else if (topSample[2][3]) {
                        board.offsets[0] = -2;
                    } else if (topSample[2][4]) {
                        board.offsets[0] = -3;
                    }
                }
            }
        }
        // Bottom tree mirrors the top one. Columns are scanned bottom to top, and a lit pixel two
        // below the reference row gives -1. A first lit pixel above gives 1 or 2, and in the third
        // column, which checks only row +1, rows 0, -1 and -2 give 1, 2 and 3. Example: column 0
        // lit only at -1 gives offsets[2] = 1. A lit pixel at row 0 or +1 in the first two
        // columns, or none at all, leaves the entry unchanged.
        if (bottomSample[0][4]) {
            board.offsets[2] = -1;
        } else if (!bottomSample[0][3] && !bottomSample[0][2]) {
            if (bottomSample[0][1]) {
                board.offsets[2] = 1;
            } else if (bottomSample[0][0]) {
                board.offsets[2] = 2;
            } else if (bottomSample[1][4]) {
                board.offsets[2] = -1;
            } else if (!bottomSample[1][3] && !bottomSample[1][2]) {
                if (bottomSample[1][1]) {
                    board.offsets[2] = 1;
                } else if (bottomSample[1][0]) {
                    board.offsets[2] = 2;
                } else if (bottomSample[2][4]) {
                    board.offsets[2] = -1;
                } else if (!bottomSample[2][3]) {
                    if (bottomSample[2][2]) {
                        board.offsets[2] = 1;
                    } else if (bottomSample[2][1]) {
                        board.offsets[2] = 2;
                    } else if (bottomSample[2][0]) {
                        board.offsets[2] = 3;
                    }
                }
            }
        }
        // Left tree: each row of the block is scanned left to right, moving down a row when one is
        // all dark. A lit pixel two left of the reference column gives 1. Otherwise, with the
        // pixel one left dark, the first lit pixel at offsets 0, +1 or +2 gives -1, -2 or -3. A
        // lit pixel one left of the reference stops the scan with offsets[3] unchanged. Example:
        // row 0 dark and row 1 first lit at +1 gives -2.
        if (leftSample[0][0]) {
            board.offsets[3] = 1;
        } else if (!leftSample[0][1]) {
            if (leftSample[0][2]) {
                board.offsets[3] = -1;
            } else if (leftSample[0][3]) {
                board.offsets[3] = -2;
            } else if (leftSample[0][4]) {
                board.offsets[3] = -3;
            } else if (leftSample[1][0]) {
                board.offsets[3] = 1;
            } else if (!leftSample[1][1]) {
                if (leftSample[1][2]) {
                    board.offsets[3] = -1;
                } else if (leftSample[1][3]) {
                    board.offsets[3] = -2;
                } else if (leftSample[1][4]) {
                    board.offsets[3] = -3;
                } else if (leftSample[2][0]) {
                    board.offsets[3] = 1;
                } else if (!leftSample[2][1]) {
                    if (leftSample[2][2]) {
                        board.offsets[3] = -1;
                    } else if (leftSample[2][3]) {
                        board.offsets[3] = -2;
                    } else if (leftSample[2][4]) {
                        board.offsets[3] = -3;
                    }
                }
            }
        }
        // Right tree mirrors the left one from the other side. A lit pixel two right of the
        // reference gives -1, and with the pixel one right dark, the first lit pixel at offsets 0,
        // -1 or -2 gives 1, 2 or 3. The result goes to offsets[1], keeping the side order of the
        // class comment. Example: row 0 lit only at -2 gives 3.
        if (rightSample[0][4]) {
            board.offsets[1] = -1;
        } else if (!rightSample[0][3]) {
            if (rightSample[0][2]) {
                board.offsets[1] = 1;
            } else if (rightSample[0][1]) {
                board.offsets[1] = 2;
            } else if (rightSample[0][0]) {
                board.offsets[1] = 3;
            } else if (rightSample[1][4]) {
                board.offsets[1] = -1;
            } else if (!rightSample[1][3]) {
                if (rightSample[1][2]) {
                    board.offsets[1] = 1;
                } else if (rightSample[1][1]) {
                    board.offsets[1] = 2;
                } else if (rightSample[1][0]) {
                    board.offsets[1] = 3;
                } else if (rightSample[2][4]) {
                    board.offsets[1] = -1;
                } else if (!rightSample[2][3]) {
                    if (rightSample[2][2]) {
                        board.offsets[1] = 1;
                    } else if (rightSample[2][1]) {
                        board.offsets[1] = 2;
                    } else if (rightSample[2][0]) {
                        board.offsets[1] = 3;
                    }
                }
            }
        }
        // Logs the four shifts in T, R, B, L order, which is offsets index order 0 to 3.
        Utils.log("Hack T " + board.offsets[0] + " R " + board.offsets[1] + " B " + board.offsets[2] + " L " + board.offsets[3]);
    }

    /**
     * Fills arcTracks by matching each track's endpoint grid positions, kind and slot against the
     * twelve keys. The key's position in arcs becomes the cell index.
     */
    private void matchArcs() {
        // Each key holds a start cell, an end cell, a kind and a slot. A key's position here fixes
        // which arcTracks slot its track lands in, so reordering keys changes which arcs the
        // constructor draws and samples.
        ArcKey[] arcs = new ArcKey[]{
            new ArcKey(1, 4, 2, 3, 1, 1),
            new ArcKey(2, 3, 4, 3, 2, 0),
            new ArcKey(4, 3, 5, 4, 1, 1),
            new ArcKey(1, 2, 2, 3, 1, 1),
            new ArcKey(2, 3, 4, 3, 0, 2),
            new ArcKey(4, 3, 5, 2, 1, 1),
            new ArcKey(2, 3, 3, 2, 1, 1),
            new ArcKey(2, 3, 2, 5, 0, 2),
            new ArcKey(2, 5, 3, 6, 1, 1),
            new ArcKey(2, 1, 3, 2, 1, 1),
            new ArcKey(3, 2, 3, 4, 2, 0),
            new ArcKey(2, 5, 3, 4, 1, 1)
        };
        // Slots stay null for keys that no track matches. In that case the whole track list is
        // scanned.
        arcTracks = new RYTrack[12];
        int count = 0;
        Iterator it = board.game.allTracks.iterator();
        while (it.hasNext()) {
            RYTrack edge = (RYTrack) it.next();
            // The key takes the node1 cell as its start and the node2 cell as its end, so a track
            // stored with its nodes the other way round does not match that key.
            int index = Utils.indexOf(arcs, new ArcKey(edge.node1.cell.x, edge.node1.cell.y, edge.node2.cell.x, edge.node2.cell.y, edge.kind, edge.slot));
            if (index != -1) {
                arcTracks[index] = edge;
                // count counts matches, not distinct slots. A second track matching the same key
                // overwrites the first and still counts, and the loop stops after the twelfth
                // match.
                count++;
                if (count == 12) {
                    return;
                }
            }
        }
    }
}

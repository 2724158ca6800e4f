/*
 * Draws the rails of game.allTracks in three passes: drawRails lays the back layer,
 * drawRailsBySide the rail body with a 1-wide centre line, and drawSwitches the marks at switch
 * ends. Each pass turns anti-aliasing on, restores the earlier setting at the end, and reads
 * widths and colours from game.layoutConfig. When rail_clr1_yes is non-zero, tracks whose trackId
 * has bit 0x80 take alternate colours and are drawn in a later loop, so they lie over the others.
 * drawRailWithOffset turns one track into a line or an arc using boardView.endCoord and
 * computeRect.
 */
package app.game;

import com.google.ads.Utils;
import app.track.RYTrack;
import app.util.GraphicsContext;
import app.util.PointInt;
import app.util.RectInt;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class Tracks {


	/**
	 * Rebuilt by drawRails and drawRailsBySide from the active tracks; drawSwitches skips inactive
	 * tracks itself.
	 */
	public Vector<RYTrack> visibleRails = new Vector<RYTrack>();
	public Game game;

	public Tracks(Game game) {
		this.game = game;
	}

    public final void drawRails() {
        // Cleared first so each pass lists only tracks active now and the vector does not grow
        // across frames.
        this.visibleRails.clear();

        List allTracks = this.game.allTracks;
        int outerIdx = 0;
        int outerCount = allTracks.size();

        while (outerIdx < outerCount) {
            RYTrack track = (RYTrack) allTracks.get(outerIdx);
            if (track.active) {
                this.visibleRails.add(track);
            }
            outerIdx++;
        }

        // setAntiAlias returns the previous state, which is restored at the end of the pass.
        boolean previousSoundState = GraphicsContext.instance.setAntiAlias(true);

        int lineWidth = this.game.layoutConfig.getInt("rail_width_back");
        int lineColor = this.game.layoutConfig.getInt("rail_bk_color");
        int altLineColor = this.game.layoutConfig.getInt("rail_bk1_color");
        boolean alternateEnabled = this.game.layoutConfig.getInt("rail_clr1_yes") != 0;

        int idx = 0;
        int limit;

        // With the alternate colour off, every visible rail gets rail_bk_color in list order.
        if (!alternateEnabled) {
            limit = this.visibleRails.size();
            while (idx < limit) {
                RYTrack track = this.visibleRails.get(idx);
                this.drawRail(track, lineColor, lineWidth);
                idx++;
            }
        } else {
            limit = this.visibleRails.size();
            int i = 0;
            while (i < limit) {
                RYTrack track = this.visibleRails.get(i);
                // Flagged tracks wait for the second loop: trackId 0x05 is drawn here, 0x85 below
                // in rail_bk1_color.
                if ((track.trackId & 0x80) == 0) {
                    this.drawRail(track, lineColor, lineWidth);
                }
                i++;
            }

            limit = this.visibleRails.size();
            i = 0;
            while (i < limit) {
                RYTrack track = this.visibleRails.get(i);
                if ((track.trackId & 0x80) != 0) {
                    this.drawRail(track, altLineColor, lineWidth);
                }
                i++;
            }
        }

        GraphicsContext.instance.setAntiAlias(previousSoundState);
    }


    public final void drawRail(RYTrack rail, int color, int width) {
        // A null offset draws the rail at its board position.
        drawRailWithOffset(rail, color, width, null);
    }

    /**
     * Shapes 4 and 5 are one segment between the endpoints given by endCoord indices 0 to 3. Shapes 0
     * to 3 are drawn inside the rect from computeRect, with a pair of trailing values set per
     * shape. Any other shape draws nothing.
     */
    public final void drawRailWithOffset(RYTrack rail, int color, int width, PointInt offset) {
        GraphicsContext graphics = GraphicsContext.instance;
        BoardView view = this.game.boardView;
        int x1 = view.endCoord(rail, 0);
        int y1 = view.endCoord(rail, 1);
        int x2 = view.endCoord(rail, 2);
        int y2 = view.endCoord(rail, 3);
        // The offset moves both ends alike: (3, -2) shifts x1 and x2 by 3 and y1 and y2 by -2.
        if (offset != null) {
            x1 += offset.x;
            x2 += offset.x;
            y1 += offset.y;
            y2 += offset.y;
        }

        int shape = rail.shape;
        // Straight shapes return before computeRect is called.
        if (shape == 4) {
            graphics.drawLinePath(color, width, x1, y1, x2, y2);
            return;
        }
        if (shape == 5) {
            graphics.drawLinePath(color, width, x1, y1, x2, y2);
            return;
        }

        RectInt bounds = new RectInt();
        view.computeRect(rail, bounds);
        // Only the rect position moves; its size stays.
        if (offset != null) {
            bounds.x += offset.x;
            bounds.y += offset.y;
        }

        shape = rail.shape;
        // Each curve shape gets its own start angle and sweep in degrees; shapes 0 and 1 both
        // start at 45 but sweep 90 in opposite directions.
        if (shape == 0) {
            graphics.strokeArc(color, width, bounds.x, bounds.y, bounds.width, bounds.height, 45, 90);
        } else if (shape == 2) {
            graphics.strokeArc(color, width, bounds.x, bounds.y, bounds.width, bounds.height, -45, -90);
        } else if (shape == 1) {
            graphics.strokeArc(color, width, bounds.x, bounds.y, bounds.width, bounds.height, 45, -90);
        } else if (shape == 3) {
            graphics.strokeArc(color, width, bounds.x, bounds.y, bounds.width, bounds.height, 135, 90);
        }
    }


    public final void drawRailsBySide() {
        this.visibleRails.clear();
        Iterator it = this.game.allTracks.iterator();
        while (it.hasNext()) {
            RYTrack track = (RYTrack) it.next();
            if (track.active) {
                this.visibleRails.add(track);
            }
        }

        boolean previousSoundState = GraphicsContext.instance.setAntiAlias(true);

        int lineWidth = this.game.layoutConfig.getInt("rail_width");
        int lineColor = this.game.layoutConfig.getInt("rail_color");
        int centerColor = this.game.layoutConfig.getInt("rail_c_color");
        int altCenterColor = this.game.layoutConfig.getInt("rail_c1_color");
        this.game.layoutConfig.getInt("rail_bk1_color");
        boolean alternateEnabled = this.game.layoutConfig.getInt("rail_clr1_yes") != 0;

        // The body is drawn for every rail first, then the 1-wide centre lines on top; the other
        // order would cover the centre lines.
        Iterator railIt = this.visibleRails.iterator();
        while (railIt.hasNext()) {
            RYTrack track = (RYTrack) railIt.next();
            this.drawRail(track, lineColor, lineWidth);
        }
        if (!alternateEnabled) {
            railIt = this.visibleRails.iterator();
            while (railIt.hasNext()) {
                RYTrack track = (RYTrack) railIt.next();
                this.drawRail(track, centerColor, 1);
            }
        } else {
            // In alternate mode only the centre line colour changes: unflagged tracks get
            // rail_c_color, then flagged ones rail_c1_color.
            railIt = this.visibleRails.iterator();
            while (railIt.hasNext()) {
                RYTrack track = (RYTrack) railIt.next();
                if ((track.trackId & 128) != 0) {
                    continue;
                }
                this.drawRail(track, centerColor, 1);
            }
            railIt = this.visibleRails.iterator();
            while (railIt.hasNext()) {
                RYTrack track = (RYTrack) railIt.next();
                if ((track.trackId & 128) == 0) {
                    continue;
                }
                this.drawRail(track, altCenterColor, 1);
            }
        }
        GraphicsContext.instance.setAntiAlias(previousSoundState);
    }

    /**
     * A track end gets a mark only when the track is the selectedTrack of that node and the node
     * has more than one active track. In alternate mode the mark turns rail_color_red when the
     * track found on that node has bit 0x80 set.
     */
    public final void drawSwitches() {
        boolean previousSoundState = GraphicsContext.instance.setAntiAlias(true);
        int switchWidth = (Integer) this.game.layoutConfig.intValues.get("rail_width_switch");
        int switchColor = this.game.layoutConfig.getInt("rail_sw_color");

        boolean alternateEnabled = this.game.layoutConfig.getInt("rail_clr1_yes") != 0;

        int redColor = this.game.layoutConfig.getInt("rail_color_red");

        Iterator it = this.game.allTracks.iterator();

        while (it.hasNext()) {
            RYTrack track = (RYTrack) it.next();
            if (!track.active) {
                continue;
            }

            // A mark needs both: this track is the one selected at the node, and the node has more
            // than one active track.
            boolean switch1 = track.node1.selectedTrack == track && track.node1.hasMultipleActiveTracks();
            boolean switch2 = track.node2.selectedTrack == track && track.node2.hasMultipleActiveTracks();

            if (!switch1 && !switch2) {
                continue;
            }

            int color1, color2;

            if (alternateEnabled) {
                if (switch1 && (track.findConnected(track.node1).trackId & 0x80) != 0) {
                    color1 = redColor;
                } else {
                    color1 = switchColor;
                }

                if (switch2 && (track.findConnected(track.node2).trackId & 0x80) != 0) {
                    color2 = redColor;
                } else {
                    color2 = switchColor;
                }
            } else {
                color1 = switchColor;
                color2 = switchColor;
            }

            // A failure on one track is logged and the loop moves on to the next.
            try {
                GraphicsContext graphics = GraphicsContext.instance;
                BoardView view = this.game.boardView;
                int cellX = view.endCoord(track, 0);
                int cellY = view.endCoord(track, 1);
                int endX = view.endCoord(track, 2);
                int endY = view.endCoord(track, 3);

                if (track.shape != 4 && track.shape != 5) {
                    RectInt rect = new RectInt();
                    view.computeRect(track, rect);
                    // step is one scaled unit, never zero; shapes 0 and 2 inset their rect by it:
                    // with step 2, shape 0 moves down 2 and is 4 shorter, shape 2 moves down 4.
                    int step = GraphicsContext.scale320Nonzero(1);

                    // Each mark is a 30 or 32 degree arc lying inside the rail's own arc at one
                    // end, node1 and node2 at opposite ends.
                    if (track.shape == 0) {
                        if (switch1) {
                            graphics.strokeArc(color1, switchWidth, rect.x, rect.y + step, rect.width, rect.height - (step << 1), 135, -30);
                        }
                        if (switch2) {
                            graphics.strokeArc(color2, switchWidth, rect.x, rect.y + step, rect.width, rect.height - (step << 1), 45, 30);
                        }
                    } else if (track.shape == 2) {
                        if (switch1) {
                            graphics.strokeArc(color1, switchWidth, rect.x, rect.y + (step << 1), rect.width, rect.height - (step << 1), -135, 30);
                        }
                        if (switch2) {
                            graphics.strokeArc(color2, switchWidth, rect.x, (step << 1) + rect.y, rect.width, rect.height - (step << 1), -45, -30);
                        }
                    } else if (track.shape == 1) {
                        if (switch1) {
                            graphics.strokeArc(color1, switchWidth, rect.x, rect.y, rect.width, rect.height, 45, -32);
                        }
                        if (switch2) {
                            graphics.strokeArc(color2, switchWidth, rect.x, rect.y, rect.width, rect.height, -45, 32);
                        }
                    } else if (track.shape == 3) {
                        if (switch1) {
                            graphics.strokeArc(color1, switchWidth, rect.x, rect.y, rect.width, rect.height, 135, 32);
                        }
                        if (switch2) {
                            graphics.strokeArc(color2, switchWidth, rect.x, rect.y, rect.width, rect.height, -135, -32);
                        }
                    }
                    // Curves are done; the code below handles shapes 4 and 5.
                    continue;
                }

                // straight pieces: mark the switch end, longer when it meets a curve
                int dx = (endX - cellX) * 9 / 20;
                int dy = (endY - cellY) * 9 / 20;
                if (switch1) {
                    RYTrack target = track.findConnected(track.node1);
                    if (track.shape == 4 && target.shape == 0 || track.shape == 5 && target.shape == 2) {
                        // For ends 101 px apart in x the mark is 45 px (9/20), or 60 px (12/20)
                        // when it meets the matching curve; integer division truncates toward
                        // zero, so -101 gives -45.
                        dx = (endX - cellX) * 12 / 20;
                        dy = (endY - cellY) * 12 / 20;
                    }
                    // The node1 mark runs from the first endpoint toward the second; the node2
                    // mark below runs back from the second.
                    graphics.drawLinePath(color1, switchWidth, cellX, cellY, cellX + dx, cellY + dy);
                }
                if (switch2) {
                    RYTrack target = track.findConnected(track.node2);
                    // Recomputed because the node1 branch may have lengthened dx and dy.
                    dx = (endX - cellX) * 9 / 20;
                    dy = (endY - cellY) * 9 / 20;
                    // The pairs mirror node1: shape 4 lengthens toward curve 2 here, shape 5
                    // toward curve 0.
                    if (track.shape == 4 && target.shape == 2 || track.shape == 5 && target.shape == 0) {
                        dx = (endX - cellX) * 12 / 20;
                        dy = (endY - cellY) * 12 / 20;
                    }
                    graphics.drawLinePath(color2, switchWidth, endX, endY, endX - dx, endY - dy);
                }
            } catch (Exception exception) {
                Utils.log("" + exception);
            }
        }
        GraphicsContext.instance.setAntiAlias(previousSoundState);
    }

}

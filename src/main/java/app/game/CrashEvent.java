/*
 * Holds one crash spot and turns it into a board position. computeScreenPoint gives integer screen
 * coordinates through boardView; computeLocation gives fractional grid coordinates. For crossing
 * events, both methods use segmentB at 104 when segmentC has shape 1, and at 51 otherwise.
 */
package app.game;

import app.track.RYTrack;
import app.track.RyCell;
import app.util.PointDouble;
import app.util.PointInt;

/**
 * A crash spot of one of three kinds: segmentA at position on one track, a crossing of segmentB
 * with segmentC, or a grid cell.
 */
public final class CrashEvent {
    public RYTrack segmentA;
    public RyCell cell;
    public int position;
    public RYTrack segmentB;
    public RYTrack segmentC;
    public long creationTime;

    public CrashEvent(Game game) {
        super();
        // creationTime is the game's elapsedTicks when the event is made, not wall-clock time.
        this.creationTime = game.elapsedTicks;
    }

    public final void computeScreenPoint(Game game, PointInt point) {
        int offset;
        if(this.segmentA != null) {
            game.boardView.computeSignalPoint(this.segmentA, this.position, point);
        }
        else if(this.segmentB != null) {
            offset = this.segmentC.shape == 1 ? 104 : 51;
            game.boardView.computeSignalPoint(this.segmentB, offset, point);
        }
        else {
            point.x = game.boardView.originX + game.boardView.stepX * this.cell.x;
            point.y = game.boardView.originY + game.boardView.stepY * this.cell.y;
        }
    }

    public final void computeLocation(Game game, PointDouble point) {
        int offset;
        if(this.segmentA != null) {
            game.boardView.computePoint(this.segmentA, this.position, point);
        }
        else if(this.segmentB != null) {
            offset = this.segmentC.shape == 1 ? 104 : 51;
            game.boardView.computePoint(this.segmentB, offset, point);
        }
        else {
            // A cell event's location is the cell index divided by the last index, so cell x 5 on
            // a grid 11 wide gives 0.5.
            point.x = (double)this.cell.x / ((double)(game.grid.width - 1));
            point.y = (double)this.cell.y / ((double)(game.grid.height - 1));
        }
    }
}

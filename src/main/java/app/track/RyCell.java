/*
 * Represents one cell of the RyGrid board, holding up to four RyDirection objects chosen by its
 * column. connect passes a single pass flag to each direction that exists, so the grid can create
 * tracks and then link them between cells.
 */
package app.track;

public final class RyCell {
    public RyGrid grid;
    public RyDirection[] directions;
    public int x, y;

    /**
     * Leaves the position at -1,-1 and all four directions null, so connect on such a cell does
     * nothing.
     */
    public RyCell(RyGrid g) {
        this.grid = g;
        this.directions = new RyDirection[4];
        this.x = -1;
        this.y = -1;
    }

    public RyCell(RyGrid grid, int cellX, int cellY) {
        this.x = cellX;
        this.y = cellY;
        this.grid = grid;
        this.directions = new RyDirection[4];
        // Directions 0 and 1 exist only left of the last column, and 2 and 3 only right of the
        // first; y plays no part.
        if (cellX < this.grid.width - 1) {
            this.directions[0] = new RyDirection(this, 0);
        }
        if (cellX < this.grid.width - 1) {
            this.directions[1] = new RyDirection(this, 1);
        }

        if (cellX > 0) {
            this.directions[2] = new RyDirection(this, 2);
        }

        if (cellX > 0) {
            this.directions[3] = new RyDirection(this, 3);
        }
    }

    public final void connect(boolean link) {
        if (this.directions[0] != null) {
            this.directions[0].connect(link);
        }

        if (this.directions[1] != null) {
            this.directions[1].connect(link);
        }

        if (this.directions[2] != null) {
            this.directions[2].connect(link);
        }

        if (this.directions[3] != null) {
            this.directions[3].connect(link);
        }
    }
}

/*
 * Represents one direction of a cell, which owns up to three track slots and fills them in two
 * passes driven by connect. With link false it creates the tracks it owns. With link true it takes
 * a track already created by a direction of a neighbouring cell and calls setSecondNode on it, so
 * the same RYTrack object sits in both directions. The link pass reads other cells' slots, so it
 * must run only after every cell has finished the create pass, the order RyGrid.build uses.
 */
package app.track;

public final class RyDirection {
    public RYTrack selectedTrack;
    public RyCell cell;
    public int id;
    /**
     * Three slots indexed 0 to 2; a null slot means no track at that index.
     */
    public RYTrack[] tracks;

    public RyDirection(RyCell cell, int id) {
        this.cell = cell;
        this.id = id;
        this.tracks = new RYTrack[3];
    }

    public final void connect(boolean link) {
        int x;
        int y;
        int width;
        int height;
        // Example for direction 0 at x = 4, y = 3: the link pass takes slot 2 of direction 1 in
        // cell (4, 1), two rows up in the same column, and sets this direction as its second node
        // at slot 0.
        switch (this.id) {
            case 0:
                x = this.cell.x;
                y = this.cell.y;
                width = this.cell.grid.width;
                height = this.cell.grid.height;
                if (link) {
                    // link to the track already created by a neighbouring cell
                    if (y > 1) {
                        this.tracks[0] = this.cell.grid.cells[(y - 2)][x].directions[1].tracks[2];
                        this.tracks[0].setSecondNode(this, 0);
                    }
                } else {
                    if ((y > 0) && (x < width - 1)) {
                        this.tracks[1] = new RYTrack(this, 1);
                    }
                    if (x < width - 2) {
                        this.tracks[2] = new RYTrack(this, 2);
                    }
                }
                break;
            case 1: {
                x = this.cell.x;
                y = this.cell.y;
                width = this.cell.grid.width;
                height = this.cell.grid.height;
                if (!link) {
                    if (x < width - 2) {
                        this.tracks[0] = new RYTrack(this, 0);
                    }

                    if (y < height - 1) {
                        this.tracks[1] = new RYTrack(this, 1);
                    }

                    if (y < height - 2) {
                        this.tracks[2] = new RYTrack(this, 2);
                    }
                }
                break;
            }
            case 2:
                x = this.cell.x;
                y = this.cell.y;
                width = this.cell.grid.width;
                height = this.cell.grid.height;
                if (link) {
                    // link to the tracks already created by neighbouring cells
                    height--;
                    if ((y < height) && (x > 0)) {
                        this.tracks[1] = this.cell.grid.cells[(y + 1)][(x - 1)].directions[0].tracks[1];
                        this.tracks[1].setSecondNode(this, 1);
                    }
                    if (x > 1) {
                        this.tracks[2] = this.cell.grid.cells[y][(x - 2)].directions[1].tracks[0];
                        this.tracks[2].setSecondNode(this, 2);
                    }
                } else {
                    if (y < height - 2) {
                        this.tracks[0] = new RYTrack(this, 0);
                    }
                }
                break;
            // Direction 3 creates nothing and only links, taking tracks from the cells two columns
            // left, one row up and one column left, and two rows up.
            case 3:
                x = this.cell.x;
                y = this.cell.y;
                width = this.cell.grid.width;
                height = this.cell.grid.height;
                if (link) {
                    if (x > 1) {
                        this.tracks[0] = this.cell.grid.cells[y][(x - 2)].directions[0].tracks[2];
                        this.tracks[0].setSecondNode(this, 0);
                    }
                    if ((y > 0) && (x > 0)) {
                        this.tracks[1] = this.cell.grid.cells[(y - 1)][(x - 1)].directions[1].tracks[1];
                        this.tracks[1].setSecondNode(this, 1);
                    }
                    if (y > 1) {
                        this.tracks[2] = this.cell.grid.cells[(y - 2)][x].directions[2].tracks[0];
                        this.tracks[2].setSecondNode(this, 2);
                    }
                }
                break;
        }
    }

    /**
     * Counts non-null active tracks and returns as soon as a second one is found; slots null,
     * active, active give true at j = 2, while one active track or none gives false.
     */
    public final boolean hasMultipleActiveTracks() {
        int i = 0;
        for (int j = 0; j < 3; j++) {
            if ((this.tracks[j] != null) && (this.tracks[j].active)) {
                i++;
                if (i > 1) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final String toString() {
        return "RYDir: id=" + this.id + " y=" + this.cell.y + " x=" + this.cell.x + " tracks=" + this.tracks[0] + "," + this.tracks[1] + "," + this.tracks[2];
    }
}

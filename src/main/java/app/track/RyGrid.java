/*
 * Builds a board of RyCell objects on a checkerboard and connects their directions in a create
 * pass followed by a link pass. It then drops some boundary tracks, locks the tracks of the first
 * and last columns, and collects every remaining track into edges. The directions own the track
 * references, and edges lists each reachable track.
 */
package app.track;

import java.util.TreeSet;
import java.util.Vector;

public final class RyGrid {
   public int width, height;
   public RyCell[][] cells;
   /**
    * Filled at the end of build from the duplicate-removing set, so each track appears once.
    */
   public Vector<RYTrack> edges = new Vector<RYTrack>();

   /**
    * Each removal clears the track from both endpoint directions (node1 at slot kind, node2 at
    * slot slot) and from edges. The top and bottom rows use one column near each side: column 1,
    * and width - 5 for even widths or width - 4 for odd ones, so widths 10 and 9 both give column
    * 5.
    */
   private void clearBoundaryEdges() {
      int i;
      int col;
      RYTrack track;
      for (i = 0; i < 2; i++) {
         if (i == 0) {
            col = 1;
         } else if (this.width % 2 == 0) {
            col = this.width - 5;
         } else {
            col = this.width - 4;
         }
         if ((this.cells[0][col] != null) && (this.cells[0][col].directions[1] != null) && (this.cells[0][col].directions[1].tracks[0] != null)) {
            track = this.cells[0][col].directions[1].tracks[0];
            track.node1.tracks[track.kind] = null;
            track.node2.tracks[track.slot] = null;
            this.edges.removeElement(track);
         }
         if ((this.cells[(this.height - 1)][col] != null) && (this.cells[(this.height - 1)][col].directions[0] != null) && (this.cells[(this.height - 1)][col].directions[0].tracks[2] != null)) {
            track = this.cells[(this.height - 1)][col].directions[0].tracks[2];
            track.node1.tracks[track.kind] = null;
            track.node2.tracks[track.slot] = null;
            this.edges.removeElement(track);
         }
      }
      for (i = 0; i < this.height; i++) {
         if ((this.cells[i][0] != null) && (this.cells[i][0].directions[1] != null) && (this.cells[i][0].directions[1].tracks[2] != null)) {
            track = this.cells[i][0].directions[1].tracks[2];
            track.node1.tracks[track.kind] = null;
            track.node2.tracks[track.slot] = null;
            this.edges.removeElement(track);
         }
         if ((this.cells[i][(this.width - 1)] != null) && (this.cells[i][(this.width - 1)].directions[2] != null) && (this.cells[i][(this.width - 1)].directions[2].tracks[0] != null)) {
            track = this.cells[i][(this.width - 1)].directions[2].tracks[0];
            track.node1.tracks[track.kind] = null;
            track.node2.tracks[track.slot] = null;
            this.edges.removeElement(track);
         }
      }
   }

   public final void build(int width, int height) {
      this.width = width;
      this.height = height;
      System.out.println("RYGrid.iinit() " + this.width + " " + this.height);
      this.cells = new RyCell[height][];
      for (int i = 0; i < height; i++) {
         this.cells[i] = new RyCell[width];
         // Even rows start at column 1 and odd rows at 0, stepping by two, so cells exist only
         // where x + y is odd; row 0 holds columns 1, 3, 5 and row 1 holds 0, 2, 4.
         int j = (i & 0x1) == 0 ? 1 : 0;
         for (int k = j; k < width; k += 2) {
            this.cells[i][k] = new RyCell(this, k, i);
         }
      }
      int i;
      int j;
      for (i = 0; i < height; i++) {
         for (j = 0; j < width; j++) {
            if (this.cells[i][j] != null) {
               this.cells[i][j].connect(false);
            }
         }
      }
      // The link pass reads tracks created by neighbours in the first pass, so both loops must
      // stay separate and in this order.
      for (i = 0; i < height; i++) {
         for (j = 0; j < width; j++) {
            if (this.cells[i][j] != null) {
               this.cells[i][j].connect(true);
            }
         }
      }
      clearBoundaryEdges();
      // lock all tracks of the first and last column
      for (int k = 0; k < height; k++) {
         // Adding width - 1 visits column 0 and then the last column.
         for (int m = 0; m < width; m += width - 1) {
            if (this.cells[k][m] != null) {
               RyCell cell = this.cells[k][m];
               for (int n = 0; n < cell.directions.length; n++) {
                  if (cell.directions[n] != null) {
                     for (int i1 = 0; i1 < 3; i1++) {
                        if (cell.directions[n].tracks[i1] != null) {
                           cell.directions[n].tracks[i1].locked = true;
                        }
                     }
                  }
               }
            }
         }
      }
      // The TreeSet orders tracks by RYTrack's ordering and drops repeats, so a track reached
      // through both of its directions enters edges once.
      TreeSet<RYTrack> trackSet = new TreeSet<>();
      for (int k = 0; k < height; k++) {
         for (int m = 0; m < width; m++) {
            if (this.cells[k][m] != null) {
               RyCell cell = this.cells[k][m];
               for (int n = 0; n < 4; n++) {
                  if (cell.directions[n] != null) {
                     RyDirection direction = cell.directions[n];
                     for (int i1 = 0; i1 < 3; i1++) {
                        RYTrack track = direction.tracks[i1];
                        if (track != null) {
                           trackSet.add(track);
                        }
                     }
                  }
               }
            }
         }
      }
      for (RYTrack track : trackSet) {
         if (track.node1 == null) {
            System.out.println("RYGrid.iinit() 1111111111");
         }
         if (track.node2 == null) {
            System.out.println("RYGrid.iinit() 22222222222");
         }
         this.edges.addElement(track);
      }
   }

}

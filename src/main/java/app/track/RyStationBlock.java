/*
 * Builds the entry points on the left and right edges of the track grid. buildAll tries one block
 * per candidate row and side. Each buildTracks finds the edge cell, picks its entry direction, and
 * links four helper cells outside the grid to it with a chain of RYTrack objects. Blocks whose
 * build throws are dropped. Kept blocks go into level.stationBlocks in order, and their chain
 * tracks go into level.stationTracks. reset later unlocks a block's entry tracks and can make
 * track1 active.
 */
package app.track;

import java.util.Vector;

import app.game.Game;

/**
 * Entry point at the left or right edge of the grid, with a chain of four
 * tracks leading out of the grid.
 */
public final class RyStationBlock {
   /**
    * Always the entry direction's slot 1 track.
    */
   public RYTrack track1;
   /**
    * The first track in slots 0 to 2 that differs from track1; it stays null when there is none.
    */
   public RYTrack track2;

   /**
    * True for the right edge, false for the left.
    */
   public boolean reversed;
   /**
    * Set by buildAll from whether the loop count is odd; it decides whether the helper cells go
    * toward higher or lower y.
    */
   public boolean upward;
   public int row;
   public int index;
   /**
    * The edge cell's direction picked by side and upward; reset unlocks its tracks.
    */
   public RyDirection direction;
   public RyCell cell;
   /**
    * The four chain tracks, innermost first: edges[0] joins the edge cell to the first helper.
    */
   public RYTrack[] edges;
   private Game level;

   // track building
   private void buildTracks() {
      // The left entry uses column 0, the right entry the last column.
      int x = 0;

      if (this.reversed) {
         x = this.level.grid.width - 1;
      }

      int y = 0;
      // Picks the row where the edge column has a cell: column 0 only on odd rows, the last column
      // on even rows when width is even. Row 2 gives y = 5, or 4 on the right of an even-width
      // grid.
      if ((this.reversed) && (this.level.grid.width % 2 == 0)) {
         y = (this.row << 1) + 0;
      } else {
         y = (this.row << 1) + 1;
      }

      // cells is indexed [row][column]; a row outside the grid throws here, and buildAll then
      // drops the block.
      this.cell = this.level.grid.cells[y][x];

      this.edges = new RYTrack[4];

      final RyCell[] outerCells = new RyCell[4];
      for (int i = 0; i < 4; ++i) {
         outerCells[i] = new RyCell(this.level.grid);
         this.edges[i] = new RYTrack(this.level.grid, !this.reversed, this.upward);

         // place the helper cells outside the grid, one further per step
         if (x == 0) {
            // Left side: helpers sit at x -1 to -4. Right side: at width to width + 3.
            outerCells[i].x = (0 - (i + 1));
         } else {
            outerCells[i].x = (this.level.grid.width + i);
         }

         // With upward the helpers sit at rows y + 1 to y + 4, so y 5 gives 6 to 9; otherwise they
         // sit at y - 1 to y - 4.
         if (this.upward) {
            outerCells[i].y = (i + 1 + y);
         } else {
            outerCells[i].y = (y - (i + 1));
         }
      }

      // In each case below, the entry direction is the edge cell's slot inwardDir; outwardDir is
      // the opposite slot used to link outward, and the helpers take inwardDir on their inner
      // side.
      int inwardDir = -1;
      int outwardDir = -1;

      // Figure out where it is to add the proper tracks
      if ((x == 0) && (this.upward)) {
         this.direction = this.cell.directions[0];
         outwardDir = 2;
         inwardDir = 0;
      }

      if ((x == 0) && (!this.upward)) {
         this.direction = this.cell.directions[1];
         outwardDir = 3;
         inwardDir = 1;
      }

      if ((x != 0) && (this.upward)) {
         this.direction = this.cell.directions[3];
         outwardDir = 1;
         inwardDir = 3;
      }

      if ((x != 0) && (!this.upward)) {
         this.direction = this.cell.directions[2];
         outwardDir = 0;
         inwardDir = 2;
      }

      // A missing slot 1 track throws here; buildAll catches that and drops the block.
      this.track1 = this.direction.tracks[1];
      if (this.track1 == null) {
         throw new RuntimeException("m_Track1 == null  " + this.row + " " + this.reversed + " " + this.upward);
      }

      // Only slots 0 to 2 are scanned, and the scan stops at the first one that is not null and
      // not track1.
      for (int i = 0; i < 3; ++i) {
         if ((this.direction.tracks[i] != null) && (this.direction.tracks[i] != this.track1)) {
            this.track2 = this.direction.tracks[i];
            break;
         }
      }

      for (int i = 0; i < 4; ++i) {
         // Each helper gets only its inwardDir slot, which faces the previous cell in the chain.
         outerCells[i].directions[inwardDir] = new RyDirection(outerCells[i], inwardDir);

         RyCell prev;
         // The chain runs from the edge cell to helper 0, then from each helper i - 1 to helper i.
         if (i == 0) {
            prev = this.cell;
         } else {
            prev = outerCells[(i - 1)];
         }

         // At i = 0 this is the edge cell, where RyCell never creates slot outwardDir on that column, so
         // no grid direction is replaced.
         prev.directions[outwardDir] = new RyDirection(prev, outwardDir);

         final RyDirection prevDir = prev.directions[outwardDir];
         final RyDirection thisDir = outerCells[i].directions[inwardDir];

         final RYTrack edge = this.edges[i];

         // node1 is always the left end: the outer helper on the left side, the inner cell on the
         // right side.
         if (x == 0) {
            edge.node1 = thisDir;
            edge.node2 = prevDir;
         } else {
            edge.node1 = prevDir;
            edge.node2 = thisDir;
         }

         // Every chain track uses slot 1 at both ends and is also stored as each direction's selectedTrack.
         edge.node1.tracks[1] = edge;
         edge.node2.tracks[1] = edge;

         edge.node1.selectedTrack = edge;
         edge.node2.selectedTrack = edge;
      }
   }

   public static void buildAll(Game level) {
      // Holds the blocks that build without an exception, left side first and then right side.
      final Vector newBlocks = new Vector();

      // Runs height + 1 times per side with upward alternating; rows past the grid fail in
      // buildTracks and are skipped. With height 6, i = 6 gives row 3 and y = 7, which is out of
      // range.
      for (int i = 0; i <= level.grid.height; ++i) {
         final RyStationBlock block = new RyStationBlock();

         block.level = level;
         block.reversed = false;
         // Odd i means upward and i / 2 gives the row, so i 0 and i 1 both use row 0, once in each
         // direction.
         block.upward = (i % 2 != 0);
         block.row = (i / 2);
         try {
            block.buildTracks();

            // A block is added only after buildTracks returns, so failed blocks leave no gaps in
            // index.
            newBlocks.add(block);
            // index is the block's position in level.stationBlocks.
            block.index = newBlocks.size() - 1;
         } catch (final Exception localException) {
         }
      }

      for (int i = 0; i <= level.grid.height; ++i) {
         final RyStationBlock block = new RyStationBlock();

         block.level = level;
         block.reversed = true;
         block.upward = (i % 2 != 0);
         block.row = (i / 2);
         try {
            block.buildTracks();

            newBlocks.add(block);
            block.index = newBlocks.size() - 1;
         } catch (final Exception localException) {
         }
      }
      // Replaces any earlier stationBlocks array; stationTracks is only added to here, never
      // cleared.
      level.stationBlocks = new RyStationBlock[newBlocks.size()];

      final RyStationBlock[] stationBlocks = level.stationBlocks;
      newBlocks.copyInto(level.stationBlocks);

      // Each kept block adds its four chain tracks to stationTracks.
      for (int i = 0; i < stationBlocks.length; ++i) {
         for (int track = 0; track < stationBlocks[i].edges.length; ++track) {
            level.stationTracks.add(stationBlocks[i].edges[track]);
         }
      }
   }

   /**
    * Unlocks the entry direction's tracks; when activate is true, track1 is also made active.
    */
   public final void reset(boolean activate) {
      // Only slots 0 to 2 are unlocked, the same slots buildTracks searched for track2.
      for (int i = 0; i < 3; i++) {
         if (this.direction.tracks[i] != null) {
            this.direction.tracks[i].locked = false;
         }
      }

      if (activate) {
         // For blocks made by buildAll, track1 is never null, since buildTracks throws without it.
         this.track1.setActive(true);
      }
   }
}

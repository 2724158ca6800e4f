package app.track;

import java.util.Vector;

import app.game.Game;

/**
 * Entry point at the left or right edge of the grid, with a chain of four
 * tracks leading out of the grid.
 */
public final class RyStationBlock {
   public RYTrack track1;
   public RYTrack track2;

   public boolean reversed;
   public boolean upward;
   public int row;
   public int index;
   public RyDirection direction;
   public RyCell cell;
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

      this.cell = this.level.grid.cells[y][x];

      this.edges = new RYTrack[4];

      final RyCell[] cellCache = new RyCell[4];
      for (int i = 0; i < 4; ++i) {
         cellCache[i] = new RyCell(this.level.grid);
         this.edges[i] = new RYTrack(this.level.grid, !this.reversed, this.upward);

         // place the helper cells outside the grid, one further per step
         if (x == 0) {
            cellCache[i].x = (0 - (i + 1));
         } else {
            cellCache[i].x = (this.level.grid.width + i);
         }

         if (this.upward) {
            cellCache[i].y = (i + 1 + y);
         } else {
            cellCache[i].y = (y - (i + 1));
         }
      }

      int nA = -1;
      int nC = -1;

      // Figure out where it is to add the proper tracks
      if ((x == 0) && (this.upward)) {
         this.direction = this.cell.directions[0];
         nC = 2;
         nA = 0;
      }

      if ((x == 0) && (!this.upward)) {
         this.direction = this.cell.directions[1];
         nC = 3;
         nA = 1;
      }

      if ((x != 0) && (this.upward)) {
         this.direction = this.cell.directions[3];
         nC = 1;
         nA = 3;
      }

      if ((x != 0) && (!this.upward)) {
         this.direction = this.cell.directions[2];
         nC = 0;
         nA = 2;
      }

      // A missing slot 1 track throws here; buildAll catches that and drops the block.
      this.track1 = this.direction.tracks[1];
      if (this.track1 == null) {
         throw new RuntimeException("m_Track1 == null  " + this.row + " " + this.reversed + " " + this.upward);
      }

      for (int i = 0; i < 3; ++i) {
         if ((this.direction.tracks[i] != null) && (this.direction.tracks[i] != this.track1)) {
            this.track2 = this.direction.tracks[i];
            break;
         }
      }

      for (int i = 0; i < 4; ++i) {
         cellCache[i].directions[nA] = new RyDirection(cellCache[i], nA);

         RyCell prev;
         if (i == 0) {
            prev = this.cell;
         } else {
            prev = cellCache[(i - 1)];
         }

         // At i = 0 this is the edge cell, where RyCell never creates slot nC on that column, so
         // no grid direction is replaced.
         prev.directions[nC] = new RyDirection(prev, nC);

         final RyDirection prevDir = prev.directions[nC];
         final RyDirection thisDir = cellCache[i].directions[nA];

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
      final Vector newBlocks = new Vector();

      // Runs height + 1 times per side with upward alternating; rows past the grid fail in
      // buildTracks and are skipped. With height 6, i = 6 gives row 3 and y = 7, which is out of
      // range.
      for (int i = 0; i <= level.grid.height; ++i) {
         final RyStationBlock block = new RyStationBlock();

         block.level = level;
         block.reversed = false;
         block.upward = (i % 2 != 0);
         block.row = (i / 2);
         try {
            block.buildTracks();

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
    * Unlocks the entry direction's tracks; when val is true, track1 is also made active.
    */
   public final void reset(boolean val) {
      for (int i = 0; i < 3; i++) {
         if (this.direction.tracks[i] != null) {
            this.direction.tracks[i].locked = false;
         }
      }

      if (val) {
         this.track1.setActive(true);
      }
   }
}

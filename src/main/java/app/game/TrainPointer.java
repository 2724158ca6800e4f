/*
 * Links a station block to the game: it places the block on screen from its cell and finds trains
 * standing on the block's first edge, or on its two tracks and their unambiguous neighbours. Every
 * instance keeps its own order of 0 to 3 passed through Utils.shuffle, while offsetsX and offsetsY
 * are eight-entry tables shared by all instances and filled by the first constructor call.
 */
package app.game;

import com.google.ads.Utils;
import app.track.RYTrack;
import app.track.RyDirection;
import app.track.RyStationBlock;
import app.util.PointInt;

import java.util.Vector;

public final class TrainPointer {
	/**
	 * Paired by index: entry 1 is (23, -22), entry 4 is (0, 0).
	 */
	public static int[] offsetsX, offsetsY;

	public Game game;
	public boolean active;
	public int flashTicks;
	public int penaltyTicks;
	public int penaltyCount;
	public int index;
	public int penaltyFrame, homeIndex;
	public int target;
	public int[] order;
	public long openTime;
	public RyStationBlock block;

	public TrainPointer(Game game, int index, RyStationBlock block) {
		this.game = game;

		this.index = index;
		// homeIndex starts equal to index, and target starts at -1.
		this.homeIndex = index;
		this.block = block;
		this.target = -1;

		this.order = new int[4];

		// Only the first construction fills the tables; later instances reuse them.
		if (offsetsX == null) {
			int columnCount = 8;

			int[] columnOffsets = new int[columnCount];
			int[] rowOffsets = new int[columnCount];

			columnOffsets[0] = 10;
			columnOffsets[1] = 23;
			columnOffsets[2] = -10;
			columnOffsets[3] = 28;
			columnOffsets[4] = 0;
			columnOffsets[5] = -12;
			columnOffsets[6] = -20;
			columnOffsets[7] = -12;

			rowOffsets[0] = -10;
			rowOffsets[1] = -22;
			rowOffsets[2] = 10;
			rowOffsets[3] = -12;
			rowOffsets[4] = 0;
			rowOffsets[5] = 23;
			rowOffsets[6] = -20;
			rowOffsets[7] = 18;

			offsetsX = columnOffsets;
			offsetsY = rowOffsets;
		}

		int i = 0;
		while (i < this.order.length) {
			// order starts as 0..3 before it is passed to Utils.shuffle.
			this.order[i] = i;
			i++;
		}

		Utils.shuffle(this.order);
	}

	/**
	 * After this call, any method that reads game or block throws NullPointerException.
	 */
	public final void release() {
		this.game = null;
		this.block = null;
	}

	public final void computeOffset(PointInt dst) {
		// Board origin plus step times cell: originX 10, stepX 32 and cell.x 3 give 106.
		dst.x = this.game.boardView.originX
				+ this.game.boardView.stepX * this.block.cell.x;
		dst.y = this.game.boardView.originY
				+ this.game.boardView.stepY * this.block.cell.y;
	}

	/**
	 * A train is added once for each occupied segment equal to block.edges[0], so it can appear
	 * more than once. With null out, it returns at the first match.
	 */
	public final boolean collectAtStation(Vector out) {
		boolean result = false;
		// Only the first occupiedCount segments of each train are checked.
		for (int idx = 0; idx < this.game.trains.size(); idx++) {
			Train train = this.game.trains.get(idx);

			for (int edgeIdx = 0; edgeIdx < train.occupiedCount; edgeIdx++) {
				if (train.segments[edgeIdx] == this.block.edges[0]) {
					if (out == null) {
						return true; // early return
					}

					out.add(train);
					result = true;
				}
			}
		}

		return result;
	}

	public final boolean hasActiveLink() {
		boolean result = false;
		// Needs the pointer active and a block; either track counts when present and active,
		// track1 checked first.
		if (this.active && this.block != null) {
			if (this.block.track1 != null && this.block.track1.active) {
				result = true;
			} else if (this.block.track2 != null && this.block.track2.active) {
				result = true;
			}
		}
		return result;
	}

    /**
     * track1 and track2 must be non-null here. A neighbour's selectedTrack counts only if it is active and
     * its node has at most one active track. Returns true when neither track is active, and with
     * null vector it returns at the first match.
     */
    public final boolean collectConnected(Vector vector) {
        RYTrack secondNeighbor = null;
        boolean result = true;
        if (this.block.track1.active || this.block.track2.active) {
            RyDirection direction;
            RYTrack firstNeighbor;
            // The neighbour is the selectedTrack on track1's side in block.direction.
            if (this.block.track1.active && (direction = this.block.track1.neighborOf(this.block.direction)) != null
                    && direction.selectedTrack != null && direction.selectedTrack.active && !direction.hasMultipleActiveTracks()) {
                firstNeighbor = direction.selectedTrack;
            } else {
                firstNeighbor = null;
            }
            if (this.block.track2.active) {
                RyDirection direction2 = this.block.track2.neighborOf(this.block.direction);
                if (direction2 != null && direction2.selectedTrack != null && direction2.selectedTrack.active && !direction2.hasMultipleActiveTracks()) {
                    secondNeighbor = direction2.selectedTrack;
                }
            }
            boolean found = false;
            for (int trainIdx = 0; trainIdx < this.game.trains.size(); trainIdx++) {
                Train train = this.game.trains.get(trainIdx);
                for (int segmentIdx = 0; segmentIdx < train.occupiedCount; segmentIdx++) {
                    RYTrack segment = train.segments[segmentIdx];
                    // segment is non-null here, so a null neighbour never matches.
                    if (segment != null && (segment == this.block.track1 || segment == this.block.track2
                            || segment == firstNeighbor || segment == secondNeighbor)) {
                        if (vector == null) {
                            return result;
                        }
                        vector.add(train);
                        found = true;
                    }
                }
            }
            result = found;
        }
        return result;
    }


	public final boolean hasNearbyStation() {
		// True as soon as one train is on block.edges[0].
		return this.collectAtStation(null);
	}

	public final boolean hasConnected() {
		// True as soon as one train is on the block's tracks or their neighbours.
		return this.collectConnected(null);
	}

}

package app.game;

import app.track.RYTrack;
import app.track.RyDirection;
import app.util.EventCallback;
import java.util.HashSet;
import java.util.Vector;

/**
 * Route search. RYTrack.mark bits: the low 16 hold group bits (1 << index), 65536 marks the path
 * being explored, 131072 the shortest path found and 262144 the shortest one with at most
 * maxCrashes tracks.
 */
public final class RailRouter {
    public int maxCrashes;
    public int stopFlag;
    public Game game;
    public Vector[] segmentGroups;
    public int markedCount;
    public RYTrack[] segments;
    public int blockCount;
    public int crashCount;
    public int groupIndex;
    public EventCallback listener;

    public RailRouter(Game game) {
        super();
        this.game = game;
    }

    /**
     * Depth-first search from direction toward an active track of another group. A nonzero
     * stopFlag ends it before the next track.
     */
    public final void resolveGroup(RyDirection direction, int index) {
        if(direction == null) {
            return;
        } else {
            int i;
            for(i = 0; i < direction.tracks.length; ++i) {
                if(this.stopFlag != 0) {
                    break;
                }

                RYTrack selectedTrack = direction.tracks[i];
                if(selectedTrack == null || selectedTrack.locked || selectedTrack.stationTrack) {
                    continue;
                } else if((selectedTrack.mark & 65536) != 0) {
                    return;
                }

                if(selectedTrack.active) {
                    // An active track with another group's bit ends a path. The path is copied to
                    // bit 131072 only when none is recorded or it has fewer tracks than the
                    // recorded one. Example: a recorded path of 7 tracks is replaced by one of 5,
                    // not by another of 7.
                    if((selectedTrack.mark & 65535) != 0 && (selectedTrack.mark & 1 << index) == 0) {
                        selectedTrack.mark |= 65536;
                        ++this.markedCount;
                        if(this.blockCount == 0 || this.blockCount > this.markedCount) {
                            this.blockCount = 0;
                            for(RYTrack track : this.segments) {
                                if((track.mark & 65536) != 0) {
                                    track.mark |= 131072;
                                    ++this.blockCount;
                                } else {
                                    track.mark &= -131073;
                                }
                            }
                        }

                        if((selectedTrack.mark & 65536) != 0) {
                            selectedTrack.mark &= -65537;
                            --this.markedCount;
                        }

                        return;
                    }
                }
            }
        }

        for(int index2 = 0; index2 < direction.tracks.length && this.stopFlag == 0; ++index2) {
            RYTrack selectedTrack = direction.tracks[index2];

            boolean activeValue = false;

            if (selectedTrack == null || selectedTrack.locked || selectedTrack.stationTrack) {
                continue;
            }

            // The finally undoes the mark and any temporary activation, also on continue and
            // return, so bit 65536 only ever holds the current path.
            try {
                if ((selectedTrack.mark & 65536) == 0) {
                    selectedTrack.mark |= 65536;
                    ++this.markedCount;
                }

                // An inactive track is tried only when isFreeEnd allows it. It stays active just
                // for the recursion below.
                if (!selectedTrack.active) {
                    if (!selectedTrack.isFreeEnd()) {
                        continue;
                    }

                    selectedTrack.setActive(true);
                    activeValue = true;
                } else if ((selectedTrack.mark & 65535) != 0 && (selectedTrack.mark & 1 << index) != 0) {
                    continue;
                } else {
                    activeValue = false;
                }

                RyDirection nextGroup = selectedTrack.node1 == direction ? selectedTrack.node2 : selectedTrack.node1;
                int index3 = 0;

                // Stop if the far node already touches the path through another track. Only its
                // first three slots are checked.
                while (index3 < 3) {
                    RYTrack neighbor = nextGroup.tracks[index3];
                    if (neighbor != null && neighbor != selectedTrack && (neighbor.mark & 65536) != 0) {
                        return;
                    }

                    ++index3;
                }

                this.resolveGroup(selectedTrack.neighborOf(direction), index);

                // After each branch, copy the recorded path to 262144 when it has at most
                // maxCrashes tracks and beats the previous copy.
                if (this.blockCount > 0 && this.blockCount <= this.maxCrashes && (this.crashCount == 0 || this.crashCount > this.blockCount)) {
                    this.crashCount = 0;
                    for (RYTrack track : this.segments) {
                        if ((track.mark & 131072) != 0) {
                            track.mark |= 262144;
                            ++this.crashCount;
                        } else {
                            track.mark &= -262145;
                        }
                    }
                }
            } finally {
                if ((selectedTrack.mark & 65536) != 0) {
                    selectedTrack.mark &= -65537;
                    --this.markedCount;
                }

                if (activeValue) {
                    selectedTrack.setActive(false);
                }
            }
        }
    }

    /**
     * Flood fill that sets bit 1 << index on reachable active tracks that are neither locked nor
     * station tracks. index must stay below 16 to fit the 65535 mask. set[side] keeps a track from being
     * entered twice from the same end, with side 0 meaning entry from node1.
     */
    public final boolean markConnected(RyDirection direction, int index, HashSet[] set) {
        boolean added = false;
        if(direction == null || direction.tracks == null) {
            return added;
        }

        added = false;
        int activeCount = 0;

        int index2 = 0;
        while(index2 < direction.tracks.length) {
            RYTrack track = direction.tracks[index2];
            if(track == null) {
                ++index2;
                continue;
            } else if(!track.active) {
                ++index2;
                continue;
            } else {
                ++activeCount;
                if(track.locked || track.stationTrack) {
                    ++index2;
                    continue;
                }

                int side = direction == track.node1 ? 0 : 1;
                if (set[side].contains(track)) {
                    ++index2;
                    continue;
                } else {
                    set[side].add(track);
                    track.mark = (1 << index | track.mark);
                    this.markConnected(track.neighborOf(direction), index, set);
                    added = true;
                }

                ++index2;
            }
        }

        // A node with fewer than two active tracks, locked or station tracks included, is a group
        // end.
        if(activeCount < 2) {
            this.segmentGroups[index].add(direction);
        }

        return added;
    }
}

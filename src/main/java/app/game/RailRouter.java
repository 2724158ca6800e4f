/*
 * Searches for the shortest chain of tracks linking one connected group of active tracks to
 * another. markConnected first floods a group, tagging its tracks with the group bit and recording
 * its end nodes in groupEnds[index]. resolveGroup then runs a depth-first search from an end node,
 * passing through inactive tracks only when isFreeEnd holds and activating them just for that
 * branch, and records the best path in the mark bits. stopFlag is checked at each step and ends
 * the search early.
 */
package app.game;

import app.track.RYTrack;
import app.track.RyDirection;
import app.util.EventCallback;
import java.util.HashSet;
import java.util.Vector;

/**
 * Route search. RYTrack.mark bits: the low 16 hold group bits (1 << index), 65536 marks the path
 * being explored, 131072 the shortest path found and 262144 the shortest one with at most
 * maxLength tracks.
 */
public final class RailRouter {
    public int maxLength;
    public int stopFlag;
    public Game game;
    public Vector[] groupEnds;
    public int pathLength;
    public RYTrack[] segments;
    public int bestLength;
    public int limitedLength;
    public int groupIndex;
    public EventCallback listener;

    public RailRouter(Game game) {
        super();
        this.game = game;
    }

    public final void resolveGroup(RyDirection direction, int index) {
        if(direction == null) {
            return;
        } else {
            int i;
            for(i = 0; i < direction.tracks.length; ++i) {
                if(this.stopFlag != 0) {
                    break;
                }

                RYTrack candidate = direction.tracks[i];
                if(candidate == null || candidate.locked || candidate.stationTrack) {
                    continue;
                } else if((candidate.mark & 65536) != 0) {
                    return;
                }

                if(candidate.active) {
                    // An active track carrying another group's bit is a goal. It is counted onto
                    // the path, the path is copied to bit 131072 when it is shorter than
                    // bestLength or none is recorded, and the track is removed again before
                    // returning. For example, pathLength 4 beats bestLength 6.
                    if((candidate.mark & 65535) != 0 && (candidate.mark & 1 << index) == 0) {
                        candidate.mark |= 65536;
                        ++this.pathLength;
                        if(this.bestLength == 0 || this.bestLength > this.pathLength) {
                            this.bestLength = 0;
                            for(RYTrack track : this.segments) {
                                if((track.mark & 65536) != 0) {
                                    track.mark |= 131072;
                                    ++this.bestLength;
                                } else {
                                    track.mark &= -131073;
                                }
                            }
                        }

                        if((candidate.mark & 65536) != 0) {
                            candidate.mark &= -65537;
                            --this.pathLength;
                        }

                        return;
                    }
                }
            }
        }

        // Reached only when no goal track sits at this node; each remaining track is tried as the
        // next step.
        for(int i = 0; i < direction.tracks.length && this.stopFlag == 0; ++i) {
            RYTrack candidate = direction.tracks[i];

            boolean activated = false;

            if (candidate == null || candidate.locked || candidate.stationTrack) {
                continue;
            }

            try {
                if ((candidate.mark & 65536) == 0) {
                    candidate.mark |= 65536;
                    ++this.pathLength;
                }

                // An inactive track is tried only if isFreeEnd holds, and is switched on for the
                // length of the branch. An active track already in this group is skipped, because
                // the search must leave the group.
                if (!candidate.active) {
                    if (!candidate.isFreeEnd()) {
                        continue;
                    }

                    candidate.setActive(true);
                    activated = true;
                } else if ((candidate.mark & 65535) != 0 && (candidate.mark & 1 << index) != 0) {
                    continue;
                } else {
                    activated = false;
                }

                // If the far node already holds a path track other than this one, taking it would
                // close a loop, so the whole call returns without trying the remaining tracks
                // here. Only the far node's first three slots are checked.
                RyDirection farNode = candidate.node1 == direction ? candidate.node2 : candidate.node1;
                int slot = 0;

                while (slot < 3) {
                    RYTrack neighbor = farNode.tracks[slot];
                    if (neighbor != null && neighbor != candidate && (neighbor.mark & 65536) != 0) {
                        return;
                    }

                    ++slot;
                }

                this.resolveGroup(candidate.neighborOf(direction), index);

                // After each branch, copy the recorded path to 262144 when it has at most
                // maxLength tracks and beats the previous copy.
                if (this.bestLength > 0 && this.bestLength <= this.maxLength && (this.limitedLength == 0 || this.limitedLength > this.bestLength)) {
                    this.limitedLength = 0;
                    for (RYTrack track : this.segments) {
                        if ((track.mark & 131072) != 0) {
                            track.mark |= 262144;
                            ++this.limitedLength;
                        } else {
                            track.mark &= -262145;
                        }
                    }
                }
            } finally {
                // The finally block runs on continue, on return and on exceptions alike, so the
                // path bit and any temporary activation are undone when the branch ends.
                if ((candidate.mark & 65536) != 0) {
                    candidate.mark &= -65537;
                    --this.pathLength;
                }

                if (activated) {
                    candidate.setActive(false);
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

        int i = 0;
        while(i < direction.tracks.length) {
            RYTrack track = direction.tracks[i];
            if(track == null) {
                ++i;
                continue;
            } else if(!track.active) {
                ++i;
                continue;
            } else {
                ++activeCount;
                if(track.locked || track.stationTrack) {
                    ++i;
                    continue;
                }

                // side selects set[0] or set[1], so a track can still be entered once from each
                // end.
                int side = direction == track.node1 ? 0 : 1;
                if (set[side].contains(track)) {
                    ++i;
                    continue;
                } else {
                    set[side].add(track);
                    // With index 3, the bit set is 8.
                    track.mark = (1 << index | track.mark);
                    this.markConnected(track.neighborOf(direction), index, set);
                    // added reports only tracks entered from this node in this call; the result of
                    // the recursive call is not used.
                    added = true;
                }

                ++i;
            }
        }

        // A node with fewer than two active tracks, locked or station tracks included, is a group
        // end.
        if(activeCount < 2) {
            this.groupEnds[index].add(direction);
        }

        return added;
    }
}

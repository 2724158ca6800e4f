/*
 * Runs one crash pass over game.trains through checkCrashes. It clears every train's stopped flag
 * and replays stored crash events against the trains now on them. It then looks for two trains on
 * the same track, trains whose consecutive tracks join at the same grid cell, and diagonal tracks
 * that cross between cells. Each crash found is passed to game.triggerEvent, reported to modules
 * as "train_crash", sent to host.crashTrain for each train and played as a sound effect.
 * checkCrossingSegments runs last and skips trains stopped earlier in the same pass.
 */
package app.game;

import app.track.RYTrack;
import app.track.RyCell;
import java.util.HashSet;
import java.util.Vector;

/**
 * Finds train crashes and records them as CrashEvents in game.crashEvents. An event already matching
 * the spot is reused.
 */
public final class CrashChecker {
    public Game game;

    public CrashChecker(Game game) {
        super();
        this.game = game;
    }

    /**
     * Crossing events store segmentB and segmentC in a fixed role order, so both orders are tried;
     * the first matching event in game.crashEvents is returned.
     */
    private CrashEvent findCrashBetween(RYTrack trackA, RYTrack trackB) {
        int index;
        for(index = 0; index < this.game.crashEvents.size(); ++index) {
            CrashEvent event = this.game.crashEvents.elementAt(index);
            if(event.segmentB == trackA && event.segmentC == trackB || event.segmentB == trackB && event.segmentC == trackA) {
                return event;
            }
        }

        return null;
    }

    /**
     * The stopped flags are read only when an outer or inner iteration begins, so the current
     * pair, and trainA against later trains, can still add more candidates.
     */
    private static void addCandidate(Vector candidates, Train trainA, Train trainB, RYTrack trackA, RYTrack trackB) {
        candidates.add(new Object[]{trainA, trainB, trackA, trackB});
        trainA.stopped = true;
        trainB.stopped = true;
    }

    /**
     * For each train, collects the cells where its consecutive occupied tracks join, then looks
     * for a later train with a join cell in that set; the first match counts as a crash at that
     * cell. Trains are paired only with later indexes, so each pair is compared once per pass.
     */
    private void checkTrainCrossings() {
        HashSet<RyCell> cells = new HashSet<>();
        for(int i = 0; i < this.game.trains.size() - 1; i++) {
            Train trainA = this.game.trains.elementAt(i);
            cells.clear();
            for(int k = 0; k < trainA.occupiedCount - 1; ++k) {
                RYTrack current = trainA.segments[k];
                RYTrack next = trainA.segments[k + 1];
                RyCell shared = null;
                // The four comparisons find the node cell the two tracks share; when none matches,
                // the tracks do not touch and nothing is added. For example, current.node2.cell
                // equal to next.node1.cell yields that cell.
                if(current.node1.cell == next.node1.cell) {
                    shared = next.node1.cell;
                }
                else if(current.node1.cell == next.node2.cell) {
                    shared = next.node2.cell;
                }
                else if(current.node2.cell == next.node1.cell) {
                    shared = next.node1.cell;
                }
                else if(current.node2.cell == next.node2.cell) {
                    shared = next.node2.cell;
                }

                if(shared != null) {
                    cells.add(shared);
                }
            }

            // Only the first shared cell with the earliest later train is reported for train i on
            // each pass of the outer loop.
            int j = i + 1;
            RyCell crossing = null;
            Train trainB = null;
            while(j < this.game.trains.size()) {
                trainB = this.game.trains.elementAt(j);
                for(int k = 0; k < trainB.occupiedCount - 1; ++k) {
                    RYTrack current = trainB.segments[k];
                    RYTrack next = trainB.segments[k + 1];
                    RyCell shared = null;
                    if(current.node1.cell == next.node1.cell) {
                        shared = next.node1.cell;
                    }
                    else if(current.node1.cell == next.node2.cell) {
                        shared = next.node2.cell;
                    }
                    else if(current.node2.cell == next.node1.cell) {
                        shared = next.node1.cell;
                    }
                    else if(current.node2.cell == next.node2.cell) {
                        shared = next.node2.cell;
                    }

                    if(shared != null && cells.contains(shared)) {
                        crossing = shared;
                        break;
                    }
                }
                if(crossing != null) {
                    break;
                }
                j++;
            }
            if(crossing != null) {
                // Cell events are looked up by cell alone, so a crash at a cell reuses any stored
                // event for that cell.
                CrashEvent event = this.findCrash(null, 0, crossing);
                if(event == null) {
                    event = new CrashEvent(this.game);
                    event.cell = crossing;
                }
                this.game.triggerEvent(event);
                trainA.stopped = true;
                trainB.stopped = true;
                this.game.notifyModules("train_crash", new Object[]{event, trainA, trainB});
                this.game.host.crashTrain(trainA, trainB);
                this.game.host.crashTrain(trainB, trainA);
                Analytics.playSoundEffect("train_crash");
                // Decrementing i makes the loop examine train i again on its next pass.
                i--;
                System.out.println("RYCrashCheck._checkTrainByTrainX() !!!!!!!!!");
            }
        }
    }

    /**
     * Looks for a shape 0 or 2 track crossing a shape 1 or 3 track without a shared cell: the
     * shape 1 or 3 track's node1 cell must sit at x + 1, y - 1 from the other track's node1 cell.
     * Candidates are collected first and reported only after all pairs are scanned.
     */
    private void checkCrossingSegments() {
        Vector candidates = new Vector();
        for(int i = 0; i < this.game.trains.size() - 1; ++i) {
            Train trainA = this.game.trains.elementAt(i);
            if(trainA.stopped) {
                continue;
            }

            for(int j = i + 1; j < this.game.trains.size(); ++j) {
                Train trainB = this.game.trains.elementAt(j);
                if(!trainB.stopped) {
                    for(int k = 0; k < trainA.occupiedCount; ++k) {
                        RYTrack trackA = trainA.segments[k];
                        // Tracks of shapes 4 and 5 never take part in this check.
                        if(trackA.shape != 4 && trackA.shape != 5) {
                            // A train covers positions segmentRemain[k] to segmentEnd[k] on its
                            // k-th track, truncated to int. The crossing counts only when each
                            // train covers the crossing point on its own track.
                            int startA = (int)trainA.segmentRemain[k];
                            int endA = (int)trainA.segmentEnd[k];
                            boolean aAt51 = startA <= 51 && endA >= 51;
                            boolean aAt104 = startA <= 104 && endA >= 104;
                            int m = 0;
                            while(m < trainB.occupiedCount) {
                                RYTrack trackB = trainB.segments[m];
                                if(trackB.shape == 4 || trackB.shape == 5) {
                                    m++;
                                    continue;
                                }

                                int startB = (int)trainB.segmentRemain[m];
                                int endB = (int)trainB.segmentEnd[m];
                                boolean bAt51 = startB <= 51 && endB >= 51;
                                boolean bAt104 = startB <= 104 && endB >= 104;

                                // On the shape 0 or 2 track the crossing point is 104 when the
                                // other track has shape 1, else 51. On the shape 1 or 3 track it
                                // is 104 when the other has shape 2, else 51. For example, shape 0
                                // against shape 1 needs 104 and 51. The branches where trackB has
                                // shape 0 or 2 apply the same rules with the trains' roles
                                // swapped.
                                if(trackA.shape == 0) {
                                    if((trackB.shape == 1 || trackB.shape == 3) && trackB.node1.cell.x == trackA.node1.cell.x + 1 && trackB.node1.cell.y == trackA.node1.cell.y - 1) {
                                        if(trackB.shape == 1) {
                                            if (aAt104 && bAt51) {
                                                addCandidate(candidates, trainA, trainB, trackA, trackB);
                                            }
                                        } else if (aAt51 && bAt51) {
                                            addCandidate(candidates, trainA, trainB, trackA, trackB);
                                        }
                                    }
                                }
                                else if(trackA.shape == 2) {
                                    if((trackB.shape == 1 || trackB.shape == 3) && trackB.node1.cell.x == trackA.node1.cell.x + 1 && trackB.node1.cell.y == trackA.node1.cell.y - 1) {
                                        if(trackB.shape == 1) {
                                            if (aAt104 && bAt104) {
                                                addCandidate(candidates, trainA, trainB, trackA, trackB);
                                            }
                                        } else if (aAt51 && bAt104) {
                                            addCandidate(candidates, trainA, trainB, trackA, trackB);
                                        }
                                    }
                                }
                                else if(trackB.shape == 0) {
                                    if((trackA.shape == 1 || trackA.shape == 3) && trackA.node1.cell.x == trackB.node1.cell.x + 1 && trackA.node1.cell.y == trackB.node1.cell.y - 1) {
                                        if(trackA.shape == 1) {
                                            if (bAt104 && aAt51) {
                                                addCandidate(candidates, trainA, trainB, trackA, trackB);
                                            }
                                        } else if (bAt51 && aAt51) {
                                            addCandidate(candidates, trainA, trainB, trackA, trackB);
                                        }
                                    }
                                }
                                else if(trackB.shape == 2 && (trackA.shape == 1 || trackA.shape == 3) && trackA.node1.cell.x == trackB.node1.cell.x + 1 && trackA.node1.cell.y == trackB.node1.cell.y - 1) {
                                    if(trackA.shape == 1) {
                                        if (bAt104 && aAt104) {
                                            addCandidate(candidates, trainA, trainB, trackA, trackB);
                                        }
                                    } else if (bAt51 && aAt104) {
                                        addCandidate(candidates, trainA, trainB, trackA, trackB);
                                    }
                                }

                                m++;
                            }

                        }
                    }
                }
            }
        }

        // Candidates are reported in the order found; a pair that produced several candidates gets
        // a separate triggerEvent, notification and pair of crashTrain calls for each one.
        int index = 0;

        while(index < candidates.size()) {
            Object[] candidate = (Object[])candidates.get(index);
            Train trainA = (Train)candidate[0];
            Train trainB = (Train)candidate[1];
            RYTrack trackA = (RYTrack)candidate[2];
            RYTrack trackB = (RYTrack)candidate[3];
            CrashEvent event = this.findCrashBetween(trackA, trackB);
            if(event == null) {
                event = new CrashEvent(this.game);
                // The shape 0 or 2 track always becomes segmentB and the shape 1 or 3 track
                // segmentC, whichever train was on which. checkCrashes and CrashEvent pick the
                // crossing points from these roles.
                if(trackA.shape != 0 && trackA.shape != 2) {
                    event.segmentB = trackB;
                    event.segmentC = trackA;
                }
                else {
                    event.segmentB = trackA;
                    event.segmentC = trackB;
                }
            }

            this.game.triggerEvent(event);
            if(trainA != null) {
                trainA.stopped = true;
            }

            if(trainB != null) {
                trainB.stopped = true;
            }

            this.game.notifyModules("train_crash",new Object[]{ event,trainA,trainB});
            this.game.host.crashTrain(trainA,trainB);
            this.game.host.crashTrain(trainB,trainA);
            Analytics.playSoundEffect("train_crash");
            ++index;
        }
    }

    /**
     * When cell is given, cell events match by cell. Otherwise events without a cell match by
     * segmentA and position.
     */
    public final CrashEvent findCrash(RYTrack track, int position, RyCell cell) {
        int index;
        for(index = 0; index < this.game.crashEvents.size(); ++index) {
            CrashEvent event = this.game.crashEvents.elementAt(index);
            if(event.cell != null && cell != null) {
                if(event.cell == cell) {
                    return event;
                }
            }
            else if(event.cell == null && cell == null && event.segmentA == track && event.position == position) {
                return event;
            }
        }

        return null;
    }

    /**
     * Stored events are tested before new crashes are searched, so a train standing on an old
     * crash spot is handled before it can be paired with another train.
     */
    public final void checkCrashes() {
        int i;
        for(i = 0; i < this.game.trains.size(); ++i) {
            this.game.trains.get(i).stopped = false;
        }

        for(i = 0; i < this.game.crashEvents.size(); i++) {
            CrashEvent event = this.game.crashEvents.elementAt(i);
            Train hitTrain = null;
            CrashEvent hit = null;
            int trainIndex = 0;
            // Each stored event is matched against trains in list order, and only the first train
            // touching it is used.
            while (trainIndex < this.game.trains.size()) {
                Train train = this.game.trains.elementAt(trainIndex);
                // A track event hits a train that occupies segmentA with a span covering position;
                // for example, span 40..70 with position 51 is a hit.
                if (event.segmentA != null) {
                    for (int k = 0; k < train.occupiedCount; ++k) {
                        RYTrack segment = train.segments[k];
                        if (event.segmentA == segment) {
                            int start = (int) train.segmentRemain[k];
                            int end = (int) train.segmentEnd[k];
                            if (start <= event.position && end >= event.position) {
                                hit = event;
                                hitTrain = train;
                                break;
                            }
                        }
                    }
                }

                if (event.segmentB != null) {
                    // These are the same points checkCrossingSegments tested: 104 on segmentB when
                    // segmentC has shape 1, and 104 on segmentC when segmentB has shape 2,
                    // otherwise 51.
                    int positionB = 51;
                    if (event.segmentC.shape == 1) {
                        positionB = 104;
                    }

                    int positionC = 51;
                    if (event.segmentB.shape == 2) {
                        positionC = 104;
                    }

                    for (int k = 0; k < train.occupiedCount; ++k) {
                        RYTrack segment = train.segments[k];
                        int start = (int) train.segmentRemain[k];
                        int end = (int) train.segmentEnd[k];
                        if (event.segmentB == segment && start <= positionB && end >= positionB) {
                            hit = event;
                            hitTrain = train;
                        } else if (event.segmentC == segment && start <= positionC && end >= positionC) {
                            hit = event;
                            hitTrain = train;
                        }

                        if (hit != null) {
                            break;
                        }
                    }

                    // Crossing events move straight to the next train and skip the cell test,
                    // which could not match them since their cell is null.
                    ++trainIndex;
                    if (hit != null) {
                        break;
                    } else {
                        continue;
                    }
                }

                // A cell event hits a train whose consecutive occupied tracks join at event.cell.
                for (int k = 0; k < train.occupiedCount - 1; ++k) {
                    RYTrack current = train.segments[k];
                    RYTrack next = train.segments[k + 1];
                    RyCell shared = null;
                    if (current.node1.cell == next.node1.cell) {
                        shared = next.node1.cell;
                    } else if (current.node1.cell == next.node2.cell) {
                        shared = next.node2.cell;
                    } else if (current.node2.cell == next.node1.cell) {
                        shared = next.node1.cell;
                    } else if (current.node2.cell == next.node2.cell) {
                        shared = next.node2.cell;
                    }

                    if (shared != null && event.cell == shared) {
                        hit = event;
                        hitTrain = train;
                        break;
                    }
                }

                ++trainIndex;
                if (hit != null) {
                    break;
                }
            }
            if (hit != null) {
                // A train of trainType 1 clears the spot instead of crashing. The event is
                // removed, the train's speed is set to 0, its delayTicks comes from the
                // "telega_pause_ticks" config value, and a repair sound plays.
                if (hitTrain.trainType == 1) {
                    this.game.crashEvents.removeElement(hit);
                    hitTrain.speed = 0.0;
                    hitTrain.delayTicks = this.game.gameConfig.getInt("telega_pause_ticks");
                    // Removing the event shifts later events down, so i is stepped back to keep
                    // the next one from being skipped.
                    i--;
                    Analytics.playSoundEffect("telega_repair");
                } else {
                    this.game.triggerEvent(hit);
                    hitTrain.stopped = true;
                    // Only one train is involved, so the second train slot is null and crashTrain
                    // receives the event in place of another train.
                    this.game.notifyModules("train_crash", new Object[]{hit, hitTrain, null});
                    this.game.host.crashTrain(hitTrain, hit);
                    Analytics.playSoundEffect("train_crash");
                }
            }
        }

        Vector collisionTrainPairs = new Vector();
        // Two trains on the same track object crash when one's span covers the other's start; if
        // both tests hold, the second one sets the position. For example, A on 10..40 and B on
        // 30..60 gives position 30; when both start at 20, the position is 20.
        for (int cutoutIndex = 0; cutoutIndex < this.game.trains.size() - 1; ++cutoutIndex) {
            Train trainA = this.game.trains.elementAt(cutoutIndex);
            int otherIndex = cutoutIndex + 1;
            while (otherIndex < this.game.trains.size()) {
                Train trainB = this.game.trains.elementAt(otherIndex);
                int indexA = 0;
                RYTrack crashTrack = null;
                int crashPosition = 0;
                while (indexA < trainA.occupiedCount) {
                    RYTrack trackA = trainA.segments[indexA];
                    int indexB = 0;
                    while (indexB < trainB.occupiedCount) {
                        RYTrack trackB = trainB.segments[indexB];
                        if (trackB == trackA) {
                            int startA = (int) trainA.segmentRemain[indexA];
                            int endA = (int) trainA.segmentEnd[indexA];
                            int startB = (int) trainB.segmentRemain[indexB];
                            int endB = (int) trainB.segmentEnd[indexB];
                            collisionTrainPairs.add(trainA);
                            collisionTrainPairs.add(trainB);
                            if (startA <= startB && endA >= startB) {
                                crashTrack = trackA;
                                crashPosition = startB;
                            }
                            if (startB <= startA && endB >= startA) {
                                crashTrack = trackA;
                                crashPosition = startA;
                            }
                            if (crashTrack != null) {
                                break;
                            }
                        }
                        ++indexB;
                    }
                    if (crashTrack != null) {
                        break;
                    }
                    ++indexA;
                }
                if (crashTrack == null) {
                    ++otherIndex;
                    continue;
                }
                // On a slot track, the event moves to the station's first grid track (track1) at 5% of the slot
                // track's width from the end given by reversed. Width 200 gives 10 unreversed
                // and 190 otherwise.
                int slot = this.game.slotOf(crashTrack);
                if (slot != -1) {
                    int width = Game.trackWidth(crashTrack);
                    TrainPointer station = this.game.slots[slot];
                    crashTrack = station.block.track1;
                    if (!station.block.reversed) {
                        crashPosition = width / 20;
                    } else {
                        crashPosition = width - (width / 20);
                    }
                }
                // A track crash reuses a stored event that has no cell and the same track and
                // position.
                CrashEvent crashEvent = this.findCrash(crashTrack, crashPosition, null);
                if (crashEvent == null) {
                    crashEvent = new CrashEvent(this.game);
                    crashEvent.segmentA = crashTrack;
                    crashEvent.position = crashPosition;
                }
                this.game.triggerEvent(crashEvent);
                trainA.stopped = true;
                trainB.stopped = true;
                this.game.notifyModules("train_crash", new Object[]{crashEvent, trainA, trainB});
                this.game.host.crashTrain(trainA, trainB);
                this.game.host.crashTrain(trainB, trainA);
                collisionTrainPairs.remove(collisionTrainPairs.size() - 1);
                collisionTrainPairs.remove(collisionTrainPairs.size() - 1);
                Analytics.playSoundEffect("train_crash");
                // Stepping cutoutIndex back and breaking makes the outer loop examine the same
                // trainA again from its first partner.
                --cutoutIndex;
                break;
            }
        }

        // checkTrainCrossings does not read stopped, so trains already stopped in this pass can
        // still be reported there.
        this.checkTrainCrossings();
        this.checkCrossingSegments();
    }
}

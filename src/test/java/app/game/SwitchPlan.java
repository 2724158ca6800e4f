/*
 * Computes which switch a mode-2 player turns next, from the trains' positions and the board's
 * switch settings, with no state of its own. nearestWrong gathers one claim per switch node: in a
 * CrazyLevel from each station below index 6, and from the way of each train of type 0, keeping
 * the nearest claim. It returns the nearest claim whose switch is set otherwise and isn't linked.
 * way picks a train's goal (its station, or for a gray train in PriroRio a free even track),
 * searches from the head and then the tail, and lists the switches with distances.
 */
package app.game;

import app.track.RYTrack;
import app.track.RyDirection;
import app.track.RyStationBlock;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * How a mode-2 player sets the switches (DemoRecorder, HazardTest): the tracks are laid and trains
 * come by themselves; each switch on a train's way is set for it: a train with a lane (lineId, the
 * index of a station below the aliens' 6) to that station, and in a "22" level a gray train without
 * one onto the even tracks, where it waits for a lane (level2.PriroRio.reset).
 */
public final class SwitchPlan {
    /** The switch to turn next, as {node, track it must lead to, distance}, or null when all are set. */
    public static Object[] nearestWrong(Game game) {
        // Each switch is set for the train that comes to it first; the nearest wrong one is turned.
        Map<RyDirection, Object[]> claims = new HashMap<>();
        // In a "21" level a station not on a train's way sends its trains onto its stub (track1),
        // where they wait for a lane.
        for (TrainPointer s : game.slots) {
            if (game.host instanceof app.level2.CrazyLevel && s != null && s.index < 6) {
                // The distance 2000 lets any nearer train claim replace a station's own.
                claims.put(s.block.direction, new Object[] {s.block.direction, s.block.track1, 2000});
            }
        }
        for (Object o : game.trains) {
            Train t = (Train) o;
            // Only trains of type 0 claim switches.
            if (t.trainType != 0) continue;
            for (Object[] s : way(game, t)) {
                Object[] c = claims.get(s[0]);
                // The smaller distance wins; a tie keeps the earlier claim.
                if (c == null || (Integer) c[2] > (Integer) s[2]) claims.put((RyDirection) s[0], s);
            }
        }
        Object[] wrong = null;
        for (Object[] c : claims.values()) {
            RyDirection node = (RyDirection) c[0];
            // Skips switches already set and nodes that game.isTrackLinked reports; of the rest,
            // the smallest distance wins.
            if (node.selectedTrack != c[1] && !game.isTrackLinked(node) && (wrong == null || (Integer) c[2] < (Integer) wrong[2])) {
                wrong = c;
            }
        }
        return wrong;
    }

    /**
     * The switches on the train's shortest way to its goal, each as {node, track it must lead to,
     * distance from the train's head}. A train leaves a track by its exit node, goes on by the
     * track chosen (selectedTrack) at the opposite node of that cell, and stops at a node whose selectedTrack is
     * another track (RYTrack.nextTrack).
     */
    private static List<Object[]> way(Game game, Train train) {
        ArrayList<Object[]> settings = new ArrayList<>();
        RyStationBlock station = null;
        for (TrainPointer s : game.slots) {
            // The train's station is the block of the slot whose index equals its lineId; indexes
            // of 6 and above never match.
            if (s != null && s.index < 6 && s.index == train.lineId) station = s.block;
        }
        // Without a station, only a PriroRio host makes the train gray; any other train gets an
        // empty way.
        boolean gray = station == null && game.host instanceof app.level2.PriroRio;
        if (station == null && !gray) return settings;
        // A train with a lane that can't reach its station ahead turns back at the line's end or
        // at a station (a colour train in a "21" level shuttles on its stub): its way from the tail.
        for (int end = 0; end < 2 && settings.isEmpty(); end++) {
            if (end == 1 && gray) break;
            int last = train.occupiedCount - 1;
            RYTrack head = end == 0 ? train.segments[0] : train.segments[last];
            boolean forward = end == 0 ? train.segmentForward[0] : !train.segmentForward[last];
            // From the head, the distance is what is left of its track: width 100 with frontPos 30
            // gives 70; from the tail it is 1000, so those switches rank behind near ones.
            double at = end == 0 ? Game.trackWidth(head) - train.frontPos : 1000;
            way(game, head, forward, at, station, gray, settings);
        }
        return settings;
    }

    private static void way(Game game, RYTrack head, boolean forward, double at, RyStationBlock station, boolean gray, List<Object[]> settings) {
        RyDirection exit = forward ? head.node2 : head.node1;
        Map<RyDirection, RyDirection> back = new HashMap<>();
        Map<RyDirection, RYTrack> via = new HashMap<>();
        back.put(exit, null);
        ArrayDeque<RyDirection> queue = new ArrayDeque<>();
        queue.add(exit);
        RyDirection goal = null;
        while (!queue.isEmpty() && goal == null) {
            RyDirection x = queue.poll();
            // The opposite direction in the same cell, id + 2 mod 4, from which the next track
            // leaves.
            RyDirection d = x.cell.directions[(x.id + 2) % 4];
            if (d == null) continue;
            // At a switch every active track is explored; otherwise only the selected one.
            for (RYTrack u : d.hasMultipleActiveTracks() ? d.tracks : new RYTrack[] {d.selectedTrack}) {
                if (u == null || (d.hasMultipleActiveTracks() && !u.active) || u.node2 == null) continue;
                RyDirection z = u.node1 == d ? u.node2 : u.node1;
                // back doubles as the visited set.
                if (back.containsKey(z)) continue;
                back.put(z, x);
                via.put(z, u);
                // A gray train's goal is an active track with an even trackId that is held by no
                // slot; other trains aim for an edge of their station.
                if (gray ? u.active && (u.trackId & 1) == 0 && game.slotOf(u) == -1
                        : java.util.Arrays.asList(station.edges).contains(u)) {
                    goal = z;
                    break;
                }
                queue.add(z);
            }
        }
        // An unreachable goal adds no settings.
        if (goal == null) return;
        // A gray train still coming in on the aliens' odd tracks gives way to the trains on the
        // loop, which would turn back at a switch it holds and meet the trains behind them.
        if (gray && (head.trackId & 1) != 0) at += 180;
        // The trailing switch at the end of the head's track, then for each track on the way the
        // facing one at its start and the trailing one at its end.
        if (exit.hasMultipleActiveTracks()) settings.add(new Object[] {exit, head, (int) at});
        ArrayList<RyDirection> arrivals = new ArrayList<>();
        // The arrivals from the goal back to the exit, which has a null back entry and is left
        // out, in travel order.
        for (RyDirection z = goal; back.get(z) != null; z = back.get(z)) arrivals.add(0, z);
        for (RyDirection z : arrivals) {
            RYTrack u = via.get(z);
            RyDirection x = back.get(z);
            RyDirection f = x.cell.directions[(x.id + 2) % 4];
            // The facing switch is claimed at the distance before u and the trailing one after it:
            // at = 70 and a width of 100 give 70 and 170.
            if (f.hasMultipleActiveTracks()) settings.add(new Object[] {f, u, (int) at});
            at += Game.trackWidth(u);
            if (z.hasMultipleActiveTracks()) settings.add(new Object[] {z, u, (int) at});
        }
    }
}

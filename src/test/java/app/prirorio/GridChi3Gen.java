/*
 * lay runs a breadth-first search over track ends, from one station block's direction to
 * another's. It records in via the track that first reached each end and in back the end it came
 * from, and follows back from the target to activate the line. run feeds lay an avoid set for each
 * line: all station directions except the line's own two, plus, for the first three lines, every
 * end already used. The ends lay returns are merged into used, so lines are laid in LINES order
 * and each one narrows the search for the next. If no path exists, lay throws and nothing is
 * saved.
 */
package app.prirorio;

// Writes src/main/res/raw/grid_chi_3, the board of mode 9, with the game's own code:
//   mvn -q -B test -Dtest=GridChi3Gen
// (its name matches no test pattern, so the test command leaves it out). It builds the grid and
// the station blocks as the game does, opens six stations, lays three lines that pair them up and
// a fourth that crosses them (its joins are the switches), and saves it all with Game.saveLayout.

import app.Host;
import app.game.Game;
import app.game.TrainPointer;
import app.track.RYTrack;
import app.track.RyDirection;
import app.track.RyGrid;
import app.track.RyStationBlock;
import app.ui.TouchInput;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridChi3Gen {
    static final int CX = 11, CY = 9;
    /** Station blocks (index into stationBlocks): left rows 0, 1, 3 and right rows 0, 2, 3. */
    static final int[] BLOCKS = {0, 3, 6, 9, 12, 15};
    /** Lines from station to station: three apart, then one across them. */
    static final int[][] LINES = {{0, 3}, {1, 4}, {2, 5}, {0, 5}};

    @Test
    public void run() throws Exception {
        new Host();
        Game g = new PriroRio(TouchInput.primary).world;
        g.host.loadVariants();
        g.grid = new RyGrid();
        g.allTracks = g.grid.edges;
        g.grid.build(CX, CY);
        RyStationBlock.buildAll(g);
        for (int i = 0; i < BLOCKS.length; i++) {
            // g.slots is not allocated here, so the new PriroRio's world must already hold at
            // least six slots, or this store throws.
            g.slots[i] = new TrainPointer(g, i, g.stationBlocks[BLOCKS[i]]);
            g.slots[i].active = true;
            g.slots[i].block.reset(false);
        }
        Set<RyDirection> stations = new HashSet<>(), used = new HashSet<>();
        // Every station's direction goes into stations, so a line never passes through a station
        // that is not one of its own two ends.
        for (TrainPointer s : g.slots)
            stations.add(s.block.direction);
        for (int k = 0; k < LINES.length; k++) {
            RyStationBlock from = g.slots[LINES[k][0]].block, to = g.slots[LINES[k][1]].block;
            // the first three lines keep apart; the last may run over them, but not through a station
            Set<RyDirection> avoid = new HashSet<>(stations);
            if (k < 3)
                avoid.addAll(used);
            avoid.remove(from.direction);
            avoid.remove(to.direction);
            // Both ends of every track laid go into used, so later lines among the first three
            // keep off them entirely.
            used.addAll(lay(from, to, avoid));
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream("src/main/res/raw/grid_chi_3"))) {
            g.saveLayout(out);
        }
    }

    /** Activates the shortest run of tracks from station a into station b that avoids the track ends in used. */
    static Set<RyDirection> lay(RyStationBlock a, RyStationBlock b, Set<RyDirection> used) {
        HashMap<RyDirection, RYTrack> via = new HashMap<>();
        HashMap<RyDirection, RyDirection> back = new HashMap<>();
        ArrayDeque<RyDirection> queue = new ArrayDeque<>();
        RyDirection start = a.direction;
        via.put(start, null);
        queue.add(start);
        while (!queue.isEmpty()) {
            RyDirection end = queue.poll();
            // a train leaving a track at this end goes on with a track of the facing direction
            RyDirection facing = end == start ? start : end.cell.directions[(end.id + 2) % 4];
            if (facing == null || used.contains(facing))
                continue;
            for (RYTrack t : facing.tracks) {
                // Empty track slots and locked tracks are never taken.
                if (t == null || t.locked)
                    continue;
                RyDirection next = t.node1 == facing ? t.node2 : t.node1;
                // An end is visited only the first time it is reached, so the path found uses the
                // fewest tracks; ends in the avoid set are never entered.
                if (via.containsKey(next) || used.contains(next))
                    continue;
                via.put(next, t);
                back.put(next, end);
                if (next == b.direction) {
                    Set<RyDirection> line = new HashSet<>();
                    // This walks back from the target to the start, activating each track on the
                    // way and collecting both of its ends into the returned set.
                    for (RyDirection d = next; d != start; d = back.get(d)) {
                        via.get(d).setActive(true);
                        line.add(via.get(d).node1);
                        line.add(via.get(d).node2);
                    }
                    return line;
                }
                queue.add(next);
            }
        }
        // Reached when the queue empties without touching b, which means every route is blocked by
        // the avoid set, locked tracks or the grid's rim.
        throw new IllegalStateException("no line from block " + a.index + " to block " + b.index);
    }
}

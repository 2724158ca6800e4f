/*
 * The test method first builds a Host and then calls the private make once per layout, each time
 * starting from the world of a new PriroRio. make rebuilds that world's grid and station blocks
 * and binds one TrainPointer per station pair. It then walks every route string over the grid's
 * ports, activating tracks, and checks the whole board before anything is written. Only a board
 * that passes both checks reaches saveLayout, so a refused layout throws and leaves its old file
 * untouched. Files are written in the order the calls appear, so one refused layout stops all the
 * layouts after it.
 */
package app.level2;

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
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Makes mode 2's track layouts, src/main/res/raw/grid_21_* and grid_22_*, with the game's own
 * board code: the grid and its stations are built as Game.loadLayout builds them, the tracks are
 * laid and the file is written with Game.saveLayout. Run on demand, then commit the files:
 *
 *     mvn -q -B test -Dtest=GridMaker
 *
 * A layout gives its grid size, its stations as (block, slot index) pairs in slot order, and its
 * routes. A route starts on a station's first track ("B<block>") or second track, a curve
 * ("T<block>"), or at a port ("x,y,port"), and lays one track a letter: L, S or R takes track slot
 * 0, 1 or 2 of the port it stands on (left curve, straight, right curve), then moves on to the
 * facing port at the far end. Every track of a route gets the route's trackId (odd: the aliens'
 * tracks). The first route laid through a switch sets it. Ports: 0 up-right, 1 down-right,
 * 2 down-left, 3 up-left. Slot index 6 and up is an alien slot. A layout whose curves cross, or
 * with three tracks at one port (a switch turns between two), is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GridMaker {

    @Test
    public void make() throws Exception {
        // The Host object is dropped at once; only what its constructor sets up stays in effect
        // for the layouts below.
        new Host();
        // 22: aliens come in at the alien slots (index 6 and 7) onto odd tracks and join a loop of
        // even tracks, where they wait; the switches at the loop's exits lead to the stations.
        make("22_face1", 9, 7, new int[][] {{7, 0}, {9, 1}, {5, 6}},
                "3,2,0:0:RRRR", "B5:1:SS", "3,2,0:1:SRSS", "4,1,0:1:SRS");
        // Traced example: "B3:1:S" activates block 3's track1 with trackId 1, then takes slot 1
        // (straight) of the port it reaches. "6,1,1:1:L" starts at cell x=6, y=1, port 1, and lays
        // one left curve.
        make("22_circles", 9, 7, new int[][] {{6, 0}, {5, 1}, {10, 2}, {3, 6}},
                "2,1,0:0:SRSRSRSR", "B3:1:S", "6,1,1:1:L", "3,4,3:1:LS", "6,3,2:1:LL");
        make("22_2batona1", 11, 7, new int[][] {{10, 0}, {5, 1}, {0, 6}, {6, 7}},
                "2,3,0:0:SSSRSRSSSRSR", "B0:1:L", "B6:1:S", "8,3,2:1:LL", "2,5,3:1:L");
        make("22_sloika", 11, 9, new int[][] {{10, 0}, {5, 1}, {8, 2}, {6, 3}, {0, 6}},
                "2,3,0:0:SSRSSRSSRSSR", "B0:1:L", "8,3,1:1:L", "2,5,3:1:L", "7,2,1:1:LS", "4,7,3:1:LR");
        make("22_david1", 11, 9, new int[][] {{5, 0}, {12, 1}, {6, 2}, {0, 6}, {11, 7}},
                "2,3,0:0:SRSSSRSRSSSR", "B0:1:L", "T11:1:L", "2,5,3:1:L", "8,5,1:1:L", "4,7,3:1:LR");
        make("22_rozha1", 11, 9, new int[][] {{7, 0}, {10, 1}, {0, 2}, {14, 3}, {2, 6}, {9, 7}},
                "2,5,0:0:SSSRSRSSSRSR", "B2:1:L", "T9:1:L", "2,7,3:1:L", "8,3,1:1:L", "4,3,0:1:LLR", "8,5,2:1:LL");
        make("22_budbud1", 13, 9, new int[][] {{5, 0}, {10, 1}, {6, 2}, {8, 3}, {2, 6}, {13, 7}},
                "3,4,0:0:SSRSSRSSRSSR", "B2:1:L", "T13:1:S", "3,6,3:1:SL", "9,4,1:1:LS", "4,7,3:1:LR", "8,3,1:1:LSS");
        make("22_nos1", 13, 9, new int[][] {{3, 0}, {13, 1}, {4, 2}, {6, 3}, {0, 6}, {8, 7}},
                "3,2,0:0:SSRSSSSRSSRSSSSR", "B0:1:L", "B8:1:L", "3,4,3:1:SL", "11,4,1:1:S", "4,5,3:1:LR", "5,6,3:1:LSR");
        make("22_oo1", 13, 9, new int[][] {{5, 0}, {10, 1}, {6, 2}, {14, 3}, {0, 6}, {9, 7}},
                "2,3,0:0:SSSRSSSRSSSRSSSR", "B0:1:L", "T9:1:L", "2,5,3:1:L", "10,3,1:1:L", "4,7,3:1:LR", "10,5,2:1:LL");
        make("22_oo2x", 13, 9, new int[][] {{5, 0}, {10, 1}, {6, 2}, {14, 3}, {0, 4}, {2, 6}, {9, 7}},
                "3,4,0:0:SSSRSSRSSSRSSR", "B2:1:L", "T9:1:L", "3,6,3:1:SL", "10,3,1:1:L", "4,7,3:1:LR", "10,5,2:1:LL", "4,3,0:1:LLR");
        // 21: every colour station (index below 6) has a stub, where its own train waits, and a
        // second track to the lines that lead to the stations of the other colours. The station
        // is a switch between the two. The aliens run on a corridor of odd tracks between the
        // alien slots; in some levels it crosses a line.
        make("21_simple1a", 9, 7, new int[][] {{3, 0}, {8, 1}, {1, 6}, {10, 7}},
                "B3:0", "B8:0", "T3:0:LRL", "T1:1:SSSSL");
        make("21_simple2", 11, 7, new int[][] {{3, 0}, {9, 1}, {1, 6}, {11, 7}},
                "B3:0", "B9:0", "T3:0:LRLR", "T1:1:SSSSLR");
        make("21_snake1", 11, 9, new int[][] {{3, 0}, {4, 1}, {11, 2}, {12, 3}, {6, 6}, {14, 7}},
                "B3:0", "B4:0", "B11:0", "B12:0", "T3:0:LRLR", "T4:0:SS", "6,3,1:0:SSL", "T6:1:RLRL");
        make("21_qsnake", 11, 9, new int[][] {{4, 0}, {3, 1}, {12, 2}, {11, 3}, {1, 6}, {9, 7}},
                "B4:0", "B3:0", "B12:0", "B11:0", "T4:0:RLRL", "T3:0:SS", "6,5,0:0:SSR", "T1:1:LRLR");
        make("21_sw1", 13, 9, new int[][] {{3, 0}, {4, 1}, {11, 2}, {12, 3}, {1, 6}, {14, 7}},
                "B3:0", "B4:0", "B11:0", "B12:0", "T3:0:L", "T4:0:SS", "4,3,0:0:SRS", "8,3,1:0:LR", "8,3,1:0:SSL", "B1:1:RSSSSSSSL");
    }

    /**
     * cx and cy go straight to RyGrid.build. Each stations row is {station block index, slot
     * index}, and its row number becomes the TrainPointer's own number.
     */
    private static void make(String name, int cx, int cy, int[][] stations, String... routes) throws Exception {
        Game world = new PriroRio(TouchInput.primary).world;
        world.grid = new RyGrid();
        // allTracks is pointed at the new grid's edges, so the check loop below walks every track
        // of this grid, laid or not.
        world.allTracks = world.grid.edges;
        world.grid.build(cx, cy);
        RyStationBlock.buildAll(world);
        // For example, {5, 6} as the third row of 22_face1 puts slot 2 on station block 5 with
        // index 6, which is an alien slot.
        world.slots = new TrainPointer[stations.length];
        for (int i = 0; i < stations.length; i++) {
            TrainPointer slot = new TrainPointer(world, i, world.stationBlocks[stations[i][0]]);
            slot.index = stations[i][1];
            slot.active = true;
            world.slots[i] = slot;
        }
        for (String route : routes) {
            // "B5:1:SS" splits into ["B5", "1", "SS"]. "B3:0" gives only two parts, so no steps
            // follow and only the station's own track is laid.
            String[] part = route.split(":");
            int id = Integer.parseInt(part[1]);
            RyDirection port;
            if (part[0].startsWith("B") || part[0].startsWith("T")) {
                RyStationBlock block = world.stationBlocks[Integer.parseInt(part[0].substring(1))];
                RYTrack first = part[0].startsWith("B") ? block.track1 : block.track2;
                first.setActive(true);
                first.trackId = id;
                // The walk goes on from the port that neighborOf gives for the block's own
                // direction, just as each lettered step below does.
                port = first.neighborOf(block.direction);
            } else {
                String[] at = part[0].split(",");
                // cells is indexed [y][x], so "3,2,0" means x=3, y=2, port 0, while the string
                // itself lists x first.
                port = world.grid.cells[Integer.parseInt(at[1])][Integer.parseInt(at[0])].directions[Integer.parseInt(at[2])];
            }
            for (char step : (part.length > 2 ? part[2] : "").toCharArray()) {
                // "LSR".indexOf maps L, S and R to 0, 1 and 2; any other letter gives -1 and
                // throws an ArrayIndexOutOfBoundsException.
                RYTrack track = port.tracks["LSR".indexOf(step)];
                track.setActive(true);
                track.trackId = id;
                port = track.neighborOf(port);
            }
        }
        Set<Integer> middles = new HashSet<>();
        for (RYTrack track : world.allTracks) {
            // Two curves with the same middle cross there, and trains on them crash.
            int middle = (track.node1.cell.x + track.node2.cell.x) * 1000 + track.node1.cell.y + track.node2.cell.y;
            // Only active tracks whose kind is not 1 enter the set, so a kind-1 track never trips
            // this check, even when it shares a key with another track.
            if (track.active && track.kind != 1 && !middles.add(middle)) throw new IllegalStateException(name + ": curves cross");
            // Both ends of every track are counted, active or not, so each port is checked once
            // for each track that touches it.
            for (RyDirection end : new RyDirection[] {track.node1, track.node2}) {
                int n = 0;
                for (RYTrack t : end.tracks) {
                    if (t != null && t.active) n++;
                }
                if (n > 2) throw new IllegalStateException(name + ": three tracks at one port");
            }
        }
        // The same four border values are set for every layout before saving.
        world.layoutConfig.intValues.put("border_l", 37);
        world.layoutConfig.intValues.put("border_t", 29);
        world.layoutConfig.intValues.put("border_r", 37);
        world.layoutConfig.intValues.put("border_b", 31);
        // The path is relative, so the file lands under the working directory, which is the
        // project directory when Maven runs the tests. Any existing file there is overwritten.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream("src/main/res/raw/grid_" + name))) {
            world.saveLayout(out);
        }
    }
}

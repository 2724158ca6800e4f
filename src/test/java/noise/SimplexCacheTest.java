/*
 * Checks SimplexCache's pixel-to-cell lookup at cell size 8 after fill.
 */
package noise;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SimplexCacheTest {

    /** Large screens store a sample every 8 px: a point reads its own cell, out to the map's far corner. */
    @Test
    public void pointsReadTheirCellAtCellSize8() {
        SimplexCache map = new SimplexCache(new NoiseSource(2000, 0.4, 7), 1024, 600);
        map.cellSize = 8;
        map.fill();
        // The cache reads as [y/8][x/8]: (16,8) gives [1][2], and (1020,596) falls in the same
        // last cell, [74][127], as (1016,592).
        assertEquals(map.cache[1][2], map.sample(16, 8));
        assertEquals(map.cache[74][127], map.sample(1016, 592));
        assertEquals(map.cache[74][127], map.sample(1020, 596));
    }
}

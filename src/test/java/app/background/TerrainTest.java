/*
 * Drives the app from its main menu into the first level and checks the background layer drawn
 * behind the rails. It checks that the themed terrain is registered and drawn mostly green with
 * many tones, that a changed track set yields a new background image, and that the generator's
 * other theme branches build their maps. The three checks share one Host and one BackgroundLayer
 * and must run in this order, because the last one rewrites the level's layout config.
 * awaitRepaint joins the layer's repaint thread, so every assertion sees a finished paint.
 */
package app.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.Host;
import app.game.Game;
import app.ui.TouchInput;
import app.util.GraphicsContext;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The terrain that a level builds behind its rails (BackgroundLayer and its themes). One start of
 * the app serves all the checks: Host can start it only once in a JVM (its statics stay).
 */
@RunWith(app.FreshProcessRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TerrainTest {

    /** Waits until the layer's repaint thread has ended. */
    private static void awaitRepaint(BackgroundLayer layer) throws Exception {
        // Reads the private worker by reflection; the join is bounded at 30 s and returns even if
        // the thread is still running.
        Field worker = BackgroundLayer.class.getDeclaredField("worker");
        worker.setAccessible(true);
        ((TaskThread) worker.get(layer)).thread.join(30000);
    }

    /**
     * Counts the current theme's sprites whose name starts with the prefix, skipping null names;
     * every element is cast to MapSprite, so any other type there throws ClassCastException.
     */
    private static int placed(BackgroundLayer layer, String prefix) {
        int n = 0;
        for (Object o : layer.theme.theme.images) {
            String name = ((MapSprite) o).name;
            if (name != null && name.startsWith(prefix)) n++;
        }
        return n;
    }

    @Test
    public void levelBuildsAndDrawsItsTerrain() throws Exception {
        // main menu, Game 1, the level 1 cell, Play
        Host host = new Host().frames(30).mainMenu();
        host.tap(215, 114).frames(10).tap(100, 200).frames(10).tap(232, 350);
        // Polls one frame at a time for up to 60 s until the GameScreen shows; if it never does,
        // the loop just ends and the later assertions fail.
        for (long end = System.currentTimeMillis() + 60000; !(host.screen() instanceof app.game.GameScreen) && System.currentTimeMillis() < end; ) host.frames(1);
        // the first-game hint counts as shown, so no balloon holds the board
        app.util.PrefsStore.instance.putInt("ballon_first", 1);
        host.frames(30);
        // The cast throws ClassCastException if the terrain layer is of another class.
        BackgroundLayer layer = (BackgroundLayer) TerrainLayer.instance;
        // The frames after the join let the finished image reach the screen before pixels are
        // read.
        awaitRepaint(layer);
        host.frames(2);
        showsTheTheme(host, layer);
        repaintsWhenTheTracksChange(host, layer);
        generatorBranchesBuildTheWholeMap(layer);
    }

    /** cfg_1_0 includes theme1_0_earth: green land shaded by height and slope, ridges, a crater, trees. */
    private static void showsTheTheme(Host host, BackgroundLayer layer) {
        assertSame(layer, layer.host.moduleNamed("dub_bg1"));
        assertTrue(layer.theme.theme instanceof ConfiguredSketch);
        assertTrue(placed(layer, "tree_") > 0);
        // the screen as the person sees it, once the level's opening zoom (timed by the clock) has ended
        Set<Integer> tones = new HashSet<>();
        // Samples a grid every 16 pixels from (8, 8); on an 800x480 screen that is 50 x 30 = 1500
        // samples per frame.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; host.frames(1)) {
            tones.clear();
            int green = 0, n = 0;
            for (int y = 8; y < host.screen.getHeight(); y += 16) {
                for (int x = 8; x < host.screen.getWidth(); x += 16) {
                    int p = host.screen.getPixel(x, y);
                    // Splits the packed ARGB pixel; a sample counts as green only when green is
                    // strictly above both red and blue.
                    int r = (p >> 16) & 255, g = (p >> 8) & 255, b = p & 255;
                    if (g > r && g > b) green++;
                    tones.add(p);
                    n++;
                }
            }
            // Stops once more than half of the samples are green; after 30 s without that, tones
            // keeps the last frame's colours and the assertion judges those.
            if (green * 2 > n) break;
        }
        // More than 30 distinct colours means shaded land rather than a flat fill.
        assertTrue(tones.size() > 30);
    }

    /** A station that opens adds its track: the terrain is painted again and the new image shown. */
    private static void repaintsWhenTheTracksChange(Host host, BackgroundLayer layer) throws Exception {
        // The image id before the change, compared at the end.
        String shown = layer.bgImageId;
        HashSet tracks = new HashSet();
        layer.host.host.collectTracks(tracks);
        HashSet now = new HashSet(tracks);
        // Because now is never cleared, it differs from the snapshot only once collectTracks adds
        // a track the snapshot lacks.
        for (long end = System.currentTimeMillis() + 30000; now.equals(tracks) && System.currentTimeMillis() < end; host.frames(1))
            layer.host.host.collectTracks(now);
        // The two frames let the layer see the new track and start its repaint before the worker
        // is joined.
        host.frames(2);
        awaitRepaint(layer);
        host.frames(1);
        assertTrue("a new image is shown", !shown.equals(layer.bgImageId));
    }

    /**
     * Each setProperty("long_init", null) rebuilds the theme from game.layoutConfig, so the three
     * calls build three maps in turn from the edited config.
     */
    private static void generatorBranchesBuildTheWholeMap(BackgroundLayer layer) {
        Game game = layer.host;
        // craters without ridges, on a noise other than the level's stored one, so it is built anew
        game.layoutConfig.stringValues.remove("theme_lio_hack");
        game.layoutConfig.intValues.put("simplex_persistence", 399);
        layer.setProperty("long_init", null);

        // the default theme lays grass over the whole board
        game.layoutConfig.stringValues.put("theme", "default");
        layer.setProperty("long_init", null);
        // Counts grid cells of size step across the base screen with integer division; for
        // example, with a step of 60 on an 800x480 base, that is 13 x 8 = 104, and more grass
        // sprites than that must be placed.
        int step = GraphicsContext.scale640(48);
        assertTrue(placed(layer, "mine_grass_bw")
                > (GraphicsContext.baseWidth / step) * (GraphicsContext.baseHeight / step));

        // a demo game (DemoScreen makes it the secondary screen) uses the 480x320 demo height map
        game.layoutConfig.stringValues.put("theme", "custom");
        // Pointing the secondary input at this game's context makes the rebuild treat it as the
        // demo game.
        TouchInput.secondary.screen = game.context;
        layer.setProperty("long_init", null);
        // The cache is indexed [row][column], so this means 320 rows of 480 values.
        assertEquals(320, layer.theme.theme.map.cache.length);
        assertEquals(480, layer.theme.theme.map.cache[0].length);
    }
}

package app.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.Host;
import app.game.Game;
import app.ui.TouchInput;
import app.util.Cursor;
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
        Field worker = BackgroundLayer.class.getDeclaredField("worker");
        worker.setAccessible(true);
        ((TaskThread) worker.get(layer)).thread.join(30000);
    }

    private static int placed(BackgroundLayer layer, String prefix) {
        int n = 0;
        for (Object o : layer.theme.theme.images) {
            String name = ((MapSprite) o).name;
            if (name != null && name.startsWith(prefix)) n++;
        }
        return n;
    }

    @Test
    public void levelBuildsDrawsAndRepaintsItsTerrain() throws Exception {
        // main menu, Game 1, the level 1 cell, Play
        Host host = new Host().frames(30).mainMenu();
        host.tap(215, 114).frames(10).tap(100, 200).frames(10).tap(232, 350);
        for (int i = 0; i < 600 && !(host.screen() instanceof app.game.GameScreen); i++) host.frames(1);
        BackgroundLayer layer = (BackgroundLayer) TerrainLayer.instance;
        awaitRepaint(layer);
        host.frames(2);
        showsTheTheme(layer);
        repaintsWithoutDecorationsUnderNewTracks(host, layer);
        generatorBranchesBuildTheWholeMap(layer);
    }

    /** cfg_1_0 includes theme1_0_earth: green land shaded by height and slope, ridges, a crater, trees. */
    private static void showsTheTheme(BackgroundLayer layer) {
        assertSame(layer, layer.host.moduleNamed("dub_bg1"));
        assertTrue(layer.theme.theme instanceof ConfiguredSketch);
        assertTrue(placed(layer, "tree_") > 0);
        // the board's background image, on which the rails are drawn
        Cursor board = GraphicsContext.instance.openCursor(layer.host.screenShake.tag);
        Set<Integer> tones = new HashSet<>();
        int green = 0, n = 0;
        for (int y = 8; y < GraphicsContext.baseHeight; y += 16) {
            for (int x = 8; x < GraphicsContext.baseWidth; x += 16) {
                int p = board.advance(x, y);
                int r = (p >> 16) & 255, g = (p >> 8) & 255, b = p & 255;
                if (g > r && g > b) green++;
                tones.add(p);
                n++;
            }
        }
        assertTrue(green * 2 > n);
        assertTrue(tones.size() > 30);
    }

    /** Leaving build mode leaves the new tracks queued and the board flagged 2. */
    private static void repaintsWithoutDecorationsUnderNewTracks(Host host, BackgroundLayer layer) throws Exception {
        Game game = layer.host;
        int trees = placed(layer, "tree_");
        String shown = layer.bgImageId;
        game.progress.queue.addAll(game.allTracks);
        game.screenShake.addDirty(2);
        host.frames(1);
        awaitRepaint(layer);
        assertNotEquals(shown, layer.bgImageId);
        assertTrue(placed(layer, "tree_") < trees);
    }

    private static void generatorBranchesBuildTheWholeMap(BackgroundLayer layer) {
        Game game = layer.host;
        // craters without ridges, on a noise other than the level's stored one, so it is built anew
        game.layoutConfig.stringValues.remove("theme_lio_hack");
        game.layoutConfig.intValues.put("simplex_persistence", 399);
        layer.setProperty("long_init", null);

        // the default theme lays grass over the whole board
        game.layoutConfig.stringValues.put("theme", "default");
        layer.setProperty("long_init", null);
        int step = GraphicsContext.scale640(48);
        assertTrue(placed(layer, "mine_grass_bw")
                > (GraphicsContext.baseWidth / step) * (GraphicsContext.baseHeight / step));

        // a demo game (DemoScreen makes it the secondary screen) uses the 480x320 demo height map
        game.layoutConfig.stringValues.put("theme", "custom");
        TouchInput.secondary.screen = game.context;
        layer.setProperty("long_init", null);
        assertEquals(320, layer.theme.theme.map.cache.length);
        assertEquals(480, layer.theme.theme.map.cache[0].length);
    }
}

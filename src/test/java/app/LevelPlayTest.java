/*
 * Plays whole levels of modes 1, 3 and 9 through a new Host per test and checks what each end
 * leaves behind: the passed-level record in PrefsStore, the quick save, the saved board and the
 * level that comes next. startLevel0 leads from the main menu to a running level 0 and returns its
 * Game; runTo and step advance it by frames, and activeTracks reduces a board to comparable
 * indices. Game fields such as the tick count, the money and a private period are written
 * directly, so the game's own tick then decides the outcome.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.game.Game;
import app.game.GameScreen;
import app.game.RailBuilder;
import app.game.Train;
import app.game.TrainPointer;
import app.menu.AutoBuildWaitDialog;
import app.menu.ContinueOrNewScreen;
import app.menu.LevelSelectScreen;
import app.menu.LossDialog;
import app.menu.MainMenu;
import app.menu.PauseMenu;
import app.menu.WinDialog;
import app.ui.Menu;
import app.ui.BalloonLayer;
import app.util.GraphicsContext;
import app.util.PointInt;
import app.util.PrefsStore;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Modes 1, 3 and 9 played from the main menu as a person does, each to a win and to a loss, and a
 * quick save continued. Wins and losses are reached by setting the day or the money that the
 * game's own tick reads. NATIVE graphics: the menus measure text.
 */
@RunWith(FreshProcessRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelPlayTest {

    /** Android starts the app in a fresh process; Robolectric keeps its static fields between tests. */
    @Test
    public void mode1IsBuiltAndWonThenNextLevelStarts() {
        Host h = new Host().frames(5).mainMenu();
        Game g = startLevel0(h, "gm1");
        runTo(h, g, 60); // the second station opens at tick 50
        // Money is counted as usd plus pendingUsd, the same sum compared after building, so it
        // holds whichever of the two the charge lands in.
        int built = activeTracks(g).size(), money = g.usd + g.pendingUsd;

        h.tap("nr");
        assertTrue(g.currentScene instanceof RailBuilder);
        // The build hint may or may not open, so it is closed only when shown.
        if (h.screen() instanceof BalloonLayer)
            h.back(); // the build hint
        h.tap("auto");
        assertTrue(h.screen() instanceof AutoBuildWaitDialog);
        h.until(GameScreen.class);
        h.back(); // leaves build mode: the new rails join the paid build queue
        assertTrue(g.currentScene == g.trainScene);
        // The paid queue is reached through the game's host cast to RailGameScreen; its size right
        // after leaving build mode is the number of rails laid.
        java.util.Vector queue = ((app.rail.RailGameScreen) g.host).buildScene.playerQueue.queue;
        int laid = queue.size();
        assertTrue("auto-build laid " + laid, laid >= 2);
        // Up to 300 frames for the queue to empty; each rail leaving it becomes an active track.
        for (int i = 0; i < 300 && !queue.isEmpty(); i++)
            step(h);
        assertEquals(built + laid, activeTracks(g).size());
        // Each laid rail costs usd_rail from the game config: 3 rails at a price of 10 would take
        // 30.
        assertEquals(money - laid * g.gameConfig.getInt("usd_rail"), g.usd + g.pendingUsd);

        g.elapsedTicks = g.totalGameTicks(); // the last day has passed
        WinDialog win = h.until(WinDialog.class);
        // The passed record is {100, money above 100}: with 340 dollars left it reads {100, 240}.
        assertArrayEquals(new int[] {100, g.usd - 100}, PrefsStore.instance.getIntArray("passed_1_level_0"));
        int total = g.usd;
        // The dialog may not offer sending, so nosend is tapped only when visible.
        if (win.findWidget("nosend").visible)
            h.tap("nosend");
        h.tap("next");
        Game next = Host.game(h.until(GameScreen.class));
        assertEquals(1, next.level);
        assertEquals(total, next.usd); // the money is carried over
    }

    @Test
    public void mode1IsLostAndBackToLevelSelect() {
        Host h = new Host().frames(5).mainMenu();
        Game g = startLevel0(h, "gm1");
        step(h);
        // With no money the game's next tick ends the level as a loss.
        g.usd = 0;
        h.until(LossDialog.class);
        // A loss leaves the passed record with no entries.
        assertEquals(0, PrefsStore.instance.getIntArray("passed_1_level_0").length);
        h.tap("quit");
        LevelSelectScreen levels = h.until(LevelSelectScreen.class);
        assertEquals(0, levels.levelList.size()); // nothing passed, so only level 0 is open
        assertTrue(!levels.findWidget("continue").clickable); // and there is nothing to continue
    }

    @Test
    public void quickSaveIsContinuedFromLevelSelectAndContinueOrNew() {
        Host h = new Host().frames(5).mainMenu();
        Game g = startLevel0(h, "gm1");
        runTo(h, g, 80);
        // Two rounds of quitting from the pause menu and continuing: first by level select's
        // continue button, then through level 0's cell and the continue-or-new screen. g becomes
        // the restored game, so round two checks a game that was itself restored.
        for (int round = 0; round < 2; round++) {
            h.back();
            assertTrue(h.screen() instanceof PauseMenu);
            assertNotNull(GraphicsContext.instance.readFile("qsave_1"));
            long ticks = g.elapsedTicks;
            int usd = g.usd;
            // Snapshot of time, money, active tracks and each slot's block index, compared with
            // the restored game below.
            List<Integer> tracks = activeTracks(g), stations = new ArrayList<>();
            for (TrainPointer s : g.slots)
                stations.add(s.block.index);
            h.tap("quit");
            LevelSelectScreen levels = h.until(LevelSelectScreen.class);
            if (round == 0) {
                h.tap("continue");
            } else {
                levels.onLevelClicked(0); // the saved level's cell offers continue or new
                h.until(ContinueOrNewScreen.class);
                h.tap("btn_continue");
            }
            Game back = Host.game(h.until(GameScreen.class));
            assertNotSame(g, back);
            assertEquals(0, back.level);
            assertEquals(ticks, back.elapsedTicks);
            assertEquals(usd, back.usd);
            assertEquals(tracks, activeTracks(back));
            // Six station slots, in the same order and on the same blocks.
            for (int i = 0; i < 6; i++)
                assertEquals((int) stations.get(i), back.slots[i].block.index);
            step(h);
            assertEquals(ticks + 1, back.elapsedTicks); // and time runs on
            g = back;
        }
    }

    @Test
    public void mode3IsWonAndItsBoardCarriesOverToTheNextLevel() {
        Host h = new Host().frames(5).mainMenu();
        Game g = startLevel0(h, "gm3");
        assertTrue(g.host instanceof game.train.PriroRio);
        runTo(h, g, 120); // the second station is open and joined to its first rail
        List<Integer> tracks = activeTracks(g), stations = new ArrayList<>();
        for (TrainPointer s : g.slots)
            stations.add(s.block.index);
        g.elapsedTicks = g.totalGameTicks();
        WinDialog win = h.until(WinDialog.class);
        // Winning stored this level's board under grid3_0, which level 1 is expected to start
        // from.
        assertNotNull(GraphicsContext.instance.readFile("grid3_0"));
        if (win.findWidget("nosend").visible)
            h.tap("nosend");
        h.tap("quit");
        LevelSelectScreen levels = h.until(LevelSelectScreen.class);
        assertEquals(1, levels.levelList.size()); // level 0 passed: level 1 is open
        // Cell 1 is chosen by calling the screen directly, not by a touch.
        levels.onLevelClicked(1);
        Game next = Host.game(h.until(GameScreen.class));
        assertEquals(1, next.level);
        assertEquals(tracks, activeTracks(next)); // level 1 goes on with level 0's board
        for (int i = 0; i < 6; i++)
            assertEquals((int) stations.get(i), next.slots[i].block.index);
    }

    @Test
    public void mode3SendsATntTrainAndIsLostThenReplayed() throws Exception {
        Host h = new Host().frames(5).mainMenu();
        Game g = startLevel0(h, "gm3");
        TrainPointer armed = null;
        // Up to 400 frames, closing any balloon, until a station slot has a target other than -1;
        // the last such slot found is tapped.
        for (int i = 0; i < 400 && armed == null; i++) {
            step(h);
            if (h.screen() instanceof BalloonLayer)
                h.back();
            for (TrainPointer s : g.slots)
                if (s.target != -1)
                    armed = s;
        }
        assertNotNull("a station is armed", armed);
        // tntPeriod is private to the mode's host class, so it is set by reflection on g.host.
        Field period = game.train.PriroRio.class.getDeclaredField("tntPeriod");
        period.setAccessible(true);
        period.setInt(g.host, 1); // the next train is a TNT train
        PointInt at = new PointInt();
        // The station's screen point; a tap there sends a train from it.
        armed.computeOffset(at);
        h.tap(at.x, at.y);
        assertEquals(1, g.trains.size());
        Train tnt = g.trains.get(0);
        // Flag bit 0 is set and the train has three cars; cars 1 and 2 (copyOfRange excludes index
        // 3) are both of kind 14.
        assertEquals(1, tnt.flags & 1);
        assertEquals(3, tnt.carCount);
        assertArrayEquals(new int[] {14, 14}, java.util.Arrays.copyOfRange(tnt.carKinds, 1, 3));

        g.usd = 0;
        h.until(LossDialog.class);
        h.tap("replay");
        Game again = Host.game(h.until(GameScreen.class));
        assertNotSame(g, again);
        assertEquals(0, again.level);
        // A replay is a new Game for level 0 with its money back at 100.
        assertEquals(100, again.usd);
    }

    @Test
    public void mode9RunsOnItsBoardAndIsWonBackToMainMenu() {
        Host h = new Host().frames(5).mainMenu();
        // Mode 9 has no level select: its button starts a game at once.
        h.tap("gm9");
        Game g = Host.game(h.until(GameScreen.class));
        assertTrue(g.host instanceof app.prirorio.PriroRio);
        assertEquals(11, g.grid.width); // grid_chi_3
        for (int i = 0; i < 100 && g.trains.isEmpty(); i++)
            step(h);
        assertTrue("a train runs", !g.trains.isEmpty());
        g.elapsedTicks = g.totalGameTicks();
        WinDialog win = h.until(WinDialog.class);
        if (win.findWidget("nosend").visible)
            h.tap("nosend");
        assertTrue(!win.findWidget("next").visible); // the show has no next level
        h.tap("quit");
        h.until(MainMenu.class);
    }

    @Test
    public void mode9IsLostBackToMainMenu() {
        Host h = new Host().frames(5).mainMenu();
        h.tap("gm9");
        Game g = Host.game(h.until(GameScreen.class));
        step(h);
        g.usd = 0;
        h.until(LossDialog.class);
        h.tap("quit");
        h.until(MainMenu.class);
    }

    /** From the main menu: the mode's button, level 0's cell, then play. */
    private static Game startLevel0(Host h, String mode) {
        h.tap(mode);
        h.until(LevelSelectScreen.class).onLevelClicked(0);
        h.tap("play");
        Game g = Host.game(h.until(GameScreen.class));
        assertEquals(0, g.level);
        // No quick save exists for the mode yet; for mode 1 the key is qsave_1.
        assertNull(GraphicsContext.instance.readFile("qsave_" + g.host.getModeName()));
        return g;
    }

    private static void step(Host h) {
        h.frames(1);
    }

    /** Runs the game to the tick given, closing the tutorial balloons of level 0 on the way. */
    private static void runTo(Host h, Game g, long tick) {
        // Goes on while the tick is not reached or a balloon is still open, so none is left over
        // the game on return; after 600 iterations the assert fails.
        for (int i = 0; i < 600 && (g.elapsedTicks < tick || h.screen() instanceof BalloonLayer); i++) {
            if (h.screen() instanceof BalloonLayer)
                h.back();
            step(h);
        }
        assertTrue(g.elapsedTicks >= tick);
    }


    private static List<Integer> activeTracks(Game g) {
        // Indices into allTracks rather than objects, so the boards of two Game objects compare by
        // position.
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < g.allTracks.size(); i++)
            if (g.allTracks.get(i).active)
                list.add(i);
        return list;
    }
}

/*
 * Drives mode 2 through Host under FreshProcessRunner. One test goes through the menus into level
 * 1, turns a switch by tapping its signal point, ends the days and follows the win dialog back to
 * the now-open level 2. The other test launches level 3 directly and drains the money to force a
 * loss. Both tests check the PrefsStore record of passed levels, and every wait is capped at ten
 * seconds of wall-clock time.
 */
package app.level2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.FreshProcessRunner;
import app.Host;
import app.game.Game;
import app.game.GameScreen;
import app.game.ModeRegistry;
import app.menu.LossDialog;
import app.menu.WinDialog;
import app.track.RYTrack;
import app.track.RyDirection;
import app.ui.TouchInput;
import app.ui.Widget;
import app.util.PointInt;
import app.util.PrefsStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Mode 2 ("Game 2"): its levels load from their configs and grids and play to a win and a loss. */
@RunWith(FreshProcessRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Mode2Test {

    /** Runs frames until the level's own screen is up, past the wait screen and welcome zoom. */
    private static Game play(Host host) throws Exception {
        // The zoom and the win dialog's buttons wait on the clock, not on frames.
        long end = System.currentTimeMillis() + 10000;
        // If ten seconds pass without a GameScreen, the loop ends anyway and the cast below throws
        // ClassCastException, which fails the test.
        while (!(host.screen() instanceof GameScreen) && System.currentTimeMillis() < end) {
            host.frames(1);
        }
        return Host.game((GameScreen) host.screen());
    }

    private static void tap(Host host, Widget w) {
        // Taps the centre of the widget's box, so the tap works wherever the layout put it.
        host.tap(w.box.x + w.box.width / 2, w.box.y + w.box.height / 2);
    }

    /**
     * Level 1, a "22" level, from the menus: a tap turns the switch where the aliens join the loop,
     * the days run out with money left, the level is won and the next one opens.
     */
    @Test
    public void levelIsWonAndOpensTheNext() throws Exception {
        Host host = new Host().frames(30).mainMenu();
        host.tap(580, 114).frames(10);   // Game 2: the India level select
        host.tap(100, 200).frames(10);   // level 1
        host.tap(232, 350).frames(2);    // play
        Game game = play(host);
        assertEquals(0, game.level);

        // The switch where the aliens' line joins the loop is set for the loop; a tap turns it.
        RyDirection join = game.grid.cells[2][3].directions[2];
        RYTrack before = join.selectedTrack;
        PointInt at = new PointInt();
        int len = Game.trackWidth(join.selectedTrack);
        // The tap point sits a tenth of the track's width in from the join: for len 100 that is 10
        // from node1 when the join is node1, else 90.
        game.boardView.computeSignalPoint(join.selectedTrack, join.selectedTrack.node1 == join ? len / 10 : len - len / 10, at);
        host.tap(at.x, at.y);
        assertNotEquals(before, join.selectedTrack);

        // Setting the elapsed ticks to the total ends the days at once, and the loop then allows
        // up to 100 frames for the win dialog to appear.
        game.elapsedTicks = game.totalGameTicks();
        for (int i = 0; i < 100 && !(host.screen() instanceof WinDialog); i++) {
            host.frames(1);
        }
        assertTrue(host.screen() instanceof WinDialog);
        // Winning stores a two-entry array for level 0, while the lost level's array checked below
        // stays empty.
        assertEquals(2, PrefsStore.instance.getIntArray("passed_2_level_0").length);

        // "Don't send", then quit: back at the level select, level 2 is now open.
        WinDialog win = (WinDialog) host.screen();
        long end = System.currentTimeMillis() + 10000;
        // The quit button only becomes clickable after some wall-clock time, so the test waits on
        // it with a ten-second cap before tapping.
        while (!win.quitButton.clickable && System.currentTimeMillis() < end) {
            host.frames(1);
        }
        tap(host, win.findWidget("nosend"));
        tap(host, win.quitButton);
        host.frames(10);
        host.tap(300, 200).frames(2);    // level 2
        assertEquals(1, play(host).level);
    }

    /**
     * Level 3, a crazy-train ("21") level, started as the level select starts it: its stations
     * send out trains, the money runs out and the level is lost.
     */
    @Test
    public void crazyLevelIsLost() throws Exception {
        Host host = new Host().frames(30).mainMenu();
        // Level indexes start at 0, so 2 is level 3, launched here directly without going through
        // the menus.
        ModeRegistry.launch("2", TouchInput.primary, 2);
        Game game = play(host);
        assertTrue(game.host instanceof CrazyLevel);
        host.frames(20);
        assertTrue(game.trains.size() > 0);

        // A charge takes the last dollar: the level is lost and not marked passed.
        game.usd = 1;
        game.pendingUsd = -1;
        // Three frames are given for the charge to take effect and for the loss dialog to come up.
        host.frames(3);
        assertTrue(host.screen() instanceof LossDialog);
        assertEquals(0, PrefsStore.instance.getIntArray("passed_2_level_2").length);
    }
}

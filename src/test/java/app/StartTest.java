/*
 * Walks the first screens from a fresh Host. demo runs frames until the attract demo's game
 * exists, mainMenu leaves the demo with Back, and the tests tap named widgets to check each change
 * of screen. Other tests check that a second MainActivity finishes the first one, and that only
 * destroying the last activity kills the process. The last test checks that CanvasRenderer drops a
 * clip after its drawing target has been switched.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Process;
import app.menu.DemoScreen;
import app.menu.ExitDialog;
import app.menu.MainMenu;
import app.ui.Menu;
import app.ui.TouchInput;
import app.ui.Widget;
import app.util.GraphicsContext;
import app.util.RectInt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProcess;

/** The first screens: the attract demo, its Done / Next overlay, the main menu and the exit dialog. */
@RunWith(FreshProcessRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /** Frames until the attract demo shows its game (after the wait screen). */
    private static Host demo() {
        Host host = new Host();
        // The demo's level is made on the wait screen's thread, which takes its own time.
        for (long end = System.currentTimeMillis() + 60000; !(host.screen() instanceof DemoScreen && TouchInput.secondary.input != null) && System.currentTimeMillis() < end; ) {
            host.frames(1);
        }
        assertTrue("the attract demo shows", host.screen() instanceof DemoScreen);
        return host;
    }

    /** Back ends the attract demo once its game shows; then the main menu is up. */
    private static Host mainMenu() {
        Host host = demo();
        host.back();
        host.frames(2);
        assertTrue(host.screen() instanceof MainMenu);
        return host;
    }

    /**
     * Scales the widget's centre from base coordinates to screen pixels. On a screen twice as wide
     * as baseWidth, a centre at x 100 is tapped at x 200. This helper neither waits for the widget
     * nor runs frames, and a missing widget throws at the visible check.
     */
    private static void tap(Host host, String widget) {
        Widget w = host.screen().findWidget(widget);
        assertTrue(widget + " shows", w.visible);
        host.tap((w.box.x + w.box.width / 2) * GraphicsContext.screenWidth / GraphicsContext.baseWidth,
                (w.box.y + w.box.height / 2) * GraphicsContext.screenHeight / GraphicsContext.baseHeight);
    }

    @Test
    public void attractDemoPlaysItsRecording() {
        Host host = demo();
        // The recorded taps open the game's build scene, whose rail buttons then show.
        Menu game = TouchInput.secondary.screen;
        for (int i = 0; i < 300 && !game.findWidget("auto").visible; i++) {
            host.frames(1);
        }
        assertTrue("the recording lays rails", game.findWidget("auto").visible);
        assertTrue(host.screen() instanceof DemoScreen);
    }

    @Test
    public void tapShowsDoneAndNext() {
        Host host = demo();
        // A tap near the middle of the 800x480 screen brings up the overlay.
        host.tap(400, 200);
        assertTrue(host.screen().findWidget("next").visible && host.screen().findWidget("done").visible);
    }

    @Test
    public void nextPlaysTheNextDemo() {
        Host host = demo();
        Menu first = host.screen();
        Menu firstGame = TouchInput.secondary.screen;
        host.tap(400, 200);
        tap(host, "next");
        // Waits for a different DemoScreen whose game input is ready, up to 60 s.
        for (long end = System.currentTimeMillis() + 60000; (host.screen() == first || !(host.screen() instanceof DemoScreen)
                || TouchInput.secondary.input == null) && System.currentTimeMillis() < end; ) {
            host.frames(1);
        }
        assertTrue("a new demo plays", host.screen() instanceof DemoScreen && TouchInput.secondary.input != null);
        assertNotSame(first, host.screen());
        // The demo's game menu is a new one as well, not only the DemoScreen.
        assertNotSame(firstGame, TouchInput.secondary.screen);
    }

    @Test
    public void doneOpensTheMainMenu() {
        Host host = demo();
        host.tap(400, 200);
        tap(host, "done");
        host.frames(2);
        assertTrue(host.screen() instanceof MainMenu);
    }

    @Test
    public void backOnTheMainMenuAsksAndCancelReturns() {
        Host host = mainMenu();
        // Back on the main menu opens the exit dialog instead of leaving.
        host.back();
        assertTrue(host.screen() instanceof ExitDialog);
        tap(host, "cancel");
        assertTrue(host.screen() instanceof MainMenu);
    }

    @Test
    public void exitFinishesTheActivity() {
        Host host = mainMenu();
        host.back();
        tap(host, "exit");
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void aSecondActivityReplacesTheFirstWhichEndsAloneAndTheSecondEndsTheProcess() {
        Host host = new Host();
        // Setting up a second activity finishes the first.
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(host.activity.isFinishing());
        // Destroying the finishing first activity leaves the process alive. Destroying the second
        // one kills it.
        host.controller.pause().stop().destroy();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        second.pause().stop().destroy();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aClipIsUndoneAfterTheDrawingTargetWasSwitched() {
        CanvasRenderer r = CanvasRenderer.instance;
        Bitmap base = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        r.canvas = new Canvas(base);
        r.resetPaint();
        // The clip is set on the base canvas, the target switches to the offscreen bitmap, the
        // clip is cleared there, and the target switches back. The red fill reaching pixel 15,15,
        // outside the old 5x5 clip, shows the base canvas's clip was also undone.
        r.ensureBitmap("off", 10, 10);
        r.setClip(new RectInt(0, 0, 5, 5));
        r.setTarget("off");
        r.setClip(null);
        r.setTarget(null);
        r.fillRect(0, 0, 20, 20, Color.RED);
        assertEquals(Color.RED, base.getPixel(15, 15));
    }
}

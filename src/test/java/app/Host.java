/*
 * Drives MainActivity under Robolectric as the Android host would, so callers work the app by
 * frames and touches. The constructor must run first: it sets up the activity and sizes the bitmap
 * that every frame draws into. frames advances the main looper by one frame delay and redraws, and
 * each touch helper dispatches one event and then runs a frame. screen() reads the menu that the
 * primary touch input shows. until and tap(id) poll it frame by frame against wall-clock deadlines
 * and fail by assertion; mainMenu just stops trying.
 */
package app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import app.game.Game;
import app.game.GameScreen;
import app.ui.Menu;
import app.ui.Widget;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part, as Android does it: creates MainActivity, gives it window focus, lets the game's
 * own frame loop run and draws the view into a bitmap. Used by the start runner and the tests.
 */
public final class Host {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final Bitmap screen;

    public Host() {
        // Robolectric's media player plays only data sources that the host knows. Long media:
        // Robolectric doubles a looping player's events on every loop.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.onWindowFocusChanged(true);
        screen = Bitmap.createBitmap(Globals.view.getWidth(), Globals.view.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /** Runs n frames: the frame message of the game's handler, then the draw that it asks for. */
    public Host frames(int n) {
        for (int i = 0; i < n; i++) {
            // At least 3 ms, so a frame delay of 0 still moves the looper clock and the posted
            // frame message runs: delay 16 idles 16 ms, delay 0 idles 3 ms.
            ShadowLooper.idleMainLooper(Math.max(3, app.util.GraphicsContext.frameDelay), TimeUnit.MILLISECONDS);
            Globals.view.draw(new Canvas(screen));
        }
        return this;
    }

    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // The event is recycled once dispatched, and one frame follows so the game handles it
        // before the next touch.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        Globals.view.dispatchTouchEvent(e);
        e.recycle();
        frames(1);
    }

    public Host tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        return this;
    }

    public Host drag(int x1, int y1, int x2, int y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 8; i++) {
            // Eight moves by integer maths: from x 600 to 200, move 1 lands on 600 + (-400)*1/8 =
            // 550 and move 8 on 200 exactly.
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 8, y1 + (y2 - y1) * i / 8);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        return this;
    }

    /** The screen that the person sees and touches. */
    public app.ui.Menu screen() {
        return app.ui.TouchInput.primary.screen;
    }

    /** From the start: Back ends the attract demo, if one plays, and shows the main menu. */
    public Host mainMenu() {
        // Bounded by 60 s of wall time and never asserts; a demo gets Back, any other screen one
        // more frame.
        for (long end = System.currentTimeMillis() + 60000; !(screen() instanceof app.menu.MainMenu) && System.currentTimeMillis() < end; ) {
            if (screen() instanceof app.menu.DemoScreen) back(); else frames(1);
        }
        return frames(2);
    }

    /** Runs frames until the screen shown is a c, for at most 10 s (the welcome zoom takes 1.7 s). */
    public <T extends Menu> T until(Class<T> c) {
        long end = System.currentTimeMillis() + 10000;
        while (!c.isInstance(screen()) && System.currentTimeMillis() < end)
            frames(1);
        org.junit.Assert.assertTrue("expected " + c.getSimpleName() + ", shown: " + screen(), c.isInstance(screen()));
        return c.cast(screen());
    }

    /** Taps the middle of button id once it is shown and clickable (dialog buttons wait a second). */
    public Host tap(String id) {
        Widget w = null;
        long end = System.currentTimeMillis() + 5000;
        // Looked up again each frame, since the screen can change while waiting; stops once
        // visible and clickable, or after 5 s.
        while (((w = screen().findWidget(id)) == null || !w.visible || !w.clickable) && System.currentTimeMillis() < end)
            frames(1);
        org.junit.Assert.assertTrue("no button " + id + " on " + screen(), w != null && w.visible && w.clickable);
        // Box x 100 and width 51 give a tap at x 125.
        return tap(w.box.x + w.box.width / 2, w.box.y + w.box.height / 2);
    }

    /** The game that a game screen shows. */
    public static Game game(GameScreen screen) {
        try {
            // Any reflection failure becomes an AssertionError, so the caller fails instead of
            // getting null.
            Field f = GameScreen.class.getDeclaredField("game");
            f.setAccessible(true);
            return (Game) f.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public Host back() {
        activity.onBackPressed();
        return frames(1);
    }

    public void save(String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality of 100 does not change what is written.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

/*
 * Works each menu screen from a freshly started host: start reaches the main menu, levelSelect
 * opens mode 1's level select, playLevel1 runs level 1 of mode 1 and returns its Game, and pause,
 * until and untilClickable wait on what is shown. Passed levels are written straight into
 * PrefsStore before the screens read them, so a test picks which cells are open. Taps go through
 * touch events at widget boxes, and checks read widget fields, preferences, saved files and the
 * pixels of the host's bitmap. Balloon pointers are found by reading their Anchor fields by
 * reflection.
 */
package app;

import static org.junit.Assert.*;

import android.graphics.Color;
import app.game.BoardView;
import app.game.CrashEvent;
import app.game.GameScreen;
import app.game.RailBuilder;
import app.game.RailRouter;
import app.level.LevelRenderer;
import app.menu.*;
import app.ui.Anchor;
import app.ui.Menu;
import app.ui.Widget;
import app.util.GraphicsContext;
import app.util.RectInt;
import app.util.ConfigFile;
import app.util.PrefsStore;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The menu screens, opened the way the program opens them and worked like a person would. */
@RunWith(FreshProcessRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {
    /**
     * Set by start, which every test reaches first, directly or through levelSelect.
     */
    private Host host;

    private void start() {
        // Thirty frames first; mainMenu then ends any attract demo on the way to the main menu.
        host = new Host().frames(30).mainMenu();
        assertTrue(host.screen() instanceof MainMenu);
    }

    private void tap(String widget) {
        // Unlike Host.tap(String) this does not wait: the widget must be shown with a non-empty
        // box now, and two frames follow the tap.
        Widget w = host.screen().findWidget(widget);
        assertTrue(widget + " shown", w.visible && w.box.width > 0 && w.box.height > 0);
        host.tap(w.box.x + w.box.width / 2, w.box.y + w.box.height / 2).frames(2);
    }

    private <T extends Menu> T until(Class<T> type) {
        // Same wait as Host.until, but with 60 s of wall time instead of 10.
        for (long end = System.currentTimeMillis() + 60000; !type.isInstance(host.screen()) && System.currentTimeMillis() < end; ) {
            host.frames(1);
        }
        assertTrue(type.getSimpleName() + " expected, shown: " + host.screen(), type.isInstance(host.screen()));
        return type.cast(host.screen());
    }

    /** Drags the level list back to its start and, once it stands still, taps cell n. */
    private void tapLevel(LevelSelectScreen select, int n) {
        Widget list = select.selector;
        int w = LevelSelectScreen.getPanelWidth();
        int y = list.box.y + list.box.height / 2;
        // While the offset is not 0, up to five drags from the list's left edge to its right, each
        // pulling it back toward its start; after each, up to 100 frames until it stops moving and
        // any negative offset has sprung back.
        for (int drags = 0; drags < 5 && select.selector.scrollOffset != 0; drags++) {
            host.drag(list.box.x + 10, y, list.box.x + list.box.width - 10, y);
            for (int i = 0; i < 100 && (select.selector.velocity != 0 || select.selector.scrollOffset < 0); i++) {
                host.frames(1);
            }
        }
        // The middle of cell n after the scroll: box x 0, offset 0 and panel width 200 put cell 2
        // at x 500.
        host.tap(list.box.x - select.selector.scrollOffset + n * w + w / 2, y);
    }

    /** The running game, as the pause menu that Back opens shows it. */
    private app.game.Game pause() {
        until(GameScreen.class);
        // Back from the game opens the pause menu, whose session field is the running game.
        host.back();
        return until(PauseMenu.class).session;
    }

    /** Waits, as a person does, until the dialog's buttons take taps (they wait a second after opening). */
    private void untilClickable(String widget) throws InterruptedException {
        // The delay is wall time, so each frame follows a 50 ms sleep; 100 tries give about 5 s.
        for (int i = 0; i < 100 && !host.screen().findWidget(widget).clickable; i++) {
            Thread.sleep(50);
            host.frames(1);
        }
        assertTrue(widget + " clickable", host.screen().findWidget(widget).clickable);
    }

    /** Taps the widget at the left (fraction 0) to right (fraction 1) of its box, half way down. */
    private void tapAt(String widget, double fraction) {
        Widget w = host.screen().findWidget(widget);
        // Width minus 1 keeps fraction 1 inside the box: x 100 and width 300 give x 399, fraction
        // 0 gives x 100.
        host.tap(w.box.x + (int) ((w.box.width - 1) * fraction), w.box.y + w.box.height / 2).frames(2);
    }

    /** Level 1 of mode 1 started from level select, with the game it runs. */
    private app.game.Game playLevel1() {
        // Level 0 marked passed opens cell 1; the pair has the same two-value shape a win writes.
        PrefsStore.instance.putIntArray("passed_1_level_0", new int[] {100, 50});
        tapLevel(levelSelect(), 1);
        // The new game is paused, showing it runs, then continued back to the game screen.
        app.game.Game game = pause();
        tap("continue");
        until(GameScreen.class);
        return game;
    }

    private LevelRenderer levelSelect() {
        start();
        tap("gm1");
        // Mode 1's level select is a LevelRenderer.
        return until(LevelRenderer.class);
    }

    @Test
    public void levelSelectShowsPassedLevelsScrollsAndStartsALevel() {
        PrefsStore.instance.putIntArray("passed_1_level_0", new int[] {100, 50});
        PrefsStore.instance.putIntArray("passed_1_level_1", new int[] {150, 20});
        LevelRenderer select = levelSelect();
        // Two passed levels list two entries; with nothing saved the continue button takes no taps
        // and shows the conti_nue text.
        assertEquals(2, select.levelList.size());
        assertFalse(select.findWidget("continue").clickable);
        assertEquals(GraphicsContext.instance.readText("conti_nue"), select.findWidget("continue").text);
        int offset = select.selector.scrollOffset;
        // A right-to-left drag must move the list from where it stood.
        host.drag(600, 200, 200, 200).frames(5);
        assertNotEquals(offset, select.selector.scrollOffset);
        tapLevel(select, 3);
        // With levels 0 and 1 passed, cell 2 is open and cell 3 is not, so tapping 3 leaves the
        // same screen.
        assertSame("a level past the next one is locked", select, host.screen());
        tapLevel(select, 2);
        // An open cell starts through a wait screen whose text begins with the wait string.
        assertTrue(host.screen() instanceof WaitScreen);
        assertTrue(host.screen().findWidget("wait").text.startsWith(GraphicsContext.instance.readText("wait")));
        assertEquals(2, pause().level);
    }

    /** A list narrower than its box stands at the left edge; a panel closes to its screen; a form row takes its default and keeps its place. */
    @Test
    public void shortListsStandLeftPanelsCloseAndFormRowsKeepTheirPlace() {
        start();
        // A bare menu on the primary touch input with one 800 px list holding a single 200 px
        // item.
        Menu menu = new Menu(app.ui.TouchInput.primary);
        app.ui.ScrollMenu list = new app.ui.ScrollMenu("list", menu);
        list.box = new RectInt(0, 0, 800, 100);
        list.items.add(new app.ui.ListItem() {
            public void paint(int x, int y, int w, int h, int index) {}
            public int getWidth() { return 200; }
            public void onSelect(int index) {}
        });
        menu.widgets.add(list);
        menu.show();
        host.frames(5);
        // The item is narrower than the box, so after five frames the list stays at offset 0.
        assertEquals(0, list.scrollOffset);
        // An anonymous balloon layer opened over the menu; Back must return to that menu.
        new app.ui.BalloonLayer(menu) {}.show();
        host.back();
        assertSame("the panel closes to its screen", menu, host.screen());

        app.ui.Form form = new app.ui.Form(app.ui.TouchInput.primary);
        // A hidden row 100 px high first, then a theme row backed by PrefsStore with three options
        // over 0 to 2.
        app.ui.Slider hidden = form.addSeekBar("hidden", "Hidden", null, null);
        hidden.visible = false;
        hidden.box.height = 100;
        app.ui.Slider theme = form.addSeekBar("theme", "Theme", null, PrefsStore.instance);
        theme.maxValue = 2;
        theme.options = new String[] {"None", "One", "Two"};
        form.load();
        assertEquals("nothing stored: the end of the range", 2, theme.value);
        form.show();
        // The theme row is at y 0, so the hidden row above takes no space, and a downward drag of
        // 180 px does not move it.
        host.frames(1).drag(400, 20, 400, 200);
        assertEquals("the shown row keeps its place", 0, theme.box.y);
    }

    /** Prefs read afresh give a stored array and a string's default; text opening with a size tag is drawn as measured. */
    @Test
    public void freshPrefsAndTextOpeningWithASizeTag() {
        start();
        PrefsStore.instance.putIntArray("row", new int[] {3, -1});
        // A new PrefsStore reads what the shared instance stored: {3, -1} comes back, and a key
        // never set gives the default passed in.
        PrefsStore fresh = new PrefsStore();
        assertArrayEquals(new int[] {3, -1}, fresh.getIntArray("row"));
        assertEquals("none", fresh.getString("unset", "none"));

        app.util.TextLayout text = new app.util.TextLayout();
        text.setText("<font:+9>WWWW", 20);
        // Measuring at 800 px sets maxWidth, which bounds how far right the drawn text may reach.
        text.measureHeight(800);
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(800, 100, android.graphics.Bitmap.Config.ARGB_8888);
        // The renderer's canvas is swapped for one over a spare bitmap and put back after, so the
        // text lands only there and the game's own canvas is kept.
        CanvasRenderer r = (CanvasRenderer) GraphicsContext.instance;
        android.graphics.Canvas shown = r.canvas;
        r.canvas = new android.graphics.Canvas(b);
        text.draw(0, 0, 800, 0xff000000);
        r.canvas = shown;
        int right = 0;
        // Finds the rightmost column holding any non-transparent pixel.
        for (int x = 0; x < 800; x++)
            for (int y = 0; y < 100; y++)
                if (Color.alpha(b.getPixel(x, y)) != 0) right = x;
        assertTrue("drawn to " + right + " of " + text.maxWidth, right > 0 && right <= text.maxWidth);
    }

    @Test
    public void levelSelectsOfModes2And3OpenScrollAndLeadToFirstStart() {
        start();
        String[] buttons = {"gm2", "gm3"};
        // Parallel arrays: gm2 leads to IndiaLevel, gm3 to LevelButtonRenderer.
        Class<?>[] screens = {app.level2.IndiaLevel.class, game.train.LevelButtonRenderer.class};
        for (int m = 0; m < 2; m++) {
            // Level 0 passed for mode m + 2: for m = 0 the key is passed_2_level_0.
            PrefsStore.instance.putIntArray("passed_" + (m + 2) + "_level_0", new int[] {100, 50});
            tap(buttons[m]);
            // asSubclass turns the stored Class<?> into a menu class that until accepts.
            LevelSelectScreen select = (LevelSelectScreen) until(screens[m].asSubclass(Menu.class));
            assertEquals(1, select.levelList.size());
            assertFalse(select.findWidget("continue").clickable);
            if (m == 1) { // mode 3's cells show each level's colour from its config, cfg_3_<n>
                ConfigFile level0 = new ConfigFile();
                // Level 0's config is loaded on its own, and its draft_bg_color must be the pixel
                // in the middle of the first cell, shifted left by the scroll.
                ConfigFile.load("cfg_3_0", null, level0);
                host.frames(2);
                RectInt cells = select.selector.box;
                assertEquals(level0.getInt("draft_bg_color"), host.screen.getPixel(cells.x - select.selector.scrollOffset
                        + LevelSelectScreen.getPanelWidth() / 2, cells.y + cells.height / 2));
            }
            int offset = select.selector.scrollOffset;
            host.drag(600, 200, 200, 200);
            assertNotEquals(offset, select.selector.scrollOffset);
            tapLevel(select, 0);
            // The first-start screen holds its mode as a string, "2" or "3".
            assertEquals(String.valueOf(m + 2), until(FirstStartScreen.class).mode);
            // Two Backs: to the level select, then to the main menu, where the next mode's button
            // is tapped.
            host.back();
            until(screens[m].asSubclass(Menu.class));
            host.back();
            until(MainMenu.class);
        }
    }

    @Test
    public void levelZeroOpensFirstStartWithPlayDemoAndBack() {
        LevelRenderer select = levelSelect();
        tapLevel(select, 0);
        FirstStartScreen first = until(FirstStartScreen.class);
        tap("demo");
        // The demo is ended with Back whenever shown, until a first-start screen returns; it must
        // be a new instance.
        for (long end = System.currentTimeMillis() + 60000; !(host.screen() instanceof FirstStartScreen) && System.currentTimeMillis() < end; ) {
            if (host.screen() instanceof DemoScreen) host.back(); else host.frames(1);
        }
        assertNotSame("the demo ran and reopened the screen", first, until(FirstStartScreen.class));
        // Back reaches the level select, whose cell 0 opens first-start again, and play then
        // starts level 0.
        host.back();
        tapLevel(until(LevelRenderer.class), 0);
        until(FirstStartScreen.class);
        tap("play");
        assertEquals(0, pause().level);
    }

    @Test
    public void savedLevelContinuesOrStartsAfresh() {
        PrefsStore.instance.putIntArray("passed_1_level_0", new int[] {100, 50});
        // Level 1 is played for 20 frames, then paused, which saves it, and quit.
        tapLevel(levelSelect(), 1);
        until(GameScreen.class);
        host.frames(20);
        long played = pause().elapsedTicks;
        tap("quit");
        LevelRenderer select = until(LevelRenderer.class);
        assertTrue(select.findWidget("continue").clickable);
        // The continue label ends with the saved level's name in guillemets.
        assertTrue(select.findWidget("continue").text.endsWith("\u00ab" + GraphicsContext.instance.readText("game_1_level_1") + "\u00bb"));
        tap("continue");
        // Continuing keeps the saved time, so ticks never fall below those played.
        assertTrue(pause().elapsedTicks >= played);
        tap("quit");
        // The saved level's cell offers continue or new: Back closes the offer, btn_continue
        // resumes the save, btn_new restarts with fewer ticks than played.
        tapLevel(until(LevelRenderer.class), 1);
        until(ContinueOrNewScreen.class);
        host.back();
        tapLevel(until(LevelRenderer.class), 1);
        until(ContinueOrNewScreen.class);
        tap("btn_continue");
        assertTrue(pause().elapsedTicks >= played);
        tap("quit");
        tapLevel(until(LevelRenderer.class), 1);
        until(ContinueOrNewScreen.class);
        tap("btn_new");
        app.game.Game game = pause();
        assertEquals(1, game.level);
        assertTrue(game.elapsedTicks < played);
    }

    @Test
    public void pauseMenuContinuesOpensOptionsAndDemo() {
        app.game.Game game = playLevel1();
        // The quick save is cleared first, so finding it afterwards shows the Back below wrote it.
        GraphicsContext.instance.writeFile("qsave_1", null);
        host.back();
        PauseMenu menu = until(PauseMenu.class);
        assertNotNull("Back saved the game", GraphicsContext.instance.readFile("qsave_1"));
        tap("continue");
        // Continue returns to the same game screen object.
        assertSame(game.context, until(GameScreen.class));
        host.back();
        until(PauseMenu.class);
        tap("options");
        until(OptionsScreen.class);
        // Tapping the slider's right end stores 100.
        tapAt("music_volume", 1);
        assertEquals(100, PrefsStore.instance.getInt("music_volume", -1));
        // Back from options opened in a game returns straight to the game, not to the pause menu.
        host.back();
        assertSame(game.context, until(GameScreen.class));
        host.back();
        menu = until(PauseMenu.class);
        byte[] howto = GraphicsContext.instance.readResource("rec_howto");
        // The demo button takes taps exactly when the rec_howto resource is present and non-empty.
        assertEquals(howto != null && howto.length > 0, menu.findWidget("demo").clickable);
    }

    @Test
    public void winDialogShowsStatisticsSendsAndGoesToTheNextLevel() throws Exception {
        app.game.Game game = playLevel1();
        // One crash costing 20 dollars, which the statistics show as x 1 = - $20.
        game.usdLedger.addCrash(-20);
        game.elapsedTicks = game.totalGameTicks();
        WinDialog win = until(WinDialog.class);
        assertEquals(2, PrefsStore.instance.getIntArray("passed_1_level_1").length);
        untilClickable("st_info");
        tap("st_info");
        Widget crashes = until(StatisticsDialog.class).findWidget("st_m_0");
        assertTrue(crashes.visible && crashes.box.width > 0);
        assertEquals("x 1 = - $20", crashes.text);
        host.back();
        assertSame(win, until(WinDialog.class));
        // Sending hides next and quit until the started activity's result comes back; the shadow
        // delivers RESULT_OK for the intent the send started.
        tap("send");
        assertFalse(win.nextButton.visible || win.quitButton.visible);
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(host.activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, null);
        host.frames(1);
        assertTrue(win.nextButton.visible && win.quitButton.visible);
        tap("next");
        // Next starts level 2, which the pause menu shows.
        game = pause();
        assertEquals(2, game.level);
        tap("continue");
        until(GameScreen.class);
        game.elapsedTicks = game.totalGameTicks();
        win = until(WinDialog.class);
        untilClickable("nosend");
        tap("nosend");
        // Without sending, next and quit are visible at once.
        assertTrue(win.nextButton.visible && win.quitButton.visible);
        tap("quit");
        // Levels 0 to 2 passed: three entries in the list.
        assertEquals(3, until(LevelRenderer.class).levelList.size());
    }

    @Test
    public void lossDialogReplaysShowsStatisticsAndQuits() throws Exception {
        app.game.Game game = playLevel1();
        game.usd = 0;
        LossDialog loss = until(LossDialog.class);
        untilClickable("st_info");
        tap("st_info");
        until(StatisticsDialog.class);
        host.back();
        assertSame(loss, until(LossDialog.class));
        // Replay restarts level 1, which the pause menu confirms.
        tap("replay");
        game = pause();
        assertEquals(1, game.level);
        tap("continue");
        until(GameScreen.class);
        game.usd = 0;
        until(LossDialog.class);
        untilClickable("quit");
        tap("quit");
        assertFalse("the lost game is not offered to continue", until(LevelRenderer.class).findWidget("continue").clickable);
    }

    @Test
    public void levelSelectDemosPlayAndComeBack() {
        LevelRenderer select = levelSelect();
        tap("demos");
        // Demos end by Back until a level select shows again, which must be a new one rather than
        // the one left.
        for (long end = System.currentTimeMillis() + 60000; !(host.screen() instanceof LevelRenderer) && System.currentTimeMillis() < end; ) {
            if (host.screen() instanceof DemoScreen) host.back(); else host.frames(1);
        }
        assertNotSame(select, until(LevelRenderer.class));
        host.back();
        until(MainMenu.class);
    }

    @Test
    public void optionsSaveEachSettingInThePreferences() {
        levelSelect();
        tap("options");
        OptionsScreen options = until(OptionsScreen.class);
        assertNull("music volume is offered in a game only", options.findWidget("music_volume"));
        // The left end of each slider stores 0.
        tapAt("game_speed", 0);
        assertEquals(0, PrefsStore.instance.getInt("game_speed", -1));
        tapAt("sound_in_menu", 0);
        assertEquals(0, PrefsStore.instance.getInt("sound_in_menu", -1));
        // The old flag is read first; the tap must flip it, and passing the old value as default
        // makes a missing key fail too.
        boolean sound = PrefsStore.instance.getBoolean("sound", false);
        tap("sound");
        assertEquals(!sound, PrefsStore.instance.getBoolean("sound", sound));
        host.back();
        until(LevelRenderer.class);
    }

    @Test
    public void colorsArePickedSavedAndRestored() {
        levelSelect();
        tap("options");
        until(OptionsScreen.class);
        tap("colors");
        ColorOptionsScreen colors = until(ColorOptionsScreen.class);
        tap("btn_1");
        until(ColorPickerScreen.class);
        // Red set to 0, then cancelled: colour 1 stays as in the palette.
        tapAt("r", 0);
        tap("cancel");
        assertSame(colors, until(ColorOptionsScreen.class));
        assertEquals(BoardView.PALETTE[1], colors.colors[1]);
        tap("btn_0");
        ColorPickerScreen picker = until(ColorPickerScreen.class);
        // Switch relabels the first slider with the hue text; switching back restores it before
        // red and green are set.
        tap("switch");
        assertEquals(GraphicsContext.instance.readText("prefs_hue"), picker.findWidget("r").text);
        tap("switch");
        tapAt("r", 0);
        tapAt("g", 1);
        tap("ok");
        assertSame(colors, until(ColorOptionsScreen.class));
        // Red 0 and green full keep only the palette's blue byte: a blue of 0x40 gives 0x00ff40,
        // with no alpha bits set.
        int picked = (BoardView.PALETTE[0] & 0xff) | 0xff00;
        assertEquals(picked, colors.colors[0]);
        // OK stores the colour into paletteCopy and as hex text under std_color_0.
        tap("btn_ok");
        until(OptionsScreen.class);
        assertEquals(picked, BoardView.paletteCopy[0]);
        assertEquals(Integer.toHexString(picked), PrefsStore.instance.getString("std_color_0", null));
        tap("colors");
        colors = until(ColorOptionsScreen.class);
        // Restore puts the palette colour back on the screen, but Back leaves without saving it.
        tap("btn_rest");
        assertEquals(BoardView.PALETTE[0], colors.colors[0]);
        host.back();
        until(OptionsScreen.class);
        assertEquals("Back leaves the saved colours", picked, BoardView.paletteCopy[0]);
    }

    /** Pixels of colour c (opaque) within 40 px of a station's point: its label and buildings. */
    private int stationPixels(app.game.TrainPointer station, int c) {
        app.util.PointInt p = new app.util.PointInt();
        station.computeOffset(p);
        int n = 0;
        // An 80 by 80 square, 40 before to 39 after the point on each axis, clipped to the bitmap;
        // only pixels equal to c made opaque count.
        for (int y = Math.max(0, p.y - 40); y < Math.min(host.screen.getHeight(), p.y + 40); y++)
            for (int x = Math.max(0, p.x - 40); x < Math.min(host.screen.getWidth(), p.x + 40); x++)
                if (host.screen.getPixel(x, y) == (0xff000000 | c)) n++;
        return n;
    }

    /** A station's buildings take its colour (the game recolours their red art), and the colour picked for it in Options. */
    @Test
    public void stationsAreDrawnInTheirColoursAndInAPickedOne() {
        app.game.Game game = playLevel1();
        app.game.TrainPointer station = null;
        // The first active slot with a block; its index picks both the palette entry and the
        // colour button.
        for (app.game.TrainPointer s : game.slots)
            if (station == null && s != null && s.active && s.block != null) station = s;
        host.frames(2);
        int before = BoardView.paletteCopy[station.index];
        // Over 100 pixels in the station's colour before, over 100 in the picked one after, and
        // none left in the old.
        assertTrue(stationPixels(station, before) > 100);
        host.back();
        until(PauseMenu.class);
        tap("options");
        until(OptionsScreen.class);
        tap("colors");
        until(ColorOptionsScreen.class);
        tap("btn_" + station.index);
        until(ColorPickerScreen.class);
        tapAt("r", 0);
        tapAt("g", 1);
        tap("ok");
        until(ColorOptionsScreen.class);
        tap("btn_ok");
        until(OptionsScreen.class);
        host.back();
        assertSame(game.context, until(GameScreen.class));
        host.frames(2);
        int after = BoardView.paletteCopy[station.index];
        assertNotEquals(before, after);
        assertTrue(stationPixels(station, after) > 100);
        assertEquals(0, stationPixels(station, before));
    }

    /** A person reads the balloon, then taps: it closes and the game shows again. */
    private void closeBalloon(app.game.Game game) throws InterruptedException {
        // 350 ms of wall time pass before a tap in the middle of the board; then the game screen
        // must show again.
        Thread.sleep(350);
        host.frames(1).tap(400, 200).frames(2);
        assertSame(game.context, host.screen());
    }

    /** The open balloon has a pointer whose tip lies in the box, drawn in the balloon colour. */
    private void assertPointsInto(RectInt box) throws Exception {
        Menu layer = host.screen();
        host.frames(1);
        // Only fields declared by the layer's own class are searched; the first Anchor whose tip
        // lies in the box is checked.
        for (Field f : layer.getClass().getDeclaredFields()) {
            if (f.getType() == Anchor.class) {
                f.setAccessible(true);
                Anchor a = (Anchor) f.get(layer);
                if (box.contains(a.pointX, a.pointY)) {
                    // Samples the middle of the pointer triangle: corners (100, 50) and (120, 50)
                    // with tip (110, 80) give (110, 60), which must be light in all three
                    // channels.
                    int c = host.screen.getPixel((a.x1 + a.x2 + a.pointX) / 3, (a.y1 + a.y2 + a.pointY) / 3);
                    assertTrue("pointer drawn", Color.red(c) > 180 && Color.green(c) > 180 && Color.blue(c) > 180);
                    return;
                }
            }
        }
        fail(layer + " points nowhere into " + box.x + "," + box.y + " " + box.width + "x" + box.height);
    }

    private static RectInt near(int x, int y, int d) {
        // A square of side 2d + 1 centred on the point: d 10 spans x - 10 to x + 10.
        return new RectInt(x - d, y - d, 2 * d + 1, 2 * d + 1);
    }

    @Test
    public void hintBalloonsOpenPointAtTheirPlaceAndCloseOnATap() throws Exception {
        tapLevel(levelSelect(), 0);
        until(FirstStartScreen.class);
        tap("play");
        app.game.Game game = pause();
        tap("continue");
        // Level 0's first play opens the first hint balloon, pointing at the build button and the
        // play button.
        until(FirstHintLayer.class);
        assertPointsInto(game.context.findWidget("nr").box);
        assertPointsInto(game.playButton.box);
        closeBalloon(game);

        CrashEvent crash = new CrashEvent(game);
        int row = game.grid.height / 2;
        int column = game.grid.width / 2;
        // A cell in the middle of the grid, or the one right of it if that slot is null.
        crash.cell = game.grid.cells[row][column] != null ? game.grid.cells[row][column] : game.grid.cells[row][column + 1];
        game.triggerEvent(crash);
        until(CrashBalloonLayer.class);
        // The cell's grid position as a fraction of the grid, scaled to the board's screen pixels,
        // allowing scale640(10) either way.
        int x = game.boardView.scaleX(crash.cell.x / (double) (game.grid.width - 1));
        int y = game.boardView.scaleY(crash.cell.y / (double) (game.grid.height - 1));
        assertPointsInto(near(x, y, GraphicsContext.scale640(10)));
        closeBalloon(game);

        tap("nr");
        // Build mode's hint points at auto-build, del_sw and play.
        until(BuildHintLayer.class);
        assertPointsInto(game.context.findWidget("auto").box);
        assertPointsInto(game.context.findWidget("del_sw").box);
        assertPointsInto(game.playButton.box);
        closeBalloon(game);
    }

    @Test
    public void autoBuildWaitStopsTheSolver() throws Exception {
        app.game.Game game = playLevel1();
        // Sixty frames before building; the build hint is closed before auto-build is tapped.
        host.frames(60);
        tap("nr");
        closeBalloon(game);
        tap("auto");
        until(AutoBuildWaitDialog.class);
        RailRouter solver = ((RailBuilder) game.currentScene).routeSolver;
        tap("stop");
        // Stop sets the route solver's stop flag to 1 and returns to the game screen.
        assertEquals(1, solver.stopFlag);
        assertSame(game.context, until(GameScreen.class));
    }
}

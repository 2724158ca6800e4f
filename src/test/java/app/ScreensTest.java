package app;

import static org.junit.Assert.*;

import app.game.BoardView;
import app.game.GameScreen;
import app.level.LevelRenderer;
import app.menu.*;
import app.ui.Menu;
import app.ui.TouchInput;
import app.ui.Widget;
import app.util.GraphicsContext;
import app.util.PrefsStore;
import java.lang.reflect.Field;
import java.util.Vector;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The menu screens, opened the way the program opens them and worked like a person would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {
    private Host host;

    /** Android starts the app in a fresh process; Robolectric keeps the app's static fields between tests. */
    @Before
    public void freshProcess() throws Exception {
        Globals.initialized = false;
        GraphicsContext.instance = CanvasRenderer.instance;
        TouchInput.primary = new TouchInput();
        TouchInput.secondary = new TouchInput();
        PrefsStore.instance = new PrefsStore();
        app.game.Analytics.threadGraphics = null;
        System.arraycopy(BoardView.PALETTE, 0, BoardView.paletteCopy, 0, BoardView.PALETTE.length);
        Field menus = Menu.class.getDeclaredField("menus");
        menus.setAccessible(true);
        ((Vector<?>) menus.get(null)).clear();
    }

    private Host start() {
        host = new Host().frames(30).mainMenu();
        assertTrue(host.screen() instanceof MainMenu);
        return host;
    }

    private void tap(String widget) {
        Widget w = host.screen().findWidget(widget);
        assertTrue(widget + " shown", w.visible && w.box.width > 0 && w.box.height > 0);
        host.tap(w.box.x + w.box.width / 2, w.box.y + w.box.height / 2).frames(2);
    }

    private <T extends Menu> T until(Class<T> type) {
        for (int i = 0; i < 300 && !type.isInstance(host.screen()); i++) {
            host.frames(1);
        }
        assertTrue(type.getSimpleName() + " expected, shown: " + host.screen(), type.isInstance(host.screen()));
        return type.cast(host.screen());
    }

    /** Taps cell n of the level list, scrolled so that it is on screen. */
    private void tapLevel(LevelSelectScreen select, int n) {
        int w = LevelSelectScreen.getPanelWidth();
        select.selector.scrollOffset = n * w;
        host.frames(2);
        Widget list = select.selector;
        host.tap(list.box.x - select.selector.scrollOffset + n * w + w / 2, list.box.y + list.box.height / 2).frames(2);
    }

    /** The running game, as the pause menu that Back opens shows it. */
    private app.game.Game pause() {
        until(GameScreen.class);
        host.back();
        return until(PauseMenu.class).session;
    }

    /** Waits, as a person does, until the dialog's buttons take taps (they wait a second after opening). */
    private void untilClickable(String widget) throws InterruptedException {
        for (int i = 0; i < 100 && !host.screen().findWidget(widget).clickable; i++) {
            Thread.sleep(50);
            host.frames(1);
        }
        assertTrue(widget + " clickable", host.screen().findWidget(widget).clickable);
    }

    /** Taps the widget at the left (fraction 0) to right (fraction 1) of its box, half way down. */
    private void tapAt(String widget, double fraction) {
        Widget w = host.screen().findWidget(widget);
        host.tap(w.box.x + (int) ((w.box.width - 1) * fraction), w.box.y + w.box.height / 2).frames(2);
    }

    /** Level 1 of mode 1 started from level select, with the game it runs. */
    private app.game.Game playLevel1() {
        PrefsStore.instance.putIntArray("passed_1_level_0", new int[] {100, 50});
        tapLevel(levelSelect(), 1);
        app.game.Game game = pause();
        tap("continue");
        until(GameScreen.class);
        return game;
    }

    private LevelRenderer levelSelect() {
        start();
        tap("gm1");
        return until(LevelRenderer.class);
    }

    @Test
    public void levelSelectShowsPassedLevelsScrollsAndStartsALevel() {
        PrefsStore.instance.putIntArray("passed_1_level_0", new int[] {100, 50});
        PrefsStore.instance.putIntArray("passed_1_level_1", new int[] {150, 20});
        LevelRenderer select = levelSelect();
        assertEquals(2, select.levelList.size());
        assertFalse(select.findWidget("continue").clickable);
        int offset = select.selector.scrollOffset;
        host.drag(600, 200, 200, 200).frames(5);
        assertNotEquals(offset, select.selector.scrollOffset);
        tapLevel(select, 3);
        assertSame("a level past the next one is locked", select, host.screen());
        tapLevel(select, 2);
        assertTrue(host.screen() instanceof WaitScreen);
        assertEquals(2, pause().level);
        host.back();
        until(GameScreen.class);
    }

    @Test
    public void levelZeroOpensFirstStartWithPlayDemoAndBack() {
        LevelRenderer select = levelSelect();
        tapLevel(select, 0);
        until(FirstStartScreen.class);
        FirstStartScreen first = until(FirstStartScreen.class);
        tap("demo");
        if (host.screen() instanceof DemoScreen) {
            host.tap(400, 200);
        }
        assertNotSame("the demo ran and reopened the screen", first, until(FirstStartScreen.class));
        host.back();
        tapLevel(until(LevelRenderer.class), 0);
        until(FirstStartScreen.class);
        tap("play");
        assertEquals(0, pause().level);
    }

    @Test
    public void savedLevelContinuesOrStartsAfresh() {
        PrefsStore.instance.putIntArray("passed_1_level_0", new int[] {100, 50});
        tapLevel(levelSelect(), 1);
        until(GameScreen.class);
        host.frames(20);
        long played = pause().elapsedTicks;
        tap("quit");
        LevelRenderer select = until(LevelRenderer.class);
        assertTrue(select.findWidget("continue").clickable);
        tap("continue");
        assertTrue(pause().elapsedTicks >= played);
        tap("quit");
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
        host.back();
        PauseMenu menu = until(PauseMenu.class);
        assertNotNull(GraphicsContext.instance.readResourceBytes("qsave_1"));
        tap("continue");
        assertSame(game.context, until(GameScreen.class));
        host.back();
        until(PauseMenu.class);
        tap("options");
        OptionsScreen options = until(OptionsScreen.class);
        assertNotNull(options.findWidget("music_volume"));
        host.back();
        assertSame(game.context, until(GameScreen.class));
        host.back();
        menu = until(PauseMenu.class);
        byte[] howto = GraphicsContext.instance.readResource("rec_howto");
        assertEquals(howto != null && howto.length > 0, menu.findWidget("demo").clickable);
    }

    @Test
    public void winDialogShowsStatisticsSendsAndGoesToTheNextLevel() throws Exception {
        app.game.Game game = playLevel1();
        game.elapsedTicks = game.totalGameTicks();
        WinDialog win = until(WinDialog.class);
        assertEquals(2, PrefsStore.instance.getIntArray("passed_1_level_1").length);
        untilClickable("st_info");
        tap("st_info");
        until(StatisticsDialog.class);
        host.back();
        assertSame(win, until(WinDialog.class));
        if (win.findWidget("send").visible) {
            tap("send");
            assertFalse(win.nextButton.visible);
            org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(host.activity);
            shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, null);
            host.frames(1);
        }
        assertTrue(win.nextButton.visible && win.quitButton.visible);
        tap("next");
        assertEquals(2, pause().level);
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
        if (host.screen() instanceof DemoScreen) {
            host.back();
        }
        assertNotSame(select, until(LevelRenderer.class));
    }

    @Test
    public void optionsSaveEachSettingInThePreferences() {
        levelSelect();
        tap("options");
        OptionsScreen options = until(OptionsScreen.class);
        assertNull("music volume is offered in a game only", options.findWidget("music_volume"));
        tapAt("game_speed", 0);
        assertEquals(0, PrefsStore.instance.getInt("game_speed", -1));
        tapAt("sound_in_menu", 0);
        assertEquals(0, PrefsStore.instance.getInt("sound_in_menu", -1));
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
        OptionsScreen2 colors = until(OptionsScreen2.class);
        tap("btn_1");
        until(ColorPickerScreen.class);
        tapAt("r", 0);
        tap("cancel");
        assertSame(colors, until(OptionsScreen2.class));
        assertEquals(BoardView.PALETTE[1], colors.colors[1]);
        tap("btn_0");
        ColorPickerScreen picker = until(ColorPickerScreen.class);
        tap("switch");
        assertEquals(GraphicsContext.instance.readText("prefs_hue"), picker.findWidget("r").text);
        tap("switch");
        tapAt("r", 0);
        tapAt("g", 1);
        tap("ok");
        assertSame(colors, until(OptionsScreen2.class));
        int picked = (BoardView.PALETTE[0] & 0xff) | 0xff00;
        assertEquals(picked, colors.colors[0]);
        tap("btn_ok");
        until(OptionsScreen.class);
        assertEquals(picked, BoardView.paletteCopy[0]);
        assertEquals(Integer.toHexString(picked), PrefsStore.instance.getString("std_color_0", null));
        tap("colors");
        colors = until(OptionsScreen2.class);
        tap("btn_rest");
        assertEquals(BoardView.PALETTE[0], colors.colors[0]);
        host.back();
        until(OptionsScreen.class);
        assertEquals("Back leaves the saved colours", picked, BoardView.paletteCopy[0]);
    }
}

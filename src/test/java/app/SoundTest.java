/*
 * Checks sound effects and music through the app's own calls. Analytics.playSoundEffect and
 * loadSound put SoundEffect instances in SoundEffect.activeSounds, MidiPlayer keeps the current
 * track and its MediaPlayer, and the tests watch both through Robolectric's ShadowMediaPlayer. The
 * tests run a frame after a sound call before they look at the players. This class also holds
 * helpers that other test classes reuse: host for the main menu, tap for pressing a named widget,
 * and play for starting a level.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import app.game.Analytics;
import app.game.Game;
import app.game.GameScreen;
import app.game.ModeRegistry;
import app.ui.TouchInput;
import app.ui.Widget;
import app.util.GraphicsContext;
import app.util.Listener;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Sound effects and music (Analytics, SoundEffect, MidiPlayer) as the app plays them. */
@RunWith(FreshProcessRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoundTest {

    /** The main menu. */
    static Host host() {
        return new Host().mainMenu();
    }

    /** Taps the middle of the widget of that name once it is shown and clickable (dialogs wait). */
    static void tap(Host h, String name) {
        Widget w;
        // Runs frames for up to 5 s of wall-clock time, finding the widget again on each pass,
        // because the screen may change or its widget may become visible or clickable only later.
        for (long end = System.currentTimeMillis() + 5000; ((w = h.screen().findWidget(name)) == null || !w.visible || !w.clickable) && System.currentTimeMillis() < end; )
            h.frames(1);
        assertTrue("no " + name + " on " + h.screen(), w != null && w.visible && w.clickable);
        // Taps the centre of the widget's box, then runs two frames so the tap is handled before
        // the caller goes on.
        h.tap(w.box.x + w.box.width / 2, w.box.y + w.box.height / 2).frames(2);
    }

    /** Starts level 1 of mode 1 as its Play button does and runs frames until the game shows. */
    static Game play(Host h) throws Exception {
        ModeRegistry.launch("1", TouchInput.primary, 0);
        // Waits up to 60 s. Sleeping 5 ms after each frame gives the loading thread time to
        // finish.
        for (long end = System.currentTimeMillis() + 60000; !(h.screen() instanceof GameScreen) && System.currentTimeMillis() < end; ) {
            h.frames(1);
            Thread.sleep(5); // the level loads on its own thread
        }
        return Host.game((GameScreen) h.screen());
    }

    /**
     * Snapshots activeSounds, plays the effect and runs one frame, then returns the first entry
     * that was not there before. It returns null when nothing new appeared, for example while
     * effects are switched off.
     */
    private static SoundEffect effect(Host h, String name) {
        Set<Object> before = new HashSet<Object>(SoundEffect.activeSounds);
        Analytics.playSoundEffect(name);
        h.frames(1);
        for (Object s : SoundEffect.activeSounds) {
            if (!before.contains(s)) {
                return (SoundEffect) s;
            }
        }
        return null;
    }

    @Test
    public void soundCheckboxTurnsEffectsOffAndOn() {
        Host h = host();
        // Opens the gm1 entry, then options. The first tap on sound switches effects off, and the
        // second switches them back on.
        tap(h, "gm1");
        tap(h, "options");
        tap(h, "sound");
        assertNull(effect(h, "train_crash"));
        tap(h, "sound");
        assertTrue(effect(h, "train_crash").player.isPlaying());
    }

    @Test
    public void menuMusicThenGameMusicFollowTheActivity() throws Exception {
        Host h = host();
        Thread.sleep(1600); // menu music starts 1.5 s after the menu shows
        h.frames(2);
        // A single active sound means the menu music is the only one, so it can be taken straight
        // from the iterator.
        assertEquals(1, SoundEffect.activeSounds.size());
        SoundEffect menuMusic = (SoundEffect) SoundEffect.activeSounds.iterator().next();
        assertTrue(menuMusic.player.isLooping() && menuMusic.player.isPlaying());
        // Losing window focus pauses the music and regaining it resumes it. The same holds for the
        // game music further down.
        h.activity.onWindowFocusChanged(false);
        assertFalse(menuMusic.player.isPlaying());
        h.activity.onWindowFocusChanged(true);
        assertTrue(menuMusic.player.isPlaying());

        play(h);
        // Once the game shows, the menu music no longer loops.
        assertFalse(menuMusic.player.isLooping());
        assertTrue(MidiPlayer.currentName.startsWith("music_") && MidiPlayer.player.isPlaying());
        // Pausing and resuming the activity through its controller stops and restarts the game
        // track.
        h.controller.pause();
        assertFalse(MidiPlayer.player.isPlaying());
        h.controller.resume();
        assertTrue(MidiPlayer.player.isPlaying());
        h.activity.onWindowFocusChanged(false);
        assertFalse(MidiPlayer.player.isPlaying());
        h.activity.onWindowFocusChanged(true);
        assertTrue(MidiPlayer.player.isPlaying());
    }

    @Test
    public void disposeStopsALoopingSoundAndEndedSoundsAreReleased() {
        Host h = host();
        SoundEffect loop = (SoundEffect) GraphicsContext.instance.loadSound("train_crash", 100);
        loop.setLooping(true);
        // The looping sound is playing after one frame.
        h.frames(1);
        MediaPlayer p = loop.player;
        assertTrue(p.isPlaying());
        loop.dispose();
        // dispose releases the player, which ends in END state, and removes the sound from
        // activeSounds.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
        assertFalse(SoundEffect.activeSounds.contains(loop));
        p = effect(h, "train_crash").player; // disposed at once, it plays out
        assertTrue(p.isPlaying());
        // Firing the completion listener shows that an effect which has played out releases its
        // player.
        shadowOf(p).invokeCompletionListener();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
    }

    @Test
    public void musicSwitchedOffBeforeTheFirstTrackKeepsItSilent() {
        // Every media source reports a 60000 ms duration and no preparation delay, so MidiPlayer's
        // player can start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Listener music = MidiPlayer.getInstance();
        music.setEnabled(false);
        // A track requested while music is disabled stays silent. Enabling music then starts that
        // same track.
        music.play("music_0", null);
        assertFalse(MidiPlayer.player.isPlaying());
        music.setEnabled(true);
        assertTrue(MidiPlayer.player.isPlaying());
    }
}

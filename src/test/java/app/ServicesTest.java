/*
 * Drives the app's outward paths inside Robolectric and checks what would leave the device. A
 * local StatsServer receives the pending statistics form. The share and win-poster buttons start
 * chooser intents that carry the store link, and the ad activity started after launch closes
 * itself. Each test starts from the main menu built by SoundTest.host and moves the app on by
 * running Host frames. The last test checks where Utils.indexOfText reports a match at the start
 * and at the end of a byte array.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import app.game.Analytics;
import com.google.ads.Utils;
import app.game.Game;
import app.game.GameScreen;
import app.game.ModeRegistry;
import app.menu.WinDialog;
import app.ui.TouchInput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import stats.StatsServer;

/** The outside services, each reached through the app's own code: stats upload, sharing, the ad. */
@RunWith(FreshProcessRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServicesTest {

    @Test
    public void pendingStatsAreUploadedAtLaunchAndTheServersAnswerKept() throws Exception {
        // The server is stopped in the finally block even when an assertion fails. The 25 it is
        // given is the value the last assertion expects in Analytics.statSlot, so the server's
        // answer is what the app keeps.
        StatsServer server = new StatsServer(0, 25);
        try {
            // Set before the launch so that the upload thread posts its form to the local server.
            Analytics.statsUrl = server.url();
            Host h = SoundTest.host();
            // usrstat as an earlier session left it: 203 longs, launches 0, upload pending, dev id.
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(h.activity.getFilesDir(), "usrstat")))) {
                out.writeLong(0);
                out.writeLong(1);
                out.writeLong(4321);
                out.write(new byte[200 * 8]);
            }
            // Launch reads usrstat and starts the upload thread, so the file must already exist.
            // It is written after the host is made, because the path comes from the host
            // activity's files dir.
            ModeRegistry.launch("1", TouchInput.primary, 0);
            Thread upload = Analytics.statThread;
            upload.interrupt(); // ends the upload thread's 30 s wait
            // The 20 s limit makes a hung upload fail the assertions below instead of blocking the
            // run.
            upload.join(20000);
            assertEquals(1, server.forms.size());
            Map<String, String> form = server.forms.get(0);
            // 203 entries, one for each long written: the three leading values plus 200 zeroed
            // counters.
            assertEquals(203, form.size());
            assertEquals("4321", form.get("dev_id"));
            // The file held 0 launches, so a 1 here shows that the launch above was counted before
            // the form was sent.
            assertEquals("1", form.get("g1run0")); // this launch
            assertEquals(25, Analytics.statSlot);
        } finally {
            server.stop();
        }
    }

    @Test
    public void shareButtonSendsTheStoreLink() {
        Host h = SoundTest.host();
        SoundTest.tap(h, "share");
        Intent chooser = shadowOf(h.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://play.google.com/store/apps/details?id="));
    }

    @Test
    public void winPosterIsSharedAndTheDialogGoesOnWhenTheChooserReturns() throws Exception {
        Host h = SoundTest.host();
        Game g = SoundTest.play(h);
        // Setting elapsedTicks to the total skips play to the end. The loop then runs up to 50
        // frames for the WinDialog to appear, and the cast below fails if it never does.
        g.elapsedTicks = g.totalGameTicks(); // the last day has passed
        for (int i = 0; i < 50 && !(h.screen() instanceof WinDialog); i++)
            h.frames(1);
        WinDialog win = (WinDialog) h.screen();
        SoundTest.tap(h, "send");
        ShadowActivity.IntentForResult chooser = shadowOf(h.activity).getNextStartedActivityForResult();
        // The chooser is started for a result, and that result is how the dialog learns the
        // chooser has returned.
        assertEquals(9876, chooser.requestCode);
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id="));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme()); // Android 7+ refuses to share file:// URIs
        try (InputStream poster = h.activity.getContentResolver().openInputStream(image)) {
            // Decoding through the content resolver shows that the URI leads to real image data,
            // 800 pixels wide.
            assertEquals(800, BitmapFactory.decodeStream(poster).getWidth());
        }
        assertFalse(win.quitButton.visible);
        // The quit button stays hidden while the chooser is out. Delivering RESULT_OK to the
        // activity makes the dialog go on and show it.
        shadowOf(h.activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertTrue(win.quitButton.visible);
    }

    @Test
    public void adAfterLaunchFindsNoAdAndCloses() throws Exception {
        Host h = SoundTest.host();
        SoundTest.play(h); // ModeRegistry.launch calls onDemoEnd
        // The ad is started from the application, so its intent is read from the application's
        // shadow, not the activity's.
        Intent ad = shadowOf(h.activity.getApplication()).getNextStartedActivity();
        assertEquals(AdvertActivity.class.getName(), ad.getComponent().getClassName());
        // setup runs the AdvertActivity lifecycle with that intent, and the activity is already
        // finishing when no ad is found.
        assertTrue(Robolectric.buildActivity(AdvertActivity.class, ad).setup().get().isFinishing());
        // Two frames later the game screen still shows, so the ad did not replace it.
        assertTrue(h.frames(2).screen() instanceof GameScreen);
    }

    @Test
    public void bytesEndingInTheSoughtStringFindIt() {
        // "[vis]" starts at byte 2 and ends on the last byte, so a match flush with the end is
        // found. The next line checks a match that fills the whole array.
        assertEquals(2, Utils.indexOfText("a [vis]".getBytes(), "[vis]"));
        assertEquals(0, Utils.indexOfText("[val]".getBytes(), "[val]"));
    }
}

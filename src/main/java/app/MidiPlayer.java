/*
 * Plays one music track at a time from a raw resource, with static state shared by the activity
 * and MidiDoneTask. play releases any current player, copies the resource to a temp file, prepares
 * a new player from it and lets updatePlayback start it. flags collects the pause reasons, and
 * updatePlayback pauses or starts the player to match after every change. On completion,
 * MidiDoneTask releases the player and calls the stored callback.
 */
package app;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.util.EventCallback;
import app.util.Listener;

public final class MidiPlayer implements Listener {
  public static final int FLAG_PAUSED = 2;
  private static int volume;
  static MediaPlayer player;
  // pause reasons: 1 = window unfocused, 2 = activity paused, 4 = music disabled
  public static int flags;
  static String currentName;
  static EventCallback callback;
  private static MidiPlayer instance;
  private MidiPlayer() {
    // The constructor sets the static field, so getInstance creates one instance at most and
    // returns that same instance afterwards.
    this.instance = this;
  }
  private static File copyToTempFile(InputStream stream) throws IOException {
    try {
      final File file = new File(App.getAppContext().getFilesDir(), "tmp.mid");
      {
        OutputStream dest = new FileOutputStream(file);
        try {
          final byte[] buffer = new byte[1024];
          // Copies in 1 KB chunks until read returns -1, overwriting the previous tmp.mid.
          var len = stream.read(buffer, 0, buffer.length);
          while(len != -1) {
            dest.write(buffer, 0, len);
            len = stream.read(buffer, 0, buffer.length);
          }
          dest.flush();
        } finally {
          try {
            dest.close();
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      }
      return file;
    } finally {
      stream.close();
    }
  }
  public static void updatePlayback() {
    // Any set bit pauses the music; for example, flags 6 (activity paused and music disabled)
    // keeps it paused until both bits clear.
    if(MidiPlayer.flags != 0) {
      if(MidiPlayer.player != null && MidiPlayer.player.isPlaying()) {
        MidiPlayer.player.pause();
      }
    } else if(MidiPlayer.player != null && !MidiPlayer.player.isPlaying()) {
      MidiPlayer.player.start();
    }
  }
  public static MidiPlayer getInstance() {
    if(MidiPlayer.instance == null) {
      new app.MidiPlayer();
    }
    return MidiPlayer.instance;
  }
  private static void applyVolume() {
    if(MidiPlayer.player != null) {
      // The percent is scaled by 0.8 and squared, so 100 gives 0.64 and 50 gives 0.16.
      final float vf = ((float)volume) * 0.01f * 0.8f;
      MidiPlayer.player.setVolume(vf * vf, vf * vf);
    }
  }
  @Override
  public final void setVolume(int mode) {
    MidiPlayer.volume = mode;
    MidiPlayer.applyVolume();
  }
  @Override
  public final void play(String name, EventCallback callback) {
    if(MidiPlayer.player != null) {
      // The callback is dropped first, and MidiDoneTask ignores the old player, so a replaced
      // track never reports midi_done.
      MidiPlayer.callback = null;
      MidiPlayer.player.stop();
      MidiPlayer.player.release();
      MidiPlayer.player = null;
    }
    MidiPlayer.currentName = name;
    MidiPlayer.callback = callback;
    // Resource id comes from the track name. After a failure the player stays stored but
    // unprepared.
    final int resource = app.CanvasRenderer.getResId(app.MidiPlayer.currentName);
    final var stream = App.instance.getApplicationContext().getResources().openRawResource(resource);
    MediaPlayer mediaPlayer = new MediaPlayer();
    MidiPlayer.player = mediaPlayer;
    try {
      final File temp = MidiPlayer.copyToTempFile(stream);
      FileInputStream tempInput = new FileInputStream(temp);
      mediaPlayer.setDataSource(tempInput.getFD());
      // The descriptor may be closed once setDataSource returns.
      tempInput.close();
      mediaPlayer.prepare();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    mediaPlayer.setOnCompletionListener(new MidiCompletionListener());
    MidiPlayer.applyVolume();
    MidiPlayer.updatePlayback();
  }
  @Override
  public final void setEnabled(boolean enabled) {
    // The bit is recorded even with no current player, so a track registered later keeps to it.
    if(enabled) {
      // -5 clears bit 4, which re-enables the music.
      MidiPlayer.flags &= -5;
    } else {
      MidiPlayer.flags |= 4;
    }
    MidiPlayer.updatePlayback();
  }
}

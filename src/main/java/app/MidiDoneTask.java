package app;

import android.media.MediaPlayer;

import app.util.EventCallback;

/**
 * Releases the finished player and clears all track state before the callback runs, so the
 * callback can play a new track. Does nothing once a newer track has replaced the finished one
 * (play released it already).
 */
final class MidiDoneTask implements Runnable {
  private final MediaPlayer finished;
  MidiDoneTask(MediaPlayer finished) {
    this.finished = finished;
  }
  @Override
  public final void run() {
    if(app.MidiPlayer.player != this.finished) {
      return;
    }
    app.MidiPlayer.player.release();
    app.MidiPlayer.player = null;
    String name = app.MidiPlayer.currentName;
    app.MidiPlayer.currentName = null;
    EventCallback callback = app.MidiPlayer.callback;
    app.MidiPlayer.callback = null;
    if(callback != null) {
      callback.onEvent("midi_done", new Object[]{name});
    }
  }
}

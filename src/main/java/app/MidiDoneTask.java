package app;

import app.util.EventCallback;

/**
 * Releases the finished player and clears all track state before the callback runs, so the
 * callback can register a new track.
 */
final class MidiDoneTask implements Runnable {
  @Override
  public final void run() {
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

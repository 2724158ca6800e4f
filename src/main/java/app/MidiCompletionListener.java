/*
 * Hands each finished player to CanvasRenderer.runOnMain as a MidiDoneTask for cleanup.
 */
package app;

import android.media.MediaPlayer;

final class MidiCompletionListener implements MediaPlayer.OnCompletionListener {
  @Override
  public final void onCompletion(MediaPlayer mediaPlayer) {
    app.CanvasRenderer.runOnMain(new MidiDoneTask(mediaPlayer));
  }
}

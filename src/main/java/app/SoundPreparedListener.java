/*
 * When asynchronous preparation finishes, marks the sound playing with state 2 and starts it; a
 * failure to start is only printed.
 */
package app;

import android.media.MediaPlayer;

final class SoundPreparedListener implements MediaPlayer.OnPreparedListener {
  private SoundEffect sound;
  SoundPreparedListener(SoundEffect sound) {
    this.sound = sound;
  }
  @Override
  public final void onPrepared(MediaPlayer mediaPlayer) {
    sound.state = 2;
    try{
      sound.player.start();
    }catch(Exception ex) {
      ex.printStackTrace();
    }
  }
}

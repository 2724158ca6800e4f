package app;

import android.media.MediaPlayer;

final class SoundCompletionListener implements MediaPlayer.OnCompletionListener {
  private SoundEffect sound;
  SoundCompletionListener(SoundEffect sound) {
    this.sound = sound;
  }
  @Override
  public final void onCompletion(MediaPlayer mediaPlayer) {
    // Marks the sound completed and removes it from the active set. The player is stopped,
    // released and dropped here only if dispose already ran.
    sound.state = 0;
    synchronized(SoundEffect.lock){
      SoundEffect.activeSounds.remove(sound);
    }
    if(sound.stopped) {
      try{
        if(sound.player != null) {
          sound.player.stop();
        }
      }catch(Exception ex) {
        ex.printStackTrace();
      }
      if(sound.player != null) {
        sound.player.release();
      }
      sound.player = null;
    }
  }
}

/*
 * Plays short sounds, each through its own MediaPlayer prepared asynchronously from a raw resource
 * and started by SoundPreparedListener when ready. activeSounds, guarded by lock, holds the sounds
 * still in use, so setAllPaused can pause the playing ones on focus loss and restart them on focus
 * return. state goes from 1 to 2 on prepare and to 0 on completion. dispose releases a completed
 * or looping sound at once and otherwise leaves the release to SoundCompletionListener.
 */
package app;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.util.HashSet;
import java.util.TreeMap;

import app.util.FontHandle;

public final class SoundEffect implements FontHandle {
  /**
   * Caches resource ids by prefixed name, including 0 for names with no resource, so loadSound
   * returns null for those without another lookup.
   */
  private static TreeMap soundIds = new TreeMap();
  public static HashSet activeSounds = new HashSet();
  public static Object lock = new Object();
  private double volume = 1;
  private int volumePercent = 100;
  // 1 = preparing, 2 = playing, 0 = completed
  public int state = 1;
  public boolean stopped;
  private boolean resumeOnFocus;
  public MediaPlayer player;
  private SoundEffect(int ref, int volumePercent) {
    final Context context = CanvasRenderer.getContext();
    try{
      final AssetFileDescriptor af = context.getResources().openRawResourceFd(ref);
      if(af != null) {
        this.player = new MediaPlayer();
        this.player.setDataSource(af.getFileDescriptor(), af.getStartOffset(), af.getLength());
        af.close();
        this.player.setOnPreparedListener(new SoundPreparedListener(this));
        this.player.setOnCompletionListener(new SoundCompletionListener(this));
        synchronized(lock){
          // The sound is registered before preparing starts, so focus changes and the completion
          // listener can find it.
          activeSounds.add(this);
        }
        // Full volume, 100, equals the initial volumePercent and is skipped, which leaves volume
        // at 1.
        this.setVolume(volumePercent);
        this.player.prepareAsync();
      }
    }catch(Exception ex) {
      ex.printStackTrace();
      try{
        // On any failure the player is released and nulled, so loadSound returns null.
        if(this.player != null) {
          this.player.release();
        }
      }catch(Exception ignored) {}
      this.player = null;
    }
  }
  public static SoundEffect loadSound(String assetName, int volumePercent) {
    assetName = "snd_" + assetName;
    var ref = ((Integer) soundIds.get(assetName));
    if(ref == null) {
      ref = CanvasRenderer.getResId(assetName);
      soundIds.put(assetName, ref);
    }
    if(ref == 0) {
      return null;
    }else {
      final var sound = new SoundEffect(ref, volumePercent);
      if(sound.player == null) {
        return null;
      }else {
        return sound;
      }
    }
  }
  public static void setAllPaused(boolean flag) {
    try{
      SoundEffect[] sounds;
      synchronized(lock){
        // The loop runs over a copy taken under lock, so players are paused or started without
        // holding the lock.
        sounds = (SoundEffect[]) activeSounds.toArray(new SoundEffect[]{});
      }
      for(var sound: sounds) {
        if(sound.state == 0) {
          synchronized(lock){
            activeSounds.remove(sound);
          }
        }
        if(!flag) {
          sound.resumeOnFocus = false;
          // resumeOnFocus records whether this sound was playing, so only those sounds are
          // restarted later.
          if(sound.player.isPlaying()) {
            sound.resumeOnFocus = true;
            try{
              sound.player.pause();
            }catch(Exception ex) {
              ex.printStackTrace();
            }
          }
        }else {
          if(sound.resumeOnFocus) {
            sound.resumeOnFocus = false;
            try{
              sound.player.start();
            }catch(Exception ex) {
              ex.printStackTrace();
            }
          }
        }
      }
    }catch(Exception ex) {
      ex.printStackTrace();
    }
  }
  @Override
  public final void dispose() {
    this.stopped = true;
    // A completed or looping sound is stopped, released and dropped from the active set here.
    // Otherwise stopped is left for the completion listener to act on, so the sound plays out.
    if(this.state == 0 || this.player != null && this.player.isLooping()) {
      synchronized(lock){
        activeSounds.remove(this);
      }
      try{
        if(this.player != null) {
          this.player.stop();
        }
      }catch(Exception ex) {
        ex.printStackTrace();
      }
      if(this.player != null) {
        this.player.release();
      }
      this.player = null;
    }
  }
  @Override
  public final void setVolume(int percent) {
    if(this.player != null && this.volumePercent != percent) {
      try{
        this.volumePercent = percent;
        double value = this.volumePercent;
        value *= 0.01;
        this.volume = percent;
        if(value >= 0.99) {
          this.volume = 1;
        }else {
          final int base = 100 + 1;
          // The curve is volume = 1 - ln(101 - percent) / ln(101); 50 gives 1 - ln 51 / ln 101,
          // about 0.15, and 0 gives 0.
          final double ratio = Math.log(base - 100 * value) / Math.log(base);
          this.volume = 1 - ratio;
        }
        this.player.setVolume((float)this.volume, (float)this.volume);
      }catch(Exception ex) {
        ex.printStackTrace();
      }
    }
  }
  @Override
  public final void setLooping(boolean isLooping) {
    // A looping player does not complete, so it joins the active set, where focus pausing and
    // dispose can reach it.
    if(isLooping) {
      synchronized(lock){
        activeSounds.add(this);
      }
    }
    try{
      this.player.setLooping(isLooping);
    }catch(Exception ignored) {}
  }
}

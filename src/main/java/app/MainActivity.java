/*
 * Hosts the landscape game view and mirrors its lifecycle into shared state. Pause and resume
 * toggle Globals.paused, the music's FLAG_PAUSED bit and the primary touch input, while focus
 * changes set Globals.hasFocus, the sound effects and the music's bit 1. Only the newest instance
 * stays in Globals.activity. Back presses go to the touch input, and a result for request 9876
 * runs pendingAction once.
 */
package app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;

import net.rwgame.railway3.R;

import app.ui.TouchInput;

public class MainActivity extends Activity {
  public Runnable pendingAction;
  @Override
  public boolean dispatchKeyEvent(KeyEvent e) {
    return super.dispatchKeyEvent(e);
  }
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if(requestCode == 9876) {
      // The action is cleared before it runs, so it runs once and may set a new one.
      final var action = this.pendingAction;
      this.pendingAction = null;
      if(action != null) {
        action.run();
      }
    }
  }
  @Override
  public void onBackPressed() {
    try {
      TouchInput.primary.back();
      app.Globals.view.invalidate();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    this.setContentView(R.layout.main_view);
    this.findViewById(R.id.main_view_id);
    // A newer instance finishes the previous one, which then ends alone in onDestroy without
    // killing the process.
    if(app.Globals.activity != null) {
      app.Globals.activity.finish();
    }
    app.Globals.activity = this;
    app.Globals.paused = false;
  }
  @Override
  protected void onDestroy() {
    // Ends the whole process, so static game state never outlives the activity. An earlier instance
    // that onCreate replaced goes alone, leaving the process to the new one.
    if(app.Globals.activity == this) {
      android.os.Process.killProcess(android.os.Process.myPid());
    }
    super.onDestroy();
  }
  @Override
  protected void onPause() {
    app.Globals.paused = true;
    app.MidiPlayer.flags |= MidiPlayer.FLAG_PAUSED;
    app.MidiPlayer.updatePlayback();
    try {
      TouchInput.primary.pause();
    } catch (Exception ignored) {
    }
    super.onPause();
  }
  @Override
  protected void onResume() {
    app.Globals.paused = false;
    // -3 is ~2, so only FLAG_PAUSED is cleared and any other pause reason keeps the music paused.
    app.MidiPlayer.flags &= -3;
    app.MidiPlayer.updatePlayback();
    try {
      TouchInput.primary.resume();
    } catch (Exception ignored) {
    }
    super.onResume();
  }
  @Override
  protected void onStart() {
    super.onStart();
  }
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    app.Globals.hasFocus = hasFocus;
    // true restarts the sounds that were playing when focus was lost, and false pauses the ones
    // playing now.
    app.SoundEffect.setAllPaused(hasFocus);
    if(hasFocus) {
      app.MidiPlayer.flags &= -2;
      app.MidiPlayer.updatePlayback();
    } else {
      app.MidiPlayer.flags |= 1;
      app.MidiPlayer.updatePlayback();
    }
  }
}

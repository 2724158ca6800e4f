/*
 * Runs the frame loop. Each message 0 steps the primary touch input and counts a frame when the
 * window is focused, the game is unpaused and a view exists, then invalidates the view, whose draw
 * calls scheduleFrame.
 */
package app;

import android.os.Handler;
import android.os.Message;

import app.ui.TouchInput;
import app.util.GraphicsContext;

public final class GameHandler extends Handler {
  public GameHandler() {
    Globals.handler = this;
    this.sendMessageDelayed(this.obtainMessage(0), 222L);
  }
  public final void scheduleFrame() {
    // At most one frame message stays queued, and its delay is frameDelay floored at 3 ms.
    if(!this.hasMessages(0)) {
      long defaultDelay = GraphicsContext.frameDelay;
      if(defaultDelay < 3) {
        defaultDelay = 3;
      }
      this.sendMessageDelayed(this.obtainMessage(0), defaultDelay);
    }
  }
  @Override
  public final void handleMessage(Message msg) {
    if(Globals.hasFocus && !Globals.paused && Globals.view != null) {
      TouchInput.primary.step();
      Globals.frameCount += 1;
    }
    if(Globals.view != null) {
      Globals.view.invalidate();
    }
  }
}

package app.ui;

import java.io.DataInputStream;

import com.google.ads.Utils;

import app.util.EventCallback;
import app.util.GraphicsContext;
import app.util.Lifecycle;

// Reads touch events from a binary stream and passes them to the current screen
public final class TouchInput {
  
  /**
   * Two shared instances; only primary drives Lifecycle in step.
   */
  public static TouchInput primary = new TouchInput();
  public static TouchInput secondary = new TouchInput();
  
  public Menu screen;

  public int currentX;
  public int currentY;
  public int startX;
  public int startY;
  public int dragX;
  public int dragY;

  public int threshold;
  
  private boolean touching;
  public boolean dragged;
  
  public long pressTime;
  
  public DataInputStream input;
  
  public EventCallback listener;
  
  public TouchInput() {
    this.threshold = GraphicsContext.scale320(8);
  }

  // Reads one event code (codes 1..4 carry two shorts of coordinates) and dispatches it;
  // end of stream or a read error is reported to the listener
  public final void processInput() {
    int event;
    short x;
    short y;
    
    if (this.input == null) { return; }
    
    try {
      // One event-code byte; -1 marks end of stream.
      event = this.input.read();
      if (event != -1) {
        
        // Codes 0 and 5 carry no coordinates.
        if (event == 0) { step(); return; }
        
        if (event == 5) {
          back();
          return;
        }
        
        // Unknown codes are logged and thrown. The throw is caught below and handled like end of
        // stream.
        if (event <= 0 || event > 4) {
          Utils.log("c0=" + event);
          throw new RuntimeException();
        }
        
        // Signed big-endian 16-bit values, range -32768..32767.
        x = this.input.readShort();
        y = this.input.readShort();
        
        if (event == 1) { press(x, y); }
        if (event == 2) { drag(x, y); }
        if (event == 3) { release(x, y); }
        if (event == 4) {
          this.currentX = x;
          this.currentY = y;
          
          if (this.screen != null) {
            this.screen.onHover();
          }
          
          step();
          return;
        }
        
        // Runs after press, drag and release, but not after code 4.
        GraphicsContext.instance.requestRedraw();
        return;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      event = -1;
    }
    
    if (event == -1) {
      // The listener must be set before the stream ends or fails, or this throws
      // NullPointerException.
      this.listener.onEvent("end", new Object[] {this});
    }
  }

  public final void press(int x, int y) {
    // A new press resets drag state. touching gates the later drag and release handling.
    this.pressTime = System.currentTimeMillis();
    this.currentX = x;
    this.currentY = y;
    this.startX = x;
    this.startY = y;
    this.dragX = x;
    this.dragY = y;
    this.dragged = false;
    this.touching = true;

    if (this.screen != null) {
      if (this.screen.handlePress()) { return; }
    }
  }

  public final void setScreen(Menu screen) {
    // Re-setting the same screen only reactivates it. A switch detaches the old screen before
    // resetting the new one's widgets.
    if (this.screen == screen) {
      if (this.screen != null) { this.screen.active = true; }
    } else {
      Menu old = this.screen;
      
      this.screen = screen;
      if (old != null) { old.onDetach(); }
      if (this.screen != null) {
        this.screen.active = true;
        this.screen.resetWidgets();
      }
    }
  }

  public final void step() {
    
    // beforeFrame comes before onFrame, and only for the primary input. Menus are stepped last.
    if (primary == this) {
      Lifecycle.current.beforeFrame();
    }
    
    if (primary == this) {
      Lifecycle.current.onFrame();
    }
    
    if (this.screen != null) { this.screen.step(); }
    
    Menu.stepAllFor(this);
  }

  public final void drag(int x, int y) {
    this.currentX = x;
    this.currentY = y;
    
    // dragging starts once the finger moves at least the threshold from the press point
    if (
      this.touching &&
      (this.dragged || Math.abs(this.startX - x) >= this.threshold || Math.abs(this.startY - y) >= this.threshold)) {
      this.dragged = true;
      
      // startX/startY keep the press point, while dragX/dragY follow the latest drag point.
      this.dragX = x;
      this.dragY = y;

      if (this.screen != null) {
        if (this.screen.handleDrag()) {
          return;
        }
      }
    }
  }

  public final void back() {

    if (this.screen != null) {
      this.screen.onBack();
    }
  }

  public final void release(int x, int y) {
    this.currentX = x;
    this.currentY = y;
    
    // A release without a press only updates the current position. A tap keeps dragX/dragY at the
    // press point.
    if (this.touching) {
      this.touching = false;
      this.currentX = x;
      this.currentY = y;
      if (this.dragged) {
        this.dragX = x;
        this.dragY = y;
      }
      if (this.screen != null) {
        if (this.screen.handleRelease()) { return; }
      }
    }
  }
  
  public final void pause() {
    if (this.screen != null) {
      this.screen.onAppPause();
    }
  }

  public final void resume() {
    if (this.screen != null) {
      // Skipped while no screen is attached.
      Menu.init();
    }
  }

}

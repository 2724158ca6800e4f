/*
 * Draws each frame and feeds touches to the game. The first onDraw takes the view size as both
 * screen and base resolution and starts the current lifecycle. Every draw applies the graphics
 * offset and any scale, lends the canvas to the renderer while the menu ticks, then detaches it,
 * zeroes the offset and asks the handler for the next frame. drawing is true from onDraw until the
 * next invalidate.
 */
package app;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MainView extends View {
  public boolean drawing;
  private boolean touchDown;
  public MainView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.setDrawingCacheEnabled(false);
    app.Globals.view = this;
  }
  @Override
  public void invalidate() {
    this.drawing = false;
    super.invalidate();
  }
  @Override
  public void onDraw(Canvas canvas) {
    this.drawing = true;
    // Setup waits for the first draw, when layout has given the view its size.
    if(!app.Globals.initialized) {
      app.Globals.initialized = true;
      final int bufferWidth = app.Globals.view.getWidth();
      app.Globals.screenWidth = bufferWidth;
      app.util.GraphicsContext.screenWidth = bufferWidth;
      final int bufferHeight = app.Globals.view.getHeight();
      app.Globals.screenHeight = bufferHeight;
      app.util.GraphicsContext.screenHeight = bufferHeight;
      app.util.GraphicsContext.baseWidth = app.util.GraphicsContext.screenWidth;
      app.util.GraphicsContext.baseHeight = app.util.GraphicsContext.screenHeight;
      app.util.Lifecycle.current.onStart();
    }
    final int offsetX = app.util.GraphicsContext.instance.offsetX;
    final int offsetY = app.util.GraphicsContext.instance.offsetY;
    if(offsetX != 0 || offsetY != 0) {
      canvas.translate(offsetX, offsetY);
    }
    final int screenWidth = app.Globals.screenWidth;
    final int screenHeight = Globals.screenHeight;
    // The scale is screen over base on each axis; for example, a base of 800x480 drawn on a
    // 1600x960 view scales by 2.
    if(screenWidth != app.util.GraphicsContext.baseWidth || screenHeight != app.util.GraphicsContext.baseHeight) {
      canvas.scale(
          ((float)app.Globals.screenWidth) * 1.0f / ((float)app.util.GraphicsContext.baseWidth),
          ((float)app.Globals.screenHeight) * 1.0f / ((float)app.util.GraphicsContext.baseHeight));
    }
    final var renderer = app.CanvasRenderer.instance;
    renderer.canvas = canvas;
    renderer.resetPaint();
    if(app.ui.TouchInput.secondary.input != null) {
      app.ui.TouchInput.secondary.processInput();
    }
    app.ui.Menu.tick();
    app.CanvasRenderer.instance.canvas = null;
    // The offset is cleared each frame, so it must be set again before the next draw for it to
    // apply.
    app.util.GraphicsContext.instance.offsetX = 0;
    app.util.GraphicsContext.instance.offsetY = 0;
    app.Globals.handler.scheduleFrame();
  }
  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
  }
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean handled = true;
    final int posX = (int)event.getX();
    final int posY = (int)event.getY();
    // map the touch position from screen space into the base resolution
    final int adjustedX = (posX * app.util.GraphicsContext.baseWidth) / app.util.GraphicsContext.screenWidth;
    // For example, with a screen width of 1600 and a base width of 800, a touch at x 1000 maps to
    // 1000*800/1600 = 500.
    final int adjustedY = (posY * app.util.GraphicsContext.baseHeight) / app.util.GraphicsContext.screenHeight;
    if(event.getAction() == MotionEvent.ACTION_DOWN) {
      this.touchDown = true;
      app.ui.TouchInput.primary.press(adjustedX, adjustedY);
      this.invalidate();
    } else if(event.getAction() == MotionEvent.ACTION_UP) {
      this.touchDown = false;
      app.ui.TouchInput.primary.release(adjustedX, adjustedY);
      this.invalidate();
    } else if(this.touchDown && event.getAction() == MotionEvent.ACTION_MOVE) {
      app.ui.TouchInput.primary.drag(adjustedX, adjustedY);
      this.invalidate();
    } else {
      handled = super.onTouchEvent(event);
    }
    return handled;
  }
}

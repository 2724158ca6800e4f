/*
 * Stacks visible Layoutable widgets into one column and scrolls it with vertical drags. load
 * places each one at x 0 with full baseWidth, measures it, syncs its state and adds its height to
 * contentHeight. handleDrag turns a gesture into a scroll once it has moved far enough vertically,
 * cancelling the focused widget. It then re-stacks every Layoutable from a clamped top offset.
 * handlePress clears the scrolling flag, so each new gesture starts as a possible tap.
 */
package app.ui;

import app.util.GraphicsContext;
import app.util.PrefsStore;

// Screen that stacks Layoutable widgets vertically and scrolls them by dragging
public class Form extends Menu {
  
  private boolean scrolling;
  /**
   * The first visible Layoutable that load finds. Its box.y is the scroll offset when a scroll
   * starts. It is set once and never cleared.
   */
  private Widget firstWidget;
  private int scrollStart;
  private int contentHeight;
  
  public Form(TouchInput host) {
    super(host);
    
    this.bgColor = 0xFF000000;
  }

  public final CheckBox addCheckbox(
    String id,
    String title,
    String line2,
    PrefsStore source,
    Runnable action) {
    
    CheckBox box = new CheckBox(id, this);
    box.text = title;
    box.label = null;
    box.callback = action;
    box.prefs = source;
    box.font = 0x100 | GraphicsContext.scale640(48);
    box.iconSize = GraphicsContext.scale640(48);
    box.textRect.x = GraphicsContext.scale640(44);
    box.textRect.y = GraphicsContext.scale640(16);
    box.textRect.width = -GraphicsContext.scale640(50);
    box.textRect.height = -GraphicsContext.scale640(16);
    this.widgets.add(box);
    box.layout();
    
    return box;
  }
  
  public final Slider addSeekBar(
    String id,
    String title,
    String line2,
    PrefsStore source) {
    
    Slider box = new Slider(id, this);
    box.text = title;
    box.currentOption = null;
    box.prefs = source;
    box.font = 0x100 | GraphicsContext.scale640(48);
    box.textRect.x = GraphicsContext.scale640(44);
    box.textRect.y = GraphicsContext.scale640(16);
    box.textRect.width = -GraphicsContext.scale640(50);
    box.textRect.height = -GraphicsContext.scale640(24);
    this.widgets.add(box);
    box.layout();
    
    return box;
  }
  
  @Override
  public final void load() {
    int i;
    
    Widget widget;
    Layoutable layoutable;
    
    int y;
    
    y = 0;
    for (i = 0; i < widgets.size(); i++) {
      widget = (Widget)widgets.get(i);
      
      if (!widget.visible) { continue; }
      if (!(widget instanceof Layoutable)) { continue; }
      layoutable = (Layoutable)widget;
      
      if (this.firstWidget == null) { this.firstWidget = widget; }
      
      widget.box.x = 0;
      widget.box.y = y;
      widget.box.width = GraphicsContext.baseWidth;
      
      // measure comes after box.width is set because CheckBox and Slider wrap their text to that
      // width.
      layoutable.measure();
      layoutable.syncState();
      
      y += widget.box.height;
      // Updated on each pass, so after the loop it holds the total height of the visible rows.
      this.contentHeight = y;
    }
  }

  @Override
  public final boolean handlePress() {
    this.scrolling = false;
    
    return super.handlePress();
  }

  @Override
  public final boolean handleDrag() {
    int i;
    int y;
    
    Widget widget;
    
    // a vertical move of more than 50 pixels turns the gesture into scrolling
    if (!this.scrolling && Math.abs(this.host.dragY - this.host.startY) > 50) {
      // Cancelling lets the focused widget undo its gesture: a Slider restores its value and a
      // Button drops its pushed look.
      if (this.focused != null) { this.focused.onCancel(); }
      this.focused = null;
      this.scrolling = true;
      this.scrollStart = this.firstWidget.box.y;
    }
    
    if (this.scrolling) {
      // The drag offset from the press point is added to the offset the scroll started at.
      y = this.scrollStart + (this.host.dragY - this.host.startY);
      // First the bottom is kept from rising above the screen bottom, then the top is pinned at 0.
      // The 0 check runs last, so content shorter than the screen stays at 0. Example: baseHeight
      // 480, contentHeight 800, start 0 and a drag of -400 give -400, clamped to -320.
      if (y < GraphicsContext.baseHeight - this.contentHeight) {
        y = GraphicsContext.baseHeight - this.contentHeight;
      }
      if (y > 0) { y = 0; }
      
      // Invisible Layoutables are moved along too, but as in load only visible ones take room.
      for (i = 0; i < widgets.size(); i++) {
        widget = (Widget)widgets.get(i);
        
        if (!(widget instanceof Layoutable)) { continue; }
        
        widget.box.y = y;
        if (widget.visible) { y += widget.box.height; }
      }
    }
    
    return super.handleDrag();
  }

  @Override
  public final boolean handleRelease() {
    return super.handleRelease();
  }

}

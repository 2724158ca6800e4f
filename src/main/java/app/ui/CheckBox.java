/*
 * Lays out and draws a form row: a title line, an optional wrapped label under it, and, when
 * checkable, a square box at the right edge. A separator line runs along the bottom. measure sets
 * box.height from the title and label heights, with a floor set by iconSize, and draw uses the
 * textSize and labelBounds from the last measure. A click runs callback if one is set. Otherwise,
 * with prefs present and checkable set, it flips checked and stores it under the widget name,
 * which syncState reads back.
 */
package app.ui;

import app.util.GraphicsContext;
import app.util.Point;
import app.util.PrefsStore;
import app.util.TextLayout;

// Form row with a title, an optional text block below it and an optional check mark
public final class CheckBox extends Button implements Layoutable {
  
  // text block drawn under the title
  public String label;
  
  /**
   * Settings store for the checked state, keyed by name. While it is null the box never toggles by
   * itself.
   */
  public PrefsStore prefs;
  
  // layout data
  private TextLayout labelLayout = new TextLayout();
  /**
   * x is the width given to the label layout and y is its measured height. measure sets both.
   */
  private Point labelBounds = new Point();
  private Point textSize;
  
  public int iconSize;
  
  public CheckBox(String name, Menu screen) {
    super(name, screen);
    
    this.borderWidth = 0;
    this.textOverflowX = GraphicsContext.scale640(8);
    this.textOverflowY = GraphicsContext.scale640(8);
    
    this.textRect.x = GraphicsContext.scale640(8);
    this.textRect.y = GraphicsContext.scale640(8);
    
    this.textColor = 0xFFFFFF;
    this.textColorPush = 0x000000;
    this.textColorDisabled = 0x808080;
    this.textColorChecked = 0xFFFFFF;

    this.backColor = 0x000000;
    this.backColorPush = 0x80A000;
    this.backColorDisabled = 0x000000;
    this.backColorChecked = 0x000000;

    this.borderColor = 0xE0E0E0;
    this.borderColorPush = 0xE0E0E0;
    this.borderColorDisabled = 0xE0E0E0;
    this.borderColorChecked = 0xE0E0E0;
  }

  @Override
  public final void onActivate() {
    // Replaces Button.onActivate without calling it, so checked is loaded from prefs rather than
    // cleared.
    syncState();
  }

  @Override
  public final void onClick() {
    if (!clickable) { return; }
    
    // A callback takes precedence: when one is set, the click neither flips checked nor writes
    // prefs.
    if (callback != null) {
      callback.run();
    } else
    if (this.prefs != null && this.checkable) {
      checked = !checked;
      // Stored as 1 for checked and 0 for unchecked.
      prefs.putInt(
        this.name,
        checked ? 1 : 0);
    }
  }
  
  @Override
  public final void measure() {
    // An empty label is treated as absent, so no empty block takes up height.
    if (this.label != null && this.label.length() == 0) {
      this.label = null;
    }    
    
    this.textSize = GraphicsContext.instance.measureLine(this.text, this.font);
    
    if (this.label != null) {
      // Room for the label is the row width minus the left inset and right margin. With a check
      // box it also loses the icon and one more margin. Example: width 640, textRect.x 44,
      // textOverflowX 8 and iconSize 48 give 588, then 532.
      labelBounds.x = this.box.width - this.textRect.x - this.textOverflowX;
      if (this.checkable) { labelBounds.x -= this.iconSize + this.textOverflowX; }
      
      try {
        // The size argument is the low byte of font reduced by scale320Nonzero(3). If layout
        // throws, the trace is printed and the previous labelBounds.y is kept.
        labelLayout.setText(
          this.label,
          (this.font & 255) - GraphicsContext.scale320Nonzero(3));
        this.labelBounds.y = labelLayout.measureHeight(this.labelBounds.x);
      } catch (Exception e1) {
        e1.printStackTrace();
      }
    }
    
    this.box.height =
      this.textRect.y + this.textOverflowY +
      this.textSize.y + this.labelBounds.y;
    
    // Minimum height so the check box fits with a margin. Example: textRect.y 16, overflow 8, icon
    // 48 and a scaled margin of 8 give at least 80.
    if (this.box.height < this.textRect.y + this.textOverflowY + this.iconSize + GraphicsContext.scale320Nonzero(8)) {
      this.box.height = this.textRect.y + this.textOverflowY + this.iconSize + GraphicsContext.scale320Nonzero(8);
    }
  }
  
  @Override
  public final void syncState() {
    if (this.prefs != null && this.checkable) {
      
      checked = this.prefs.getBoolean(
        this.name, false);
    }
  }
  
  @Override
  public final void draw() {
    int x, y;
    
    drawBackground();
    
    x = this.box.x + this.textRect.x;
    y = this.box.y + this.textRect.y;
    
    // Without a label the title is centered vertically. With a label it starts at the top inset so
    // the label can follow below it.
    if (this.label == null) { y = this.box.y + (this.box.height - this.textSize.y) / 2; }
    
    GraphicsContext.instance.drawString(x, y, this.text, this.getTextColorArgb(), this.font);
    if (this.label != null) {
      labelLayout.draw(
        this.box.x + this.textRect.x, this.box.y + this.textRect.y + this.textSize.y,
        labelBounds.x,
        getTextColorArgb());
    }
    
    if (this.checkable) {
      x = this.box.x + this.box.width - this.textOverflowX - this.iconSize;
      // The box sits at the right margin, centered vertically in the row.
      y = this.box.y + (this.box.height - this.iconSize) / 2;
      
      GraphicsContext.instance.strokeRect(x, y, this.iconSize, this.iconSize, this.getTextColorArgb(), 3);
      // The two strokes form a tick: from the left middle down to a point near the bottom center,
      // then up to the top right.
      if (this.checked) {
        // check mark drawn as two green strokes
        GraphicsContext.instance.drawLinePath(
          0xff00 | (0xff << 24), // argb
          GraphicsContext.scale640Nonzero(7),
          x + GraphicsContext.scale640Nonzero(8), y + this.iconSize / 2,
          x + this.iconSize / 2 - GraphicsContext.scale640Nonzero(2), y + this.iconSize - GraphicsContext.scale640Nonzero(10));
        
        GraphicsContext.instance.drawLinePath(
          0xff00 | (0xff << 24), // argb
          GraphicsContext.scale640Nonzero(7),
          x + this.iconSize / 2 - GraphicsContext.scale640Nonzero(2), y + this.iconSize - GraphicsContext.scale640Nonzero(10),
          x + this.iconSize - GraphicsContext.scale640Nonzero(8), y + GraphicsContext.scale640Nonzero(8));
      }
    }
    
    // A one-pixel separator on the last pixel row of the box.
    GraphicsContext.instance.drawLinePath(
      this.getBorderColorArgb(), // argb
      1,
      this.box.x, this.box.y + this.box.height - 1,
      this.box.x + this.box.width, this.box.y + this.box.height - 1);
  }

} // CheckBox

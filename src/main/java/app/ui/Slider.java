/*
 * Lays out and draws a form row with a title, optional option text and a horizontal bar with a
 * thumb. Touch input sets value, an integer from 0 to maxValue. A press starts a seek and saves
 * the value, and drags shift it by the drag distance and report "seek_pos". Release stores the
 * value in prefs and reports "seek_set", and a tap without dragging jumps to the tapped point.
 * Cancel restores the saved value. When options is set, the value also picks the option text shown
 * under the title.
 */
package app.ui;

import app.util.EventCallback;
import app.util.GraphicsContext;
import app.util.Point;
import app.util.PrefsStore;
import app.util.TextLayout;

// Form row with a title, an optional option text and a seek bar
public final class Slider extends Widget implements Layoutable {

  /**
   * Indexed by value, which can reach maxValue, so it needs at least maxValue + 1 entries.
   */
  public String[] options;
  
  private Point labelSize;
  public String currentOption;

  public PrefsStore prefs;

  // optional listener for seek events
  public EventCallback listener;

  private int barHeight = GraphicsContext.scale640(32);
  private int thumbWidth = GraphicsContext.scale640(32);
  private int gap = GraphicsContext.scale640(8);

  private int accentColor = 0xc08000;
  private int trackColor = 0xc0c0c0;
  private int handleColor = 0xffffffff;

  private TextLayout optionLayout = new TextLayout();
  private Point optionSize = new Point();
  private boolean seeking;
  /**
   * The value at press time. Drag offsets start from it and onCancel restores it.
   */
  private int originalValue;
  public int maxValue = 100;
  public int value = 50;

  private int disabledTextColor;
  private int disabledBackColor;
  private int lineColor;
  private int disabledLineColor;

  /**
   * false gives the accent color for the filled part and true gives the track color. Both use
   * backAlpha.
   */
  private final int colorFor(boolean track) {
    return
      (!track ?
        this.accentColor | (this.backAlpha << 24) :
        this.trackColor | (this.backAlpha << 24));
  }

  /**
   * The low byte of font minus scale320Nonzero(3), passed to setText for the option text.
   */
  private final int maxTextWidth() { return (this.font & 255) - GraphicsContext.scale320Nonzero(3); }

  public Slider(String name, Menu screen) {
    super(name, screen);

    this.textColor = 0xffffff;
    this.disabledTextColor = 0x808080;

    this.backColor = 0x000000;
    this.disabledBackColor = 0x000000;

    this.lineColor = 0xe0e0e0;
    this.disabledLineColor = 0xe0e0e0;
  }

  @Override
  public final void onPress() {
    if (clickable) {
      seeking = true;
      // Remembered so onCancel can undo an unfinished seek.
      originalValue = value;
    }
  }

  @Override
  public final void onDrag() {
    int barWidth;

    if (!clickable) { return; }
    if (!seeking) { return; }

    // The distance the thumb's left edge can travel: row width minus the insets and the thumb
    // width.
    barWidth = box.width - textRect.x - textOverflowX - thumbWidth;
    // shift the start value by the drag distance in pixels, rounded to the nearest value
    value = (int)((double)(originalValue * barWidth / maxValue + (screen.host.dragX - screen.host.startX)) * maxValue / barWidth + 0.5);
    if (value < 0) { value = 0; }
    // Keeps the value in 0..maxValue inclusive.
    if (value >= maxValue) { value = maxValue; }

    if (this.listener != null) {
      this.listener.onEvent("seek_pos", new Object[] {name, new Integer(value)});
    }
  }

  @Override
  public final void onRelease() {
    int startX;
    int barWidth;

    if (!clickable) { return; }
    if (!seeking) { return; }

    seeking = false;
    // a tap without dragging jumps to the tapped position
    if (!screen.host.dragged) {
      startX = box.x + textRect.x;
      barWidth = box.width - textRect.x - textOverflowX - thumbWidth;
      value = (int)((double)(screen.host.dragX - startX) * maxValue / barWidth + 0.5);
      if (value < 0) { value = 0; }
      if (value >= maxValue) { value = maxValue; }
    }

    if (options != null) {
      currentOption = options[value];

      try {
        // Layout failures are ignored here and the previous option layout stays.
        optionLayout.setText(currentOption, maxTextWidth());
      } catch (Exception ex) {
      }
    }

    if (this.prefs != null) {
      this.prefs.putInt(name, value);
    }

    if (this.listener != null) {
      this.listener.onEvent("seek_set", new Object[] {name, new Integer(value)});
    }
  }

  @Override
  public final void onCancel() {
    seeking = false;
    // Listeners get seek_set with the restored value, so they can undo positions reported through
    // seek_pos.
    value = originalValue;

    if (this.listener != null) {
      this.listener.onEvent("seek_set", new Object[] {name, new Integer(value)});
    }
  }

  @Override
  public final void onActivate() {

    syncState();
  }

  @Override
  public final void layout() {
    int height;

    super.layout();

    // keep the height set by the base layout
    height = this.box.height;
    measure();
    this.box.height = height;
  }

  @Override
  public final int getTextColorArgb() {
    int color;
    
    color = this.textColor;
    if (!clickable) {
      color = this.disabledTextColor;
    }
    
    return color | (this.textAlpha << 24);
  }

  @Override
  public final int getBackColorArgb() {
    int color;
    
    color = this.backColor;
    if (!clickable) {
      color = 0x000000;
    }
    
    return color | (this.backAlpha << 24);
  }

  @Override
  public final int getBorderColorArgb() {
    int color;
    
    if (!clickable) {
      color = this.disabledLineColor;
    } else {
      color = this.lineColor;
    }
    
    // The border uses backAlpha, as there is no separate border alpha here.
    return color | (this.backAlpha << 24);
  }

  @Override
  public final void measure() {
    if (this.currentOption != null && this.currentOption.length() == 0) {
      this.currentOption = null;
    }

    this.labelSize = GraphicsContext.instance.measureLine(this.text, this.font);

    if (this.currentOption != null) {
      optionSize.x = box.width - textRect.x - textOverflowX;

      try {
        optionLayout.setText(
          this.currentOption,
          maxTextWidth());
        optionSize.y = optionLayout.measureHeight(optionSize.x);
      } catch (Exception e1) {
        e1.printStackTrace();
      }
    }

    // Height is top inset + bottom margin + title + option text + bar + gap.
    box.height = textRect.y + textOverflowY + this.labelSize.y + optionSize.y + barHeight + gap;
  }

  @Override
  public final void draw() {
    int barWidth;
    int y;
    int radius;
    int thumbX;

    drawBackground();

    GraphicsContext.instance.drawString(box.x + textRect.x, box.y + textRect.y, text, getTextColorArgb(), font);
    if (this.currentOption != null) {
      this.optionLayout.draw(
        box.x + textRect.x, box.y + textRect.y + this.labelSize.y,
        optionSize.x,
        getTextColorArgb());
    }

    // The bar rests on the bottom margin.
    y = box.y + box.height - textOverflowY - barHeight;
    barWidth = box.width - textRect.x - textOverflowX;

    // Here barWidth includes the thumb, so subtracting it gives the same travel onDrag uses.
    // Example: barWidth 232, thumbWidth 32, value 50 and maxValue 100 give thumbX 100.
    thumbX = (barWidth - thumbWidth) * value / maxValue;

    radius = GraphicsContext.scale320Nonzero(16);
    GraphicsContext.instance.fillRoundRect(
      box.x + textRect.x, y,
      barWidth,
      barHeight,
      radius,
      radius,
      colorFor(true));

    // The filled part reaches the middle of the thumb.
    GraphicsContext.instance.fillRoundRect(
      box.x + textRect.x, y,
      thumbX + thumbWidth / 2,
      barHeight,
      radius,
      radius,
      colorFor(false));

    radius = GraphicsContext.scale320Nonzero(16);
    // The thumb extends scale320Nonzero(4) above and below the bar.
    GraphicsContext.instance.fillRoundRect(
      box.x + textRect.x + thumbX, y - GraphicsContext.scale320Nonzero(4),
      thumbWidth,
      barHeight + (GraphicsContext.scale320Nonzero(4) << 1),
      radius,
      radius,
      this.handleColor);

    GraphicsContext.instance.drawLinePath(
      getBorderColorArgb(), // argb
      1,
      box.x, box.y + box.height - 1,
      box.x + box.width, box.y + box.height - 1);
  }

  @Override
  public final void syncState() {
    if (this.prefs != null) {

      // Defaults to 50, or maxValue if that is lower, when nothing is stored. A stored value is
      // not clamped before indexing options.
      this.value = this.prefs.getInt(this.name, Math.min(50, this.maxValue));

      if (this.options != null) {
        this.currentOption = this.options[value];
        try {
          optionLayout.setText(
            this.currentOption,
            maxTextWidth());
        } catch (Exception ex) {
        }
      }
    }
  }

} // Slider

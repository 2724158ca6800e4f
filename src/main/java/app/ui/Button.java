/*
 * Turns pointer events into a click and picks text, background and border colors from the button
 * state. Pointer events only count while clickable is set. The pressed flag follows whether the
 * drag point is inside box, and onRelease calls onClick only when the finger lifts inside. Each
 * color getter checks states in a fixed order: disabled, then pressed, then checked, then normal.
 * It then adds the matching alpha into the top byte.
 */
package app.ui;

import app.util.GraphicsContext;

// Clickable button with optional checked state
public class Button extends Widget {

  // action invoked on click
  public Runnable callback;

  /**
   * True while a press is held and the drag point lies inside box. The color getters read it, and
   * release, cancel and activation clear it.
   */
  private boolean pressed;

  public boolean checkable;
  public boolean checked;

  public int textColorDisabled;
  public int backColorDisabled;
  public int borderColorDisabled;

  public int textColorPush;
  public int backColorPush;
  public int borderColorPush;

  public int textColorChecked;
  public int backColorChecked;
  public int borderColorChecked;

  public Button(String name, Menu screen) {
    super(name, screen);

    this.borderWidth = GraphicsContext.scale320Nonzero(1);

    this.textColor = 0xffffff;
    this.textColorPush = 0x000000;
    this.textColorDisabled = 0x606060;
    this.textColorChecked = 0x00ff00;

    this.backColor = 0x000000;
    this.backColorPush = 0xc0c0c0;
    this.backColorDisabled = 0xc0c0c0;
    this.backColorChecked = 0x000000;

    this.borderColor = 0xc0c0c0;
    this.borderColorPush = 0xc0c0c0;
    this.borderColorDisabled = 0x606060;
    this.borderColorChecked = 0xc0c0c0;
  }

  @Override
  public final void onPress() {
    if (clickable) { pressed = true; }
  }

  @Override
  public final void setAttribute(String name, String value) {
    // Values are parsed as base 16 with no prefix, so "c0c0c0" gives 0xc0c0c0. A malformed value
    // throws NumberFormatException. Names not matched here fall through to Widget.
    if ("text_color_push".equals(name)) { textColorPush = Integer.parseInt(value, 16); } else
    if ("back_color_push".equals(name)) { backColorPush = Integer.parseInt(value, 16); } else
    if ("bord_color_push".equals(name)) { borderColorPush = Integer.parseInt(value, 16); } else
    if ("text_color_dsbl".equals(name)) { textColorDisabled = Integer.parseInt(value, 16); } else
    if ("back_color_dsbl".equals(name)) { backColorDisabled = Integer.parseInt(value, 16); } else
    if ("bord_color_dsbl".equals(name)) { borderColorDisabled = Integer.parseInt(value, 16); } else
    if ("text_color_chk".equals(name)) { textColorChecked = Integer.parseInt(value, 16); } else
    if ("back_color_chk".equals(name)) { backColorChecked = Integer.parseInt(value, 16); } else
    if ("bord_color_chk".equals(name)) { borderColorChecked = Integer.parseInt(value, 16); } else super.setAttribute(name, value);
  }

  @Override
  public final void onDrag() {
    if (clickable) {
      // Sliding off the button clears pressed and sliding back sets it again, so the pushed look
      // follows the finger.
      pressed = box.contains(screen.host.dragX, screen.host.dragY);
    }
  }

  @Override
  public final void onRelease() {
    if (clickable) {
      // Checked again at the final point so that a release outside box does not click.
      pressed = box.contains(screen.host.dragX, screen.host.dragY);
      if (pressed) { onClick(); }

      pressed = false;
    }
  }

  @Override
  public final void onCancel() { pressed = false; }
  
  @Override
  public void onActivate() { 
    super.onActivate();
    pressed = false;
    // Activation clears any check mark. CheckBox replaces this method so that it reads the mark
    // from its prefs instead.
    checked = false;
  }

  @Override
  public final void reset() {
    super.reset();

    this.borderWidth = GraphicsContext.scale320Nonzero(1);
  }

  /**
   * Also gated on clickable, so calling it directly on a disabled button does nothing.
   */
  public void onClick() { if (clickable && callback != null) { callback.run(); } }

  @Override
  public final int getTextColorArgb() {
    int color;
    
    color = this.textColor;
    if (!clickable) {
      color = this.textColorDisabled;
    } else
    if (pressed) {
      color = this.textColorPush;
    } else
    if (checked) {
      color = this.textColorChecked;
    }
    
    // Alpha goes into the top byte: 0xffffff with textAlpha 0x80 gives 0x80ffffff.
    return color | (this.textAlpha << 24);
  }

  @Override
  public final int getBackColorArgb() {
    int color;
    
    color = this.backColor;
    if (!clickable) {
      color = this.backColorDisabled;
    } else
    if (pressed) {
      color = this.backColorPush;
    } else
    if (checked) {
      color = this.backColorChecked;
    }
    
    return color | (this.backAlpha << 24);
  }

  @Override
  public final int getBorderColorArgb() {
    int color;
    
    color = this.borderColor;
    if (!clickable) {
      color = this.borderColorDisabled;
    } else
    if (pressed) {
      color = this.borderColorPush;
      // With borderMode 1, the pushed and checked states swap the two border colors instead of
      // using the Push or Checked color. getBorderColor2Argb does the mirror swap.
      if (borderMode == 1) { color = this.borderColor2; }
    } else
    if (checked) {
      color = this.borderColorChecked;
      if (borderMode == 1) { color = this.borderColor2; }
    }
    
    return color | (this.borderAlpha << 24);
  }

  @Override
  public final int getBorderColor2Argb() {
    int color;
    
    color = this.borderColor2;
    if (!clickable) {
      // When disabled, both borders get the same color, so any two-tone effect is lost.
      color = this.borderColorDisabled;
    } else
    if (pressed) {
      color = this.borderColorPush;
      if (borderMode == 1) { color = this.borderColor; }
    } else
    if (checked) {
      color = this.borderColorChecked;
      if (borderMode == 1) { color = this.borderColor; }
    }
    
    return color | (this.borderAlpha << 24);
  }

}

package app.ui;

// Plain widget with the hovered flag set
public final class Panel extends Widget {
  
  public Panel(String name, Menu screen) {
    super(name, screen);
    // Every panel starts hovered.
    this.hovered = true;
  }

}

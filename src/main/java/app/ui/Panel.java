package app.ui;

// Plain widget with the passive flag set
public final class Panel extends Widget {
  
  public Panel(String name, Menu screen) {
    super(name, screen);
    // Every panel starts passive, so Menu.handlePress skips it.
    this.passive = true;
  }

}

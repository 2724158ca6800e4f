package app.ui;

// Form element whose height and state are computed by the form
public interface Layoutable {
  
  /**
   * Form.load calls this after setting box x, y and width, and before syncState.
   */
  public void measure(); // compute widget height for set sizes
  public void syncState(); // refresh current value from model/settings
  
}

package sprite;

import app.util.GraphicsContext;

// Custom drawing for a sprite
public interface Listener {
  /**
   * Replaces the image draw entirely. SpriteBatch.flush passes a null context here.
   */
  void draw(Sprite sprite, GraphicsContext context);
}

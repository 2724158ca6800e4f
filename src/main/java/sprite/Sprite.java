package sprite;

import app.util.GraphicsContext;
import app.util.Point;

// Pooled draw entry: drawn by its painter if set, otherwise as an image
public final class Sprite {

  public int x;
  public int y;
  
  public Listener painter;
  public Object tag;
  
  public int originX;
  public int originY;
  
  public String imageName;
  public String align;
  
  public int alpha;
  public int[] colors;
  public int[] altColors;
  public int flip;
  public int rotation;
  
  // backing storage for colors when a pair of values is given
  public int[] colorPair = new int[2];
  public int[] colorQuad = new int[4];
  
  // position in the batch when acquired, used as tie-breaker when sorting
  public int index;
  
  /**
   * Clears every field except colorPair, colorQuad and index, so the backing arrays survive reuse
   * from the pool.
   */
  public final void reset() {
    this.x = 0;
    this.y = 0;
    
    this.painter = null;
    this.tag = null;
    
    this.originX = 0;
    this.originY = 0;
    
    this.imageName = null;
    this.align = null;
    
    this.alpha = 0;
    this.colors = null;
    this.altColors = null;
    this.flip = 0;
    this.rotation = 0;
  }
  
  /**
   * t0 is not read. A null context falls back to the shared instance. The painter wins over the
   * image, and with neither set nothing is drawn.
   */
  public final void draw(int t0, GraphicsContext context) {
    
    if (context == null) { context = GraphicsContext.instance; }
    
    if (painter != null) {
      painter.draw(this, context);
      return;
    }
    
    if (imageName != null) {
      // Origin and image size are halved: a 64x32 image at origin (100,40) draws with 50,20 and
      // 32,16.
      Point size = context.getImageSize(imageName);
      context.drawSpriteEx(imageName, align,
        originX / 2, originY / 2,
        rotation, colors, alpha,
        size.x / 2, size.y / 2,
        flip);
    }
  }

}

/*
 * Keeps a reusable pool of Sprite objects for one frame. add and acquire hand out the next slot,
 * clear it and record its insertion order. flush sorts the used slots and draws them, and reset
 * rewinds the pool so the same objects are handed out again. A Sprite from acquire is therefore
 * reused after the next reset.
 */
package sprite;

import java.util.Arrays;
import java.util.Comparator;

import app.game.Game;
import app.util.GraphicsContext;

// Pool of sprites that are sorted by position before being drawn
public final class SpriteBatch implements Comparator {

  /**
   * The number of slots used since the last reset, which is also the next free index.
   */
  private int count;
  public Sprite[] sprites;
  
  public Game game;

  public SpriteBatch(Game game) {
    this.game = game;
    // A fixed capacity of 1000 between resets. Past that, add and acquire throw
    // ArrayIndexOutOfBoundsException.
    sprites = new Sprite[1000];
  }
  
  public final void reset() {
    count = 0;
    
    if (sprites == null) { sprites = new Sprite[1000]; }
  }

  public final void add(String imageName, String align, int x, int y, int color0, int color1) {
    Sprite sprite;
    
    if (this.sprites[count] == null) { this.sprites[count] = new Sprite(); }
    sprite = this.sprites[count];
    sprite.index = count++;
    
    // Clears values left from an earlier frame. index is set first, and reset does not touch it.
    sprite.reset();
    sprite.x = x;
    sprite.y = y;
    
    // flush draws at originX/originY, while x/y only drive the sort. add sets both pairs to the
    // same values.
    sprite.originX = x;
    sprite.originY = y;
    
    sprite.imageName = imageName;
    sprite.align = align;

    sprite.alpha = 255;

    // If both colors are 0, colors stays null after reset.
    if (color0 != 0 || color1 != 0) {
      sprite.colorPair[0] = color0;
      sprite.colorPair[1] = color1;
      
      sprite.colors = sprite.colorPair;
    }
  }
  
  public final void flush() {
    Sprite sprite;
    Sprite[] sprites;
    
    int used;
    
    int i;
    
    int[] colors;
    
    sprites = this.sprites;
    used = this.count;
    
    // Only the used range is sorted, with this object as the comparator.
    Arrays.sort(sprites, 0, used, this);
    
    for (i = 0; i < used; i++) {
      sprite = sprites[i];
      
      if (sprite.painter != null) {
        // Painters get a null context, unlike Sprite.draw, which substitutes the shared instance.
        sprite.painter.draw(sprite, null);
      } else
      if (sprite.imageName != null) {
        colors = sprite.colors;
        // alternate colors blink every 150 ms
        if (sprite.altColors != null && (System.currentTimeMillis() / 150L) % 2L == 0L) {
          colors = sprite.altColors;
        }
        
        GraphicsContext.instance.drawSpriteEx(sprite.imageName, sprite.align,
          sprite.originX, sprite.originY,
          sprite.rotation, colors, sprite.alpha,
          0, 0,
          sprite.flip);
      }
    }
  }
  
  public final Sprite acquire() {
    Sprite sprite;
    
    if (this.sprites[count] == null) { this.sprites[count] = new Sprite(); }
    sprite = this.sprites[count];
    sprite.index = count++;
    
    // alpha stays 0 here, unlike add, which sets it to 255.
    sprite.reset();
    
    return sprite;
  }
  
  // sorts sprites by y, then by x, then the later added first
  @Override
  public final int compare(final Object o1, final Object o2) {
    final Sprite sprite1 = (Sprite)o1;
    final Sprite sprite2 = (Sprite)o2;
    
    if (sprite1.y < sprite2.y) { return -1; }
    if (sprite1.y > sprite2.y) { return 1; }
    if (sprite1.x < sprite2.x) { return -1; }
    if (sprite1.x > sprite2.x) { return 1; }
    
    return sprite2.index - sprite1.index;
  }
  
  @Override
  public final boolean equals(Object obj) {
    // Identity equality, since Comparator.equals only compares comparators.
    return obj == this;
  }
}

package app.util;

/**
 * Plain int rectangle: left, top, width, height.
 */
public final class Rect2
{
   public int x;
   public int y;
   public int width;
   public int height;

   public Rect2()
   {
   }

   public Rect2(int x, int y, int width, int height)
   {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   /** Edges inclusive, as Menu.handlePress tests widget boxes. */
   public boolean contains(int px, int py)
   {
      return x <= px && y <= py && x + width >= px && y + height >= py;
   }
}

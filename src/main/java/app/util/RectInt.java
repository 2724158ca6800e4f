package app.util;

/**
 * Plain int rectangle: left, top, width, height.
 */
public final class RectInt
{
   public int x;
   public int y;
   public int width;
   public int height;

   public RectInt()
   {
   }

   public RectInt(int x, int y, int width, int height)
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

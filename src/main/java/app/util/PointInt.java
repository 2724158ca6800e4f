/*
 * Mutable pair of int coordinates, both zero when built without arguments.
 */
package app.util;

public final class PointInt
{
   public int x;
   public int y;

   public PointInt()
   {
   }

   public PointInt(int x, int y)
   {
      this.x = x;
      this.y = y;
   }
}

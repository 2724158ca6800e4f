/*
 * Mutable integer coordinate pair; the copy constructor and set both copy x and y from another
 * point.
 */
package app.util;

public final class Point
{
   public int x;
   public int y;

   public Point()
   {
   }

   public Point(int x, int y)
   {
      this.x = x;
      this.y = y;
   }

   public Point(Point that)
   {
      this.x = that.x;
      this.y = that.y;
   }

   public final void set(Point that)
   {
      this.x = that.x;
      this.y = that.y;
   }
}

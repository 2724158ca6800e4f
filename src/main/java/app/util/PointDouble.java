/*
 * Mutable pair of double coordinates, ordered by x and then by y, and equal exactly when that
 * ordering gives 0, so it works in sorted and hashed collections alike.
 */
package app.util;

public final class PointDouble implements Comparable
{
   public double x;

   public double y;

   public PointDouble()
   {
   }

   public PointDouble(double x, double y)
   {
      this.x = x;
      this.y = y;
   }

   public PointDouble(PointDouble other)
   {
      this.x = other.x;
      this.y = other.y;
   }

   /**
    * Returns 1 or -1 at the first coordinate that differs, x before y; (1,5) sorts before (2,0).
    */
   private int compareCoords(final PointDouble other)
   {
      if (other == this)
         return 0;
      if (x > other.x)
         return 1;
      if (x < other.x)
         return -1;
      if (y > other.y)
         return 1;
      if (y < other.y)
         return -1;
      return 0;
   }

   @Override
   public final int compareTo(Object o)
   {
      return compareCoords((PointDouble)o);
   }

   @Override
   public final boolean equals(Object o)
   {
      if (!(o instanceof PointDouble))
         return false;
      return compareCoords((PointDouble)o) == 0;
   }

   @Override
   public final int hashCode()
   {
      // Adding 0.0 turns -0.0 into 0.0, which equals treats as the same coordinate.
      return Double.hashCode(x + 0.0) * 31 + Double.hashCode(y + 0.0);
   }
}

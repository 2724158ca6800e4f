/*
 * Stores only x and y; constructors accept but ignore z and w.
 */
package noise;

final class Vec2 {
   double x, y;

   Vec2(double x, double y, double z) {
      this.x = x;
      this.y = y;
   }

   Vec2(double x, double y, double z, double w) {
      this.x = x;
      this.y = y;
   }
}

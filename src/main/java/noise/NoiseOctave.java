/*
 * Produces one octave of seeded 2-D simplex noise. The constructor fills a doubled permutation
 * table once from a seeded shuffle, and that table is the only state. noise reads the table but
 * never writes it, so calls may come in any order and one seed always gives the same values. noise
 * skews the point onto the square grid and finds the triangle that holds it. It then sums the
 * falloff-weighted gradient dot products of that triangle's three corners, computed by corner.
 */
package noise;

import java.util.Random;

/**
 * One octave of seeded 2-D simplex noise; noise(x,y) lies roughly in [-1,1]. The plane is skewed
 * onto a square grid so that each square splits into two triangles. The three corners of the
 * triangle holding the point each pick a gradient through a seeded permutation, and each corner
 * adds its gradient's dot product with the offset, fading to zero at distance sqrt(0.5).
 */
final class NoiseOctave {

   // Skew from the plane to the square grid, and back.
   private static final double SKEW = (Math.sqrt(3.0) - 1.0) / 2.0;
   private static final double UNSKEW = (3.0 - Math.sqrt(3.0)) / 6.0;

   // The 12 edge directions of a cube; only x and y are used in two dimensions.
   private static final Vec2[] GRADIENTS = {
         new Vec2(1, 1, 0), new Vec2(-1, 1, 0), new Vec2(1, -1, 0), new Vec2(-1, -1, 0),
         new Vec2(1, 0, 1), new Vec2(-1, 0, 1), new Vec2(1, 0, -1), new Vec2(-1, 0, -1),
         new Vec2(0, 1, 1), new Vec2(0, -1, 1), new Vec2(0, 1, -1), new Vec2(0, -1, -1) };

   // 0..255 shuffled by the seed, stored twice so that index sums up to 511 need no wrap.
   private final int[] perm = new int[512];

   /**
    * Builds the identity 0..255 and shuffles it with a Fisher–Yates pass driven by Random(seed),
    * drawing j from 0..i at each step. It then copies the result into both halves of perm.
    */
   NoiseOctave(int seed) {
      final int[] p = new int[256];
      for (int i = 0; i < 256; i++) {
         p[i] = i;
      }
      final Random random = new Random(seed);
      for (int i = 255; i > 0; i--) {
         final int j = random.nextInt(i + 1);
         final int t = p[i];
         p[i] = p[j];
         p[j] = t;
      }
      for (int i = 0; i < 512; i++) {
         perm[i] = p[i & 255];
      }
   }

   /**
    * The int cast truncates toward zero, so a negative non-integer needs one subtracted. For v =
    * -1.5 the cast gives -1, and since -1.5 < -1 the result is -2. For 2.7 the result is 2.
    */
   private static int fastFloor(double v) {
      final int i = (int) v;
      return v < i ? i - 1 : i;
   }

   // Contribution of one corner at offset (dx,dy) with gradient number g.
   private static double corner(int g, double dx, double dy) {
      // t = 0.5 - dx² - dy² reaches zero at distance sqrt(0.5), so a corner farther away adds
      // nothing and nearer weights fade smoothly to it.
      double t = 0.5 - dx * dx - dy * dy;
      if (t <= 0.0) {
         return 0.0;
      }
      // The weight is t to the fourth: for offset (0.3, 0.2), t = 0.37 and t^4 ≈ 0.0187 multiplies
      // the dot product.
      t *= t;
      final Vec2 grad = GRADIENTS[g % 12];
      return t * t * (grad.x * dx + grad.y * dy);
   }

   /**
    * For example, at (0.5, 0.2): s ≈ 0.256, the cell is (0, 0), u = 0 and the first offset is
    * (0.5, 0.2). Since x0 > y0, the middle corner is one step in x, at offset (-0.289, 0.411), and
    * the far corner is at (-0.077, -0.377).
    */
   double noise(double x, double y) {
      // Square-grid cell of the point, and the point's offset from the cell's first corner.
      final double s = (x + y) * SKEW;
      final int i = fastFloor(x + s);
      final int j = fastFloor(y + s);
      final double u = (i + j) * UNSKEW;
      final double x0 = x - (i - u);
      final double y0 = y - (j - u);
      // The lower triangle (x0 > y0) steps in x first, the upper one in y first.
      final int i1 = x0 > y0 ? 1 : 0;
      final int j1 = 1 - i1;
      final double x1 = x0 - i1 + UNSKEW;
      final double y1 = y0 - j1 + UNSKEW;
      final double x2 = x0 - 1.0 + 2.0 * UNSKEW;
      final double y2 = y0 - 1.0 + 2.0 * UNSKEW;
      // Masking keeps negative cells in range too, as -1 & 255 is 255, so the pattern repeats
      // every 256 cells along each axis.
      final int ii = i & 255;
      final int jj = j & 255;
      // The largest index is ii + 1 + perm[jj + 1] = 255 + 1 + 255 = 511, which the doubled table
      // covers. Nesting perm hashes both cell coordinates into one gradient number.
      final double n = corner(perm[ii + perm[jj]], x0, y0)
            + corner(perm[ii + i1 + perm[jj + j1]], x1, y1)
            + corner(perm[ii + 1 + perm[jj + 1]], x2, y2);
      // Scales the sum to about [-1,1].
      return 70.0 * n;
   }
}

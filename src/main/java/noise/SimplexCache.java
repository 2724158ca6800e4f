/*
 * Precomputes summed noise from a NoiseSource into a grid with one short per cellSize-by-cellSize
 * block. sample returns a value for any pixel coordinate from that grid. fill must run before
 * sample, and cellSize must not change between them, because sample maps coordinates with the
 * current cellSize. The masks and trailing-zero shifts treat cellSize as a power of two.
 */
package noise;

import java.lang.reflect.Array;

import app.background.PerfTimer;

public final class SimplexCache {

   public int cellSize = 4;

   public int step;

   public short[][] cache;

   private NoiseSource noiseSource;

   private int height;

   public int width;

   public SimplexCache(final NoiseSource noiseSource, final int width, final int height) {
      this.step = 1;
      this.noiseSource = noiseSource;
      this.width = width;
      this.height = height;
   }

   // values are cached every cellSize units; positions in between are interpolated
   public final short sample(int x, int y) {
      int result = 0;

      // With cellSize 1 the cache matches the pixel grid, so out-of-range coordinates are clamped
      // to width and height and read again.
      if (this.cellSize == 1) {
         try {
            result = this.cache[y][x];
         } catch (final Exception e) {
            if (y < 0) {
               y = 0;
            }
            if (y >= this.height) {
               y = this.height - 1;
            }
            if (x < 0) {
               x = 0;
            }
            if (x >= this.width) {
               x = this.width - 1;
            }

            result = this.cache[y][x];
         }
      } else if ((this.cellSize - 1 & x) == 0 && (this.cellSize - 1 & y) == 0) {
         x >>= Integer.numberOfTrailingZeros(this.cellSize);
         y >>= Integer.numberOfTrailingZeros(this.cellSize);
         try {
            result = this.cache[y][x];
         } catch (final Exception e) {
            if (y < 0) {
               y = 0;
            }
            if (y >= this.cache.length) {
               y = this.cache.length - 1;
            }
            if (x < 0) {
               x = 0;
            }
            if (x >= this.cache[0].length) {
               x = this.cache[0].length - 1;
            }

            result = this.cache[y][x];
         }
      } else {
         if (y < 0) {
            y = 0;
         }
         if (y >= this.height) {
            y = this.height - 1;
         }
         if (x < 0) {
            x = 0;
         }
         if (x >= this.width) {
            x = this.width - 1;
         }

         // With cellSize 4, x = 10 and y = 4 give sx = 2, tx = 2, sy = 1, ty = 0, so the
         // horizontal branch returns s11 + (s12 - s11) * 2 / 4, halfway between two cached values.
         final int sx = x >> Integer.numberOfTrailingZeros(this.cellSize);
         final int sy = y >> Integer.numberOfTrailingZeros(this.cellSize);
         final int tx = x & this.cellSize - 1;
         final int ty = y & this.cellSize - 1;
         int sy1 = sy;
         if (sy1 < 0) {
            sy1 = 0;
         }

         if (sy1 >= this.cache.length) {
            sy1 = this.cache.length - 1;
         }

         int sx1 = sx;
         if (sx1 < 0) {
            sx1 = 0;
         }

         // Needed when width is not a multiple of cellSize: width 10 with cellSize 4 gives two
         // cache columns, and x = 9 yields sx = 2, pulled back to 1.
         if (sx1 >= this.cache[0].length) {
            sx1 = this.cache[0].length - 1;
         }

         final short s11 = this.cache[sy1][sx1];

         if (tx == 0 && ty == 0) {
            result = s11;
         } else if (tx == 0) {
            if (sy1 + 1 >= this.cache.length) {
               result = s11;
            } else {
               final short s21 = this.cache[sy1 + 1][sx1];
               result = (short) (s11 + (s21 - s11) * ty / this.cellSize);
            }
         } else if (ty == 0) {
            if (sx1 + 1 >= this.cache[0].length) {
               result = s11;
            } else {
               final short s12 = this.cache[sy1][sx1 + 1];

               result = (short) (s11 + (s12 - s11) * tx / this.cellSize);
            }
         } else if (sx1 + 1 >= this.cache[0].length) {
            result = s11;
         } else if (sy1 + 1 >= this.cache.length) {
            result = s11;
         } else {
            final short s22 = this.cache[sy1 + 1][sx1 + 1];

            result = (short) (s11 + (s22 - s11) * (tx + ty) / 2 / this.cellSize);
         }
      }

      return (short) result;
   }

   public final void fill() {
      PerfTimer.start("FILLING SIMPLEX CACHE");
      final int[] dims = new int[2];
      // Integer division drops trailing pixels that do not fill a whole block.
      final int rows = dims[0] = this.height / this.cellSize;
      final int cols = dims[1] = this.width / this.cellSize;
      this.cache = (short[][]) Array.newInstance(Short.TYPE, dims);

      for (int row = 0; row < rows; ++row) {
         for (int col = 0; col < cols; ++col) {
            final NoiseSource noiseSource = this.noiseSource;

            final double x = col * this.cellSize;
            final double y = row * this.cellSize * this.step;

            double o = 0.0;

            for (int i = 0; i < noiseSource.octaves.length; ++i) {
               final double f = noiseSource.frequencies[i];
               // Octave i reads the noise at coordinates divided by its frequency, 2^i from
               // NoiseSource, weighted by its amplitude.
               o += noiseSource.octaves[i].noise(x / f, y / f) * noiseSource.amplitudes[i];
            }

            // Narrowing to short truncates toward zero, and a scaled sum outside the short range
            // is not clamped.
            final short v = (short) (o * noiseSource.scale * 1000.0);
            this.cache[row][col] = v;
         }
      }
      PerfTimer.end("FILLING SIMPLEX CACHE");
   }
}

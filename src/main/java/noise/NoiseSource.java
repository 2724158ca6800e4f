package noise;

import java.util.Random;

// Sum of simplex noise octaves
// Scale is used to shrink/grow noise height levels
public final class NoiseSource {

   public double scale = 1.0d;

   NoiseOctave[] octaves;
   double[] frequencies;
   double[] amplitudes;

   // size sets the number of octaves (log2 of size), persistence sets how the
   // amplitudes fall off between octaves, seed makes the noise reproducible
   public NoiseSource(final int size, final double persistence, final int seed) {
      // Octave count is ceil(log2(size)): size 256 gives 8, size 100 gives 7, and size 1 gives
      // none, so the sum is 0.
      final int octaveCount = (int) Math.ceil(Math.log10(size) / Math.log10(2));
      this.octaves = new NoiseOctave[octaveCount];
      this.frequencies = new double[octaveCount];
      this.amplitudes = new double[octaveCount];

      final Random random = new Random(seed);

      for (int i = 0; i < octaveCount; ++i) {
         // Each octave gets its own seed drawn from one Random, so the same seed rebuilds the same
         // octaves.
         this.octaves[i] = new NoiseOctave(random.nextInt());

         this.frequencies[i] = Math.pow(2, i);
         // Weight is persistence^(n - i): with n = 3 and 0.5 the weights are 0.125, 0.25 and 0.5,
         // heaviest on the slowest octave.
         this.amplitudes[i] = Math.pow(persistence, this.octaves.length - i);
      }
   }
}

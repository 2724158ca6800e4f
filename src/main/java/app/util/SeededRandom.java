/*
 * A deterministic 48-bit linear congruential generator that uses the multiplier and addend of
 * java.util.Random. Every draw comes from nextBits, which advances the shared seed, so calls
 * change the sequence in the order they are made. The default constructor seeds from the clock
 * plus the identity hash.
 */
package app.util;

import java.util.Vector;

// deterministic generator: the same seed and the same sequence of calls
// always give the same results

public final class SeededRandom
{
   public long seed;
   public boolean debug;


   public SeededRandom()
   {
      setSeed(System.currentTimeMillis() + System.identityHashCode(this));
   }


   public final int nextBits(int bits)
   {
      seed = (seed * 0x5DEECE66DL + 0xBL) & ((1L << 48) - 1);
      // Returns the top bits of the 48-bit state, so bits should be between 1 and 32.
      return (int)(seed >>> (48 - bits));
   }


   // scrambles the seed and keeps its lower 48 bits
   public final void setSeed(long seed)
   {
      this.seed = (seed ^ 0x5DEECE66DL) & ((1L << 48) - 1);
   }



   public final int nextInt(int boundExcl)
   {
      if (debug)
         new Throwable().printStackTrace();

      if (boundExcl <= 0)
         throw new IllegalArgumentException();

      // check if bound is a power of 2
      if ((boundExcl & -boundExcl) == boundExcl)
         return (int)((boundExcl * (long)nextBits(31)) >> 31);

      int bits, val;
      do {
         bits = nextBits(31);
         val = bits % boundExcl;
      } while (bits - val + (boundExcl - 1) < 0);
      return val;
   }



   public final int[] shuffledIndices(int count)
   {
      if (count <= 0)
         throw new RuntimeException("RYRandom.indices() num=" + count);

      if (count == 1)
         return new int[]{0};

      Vector indices = new Vector();
      for (int i = 0; i < count; i++)
         indices.add(new Integer(i));

      int[] result = new int[count];
      for (int i = 0; i < count; i++) {
         // Drawing from the shrinking list of remaining indices yields a permutation of 0 to
         // count-1 with one draw per element.
         int index = nextInt(indices.size());
         int value = ((Integer)indices.remove(index)).intValue();
         result[i] = value;
      }

      return result;
   }


   // shuffles the array in place
   public final void shuffle(Object[] array)
   {
      if (array == null || array.length == 0)
         return;

      Vector elems = new Vector();
      for (int i = 0; i < array.length; i++)
         elems.add(array[i]);
      for (int i = 0; i < array.length; i++) {
         // Draws one nextInt per element, picking from the elements still left.
         array[i] = elems.remove(nextInt(elems.size()));
      }
   }


   public final boolean nextBoolean()
   {
      // Uses the single highest state bit.
      return nextBits(1) != 0;
   }



}

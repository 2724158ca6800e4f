/*
 * Mutable wrapper holding one double, read and written through its public field.
 */
package app.util;

public final class DoubleHolder
{
   public double value;

   public DoubleHolder()
   {
   }

   public DoubleHolder(double d)
   {
      value = d;
   }
}

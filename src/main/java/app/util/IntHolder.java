/*
 * Mutable wrapper holding one int, read and written through its public field.
 */
package app.util;

public final class IntHolder
{
   public int value;

   public IntHolder()
   {
   }

   public IntHolder(int v)
   {
      value = v;
   }
}

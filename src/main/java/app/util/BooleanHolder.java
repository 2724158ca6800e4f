/*
 * Mutable wrapper holding one boolean, read and written through its public field.
 */
package app.util;

public final class BooleanHolder
{
   public boolean value;

   public BooleanHolder()
   {
   }

   public BooleanHolder(boolean v)
   {
      value = v;
   }
}

/*
 * Mutable wrapper holding one object reference, null until a caller sets it.
 */
package app.util;

public final class ObjectHolder
{
   public Object value;
}

/*
 * Mutable object with one public int width, zero until set.
 */
package app.util;

public final class IntBox
{
 	public int width;
}

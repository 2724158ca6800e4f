package app.util;

/**
 * Plain edges; nothing keeps left ≤ right or top ≤ bottom.
 */
public final class RectBounds
{
   public double left;
   public double top;
   public double right;
   public double bottom;
}

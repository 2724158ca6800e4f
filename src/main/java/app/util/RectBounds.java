package app.util;

/**
 * Plain position and size; nothing keeps width or height non-negative.
 */
public final class RectBounds
{
   public double x;
   public double y;
   public double width;
   public double height;
}

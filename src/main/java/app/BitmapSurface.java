package app;

import android.graphics.Bitmap;

import app.util.Cursor;

/**
 * Pixel cursor over a bitmap: advance reads and seek writes one ARGB colour int. After reset, both
 * throw NullPointerException.
 */
public final class BitmapSurface implements Cursor {
  private Bitmap bitmap;
  public BitmapSurface(Bitmap bitmap, String name) {
    this.bitmap = bitmap;
  }
  @Override
  public final int advance(int x, int y) {
    final int pixel = this.bitmap.getPixel(x, y);
    return pixel;
  }
  @Override
  public final void reset() {
    this.bitmap = null;
  }
  @Override
  public final void seek(int x, int y, int value) {
    this.bitmap.setPixel(x, y, value);
  }
}

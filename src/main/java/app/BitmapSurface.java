package app;

import android.graphics.Bitmap;

import app.util.Cursor;

/**
 * Pixel access to a bitmap: getPixel reads and setPixel writes one ARGB colour int. After release, both
 * throw NullPointerException.
 */
public final class BitmapSurface implements Cursor {
  private Bitmap bitmap;
  public BitmapSurface(Bitmap bitmap, String name) {
    this.bitmap = bitmap;
  }
  @Override
  public final int getPixel(int x, int y) {
    return this.bitmap.getPixel(x, y);
  }
  @Override
  public final void release() {
    this.bitmap = null;
  }
  @Override
  public final void setPixel(int x, int y, int value) {
    this.bitmap.setPixel(x, y, value);
  }
}

package app.util;

/**
 * Instances are obtained from GraphicsContext.openPixels by name.
 */
public interface Cursor
{
	void setPixel(int x, int y, int color);

	int getPixel(int x, int y);

	void release();
}

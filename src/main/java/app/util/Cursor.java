package app.util;

/**
 * Instances are obtained from GraphicsContext.openCursor by name.
 */
public interface Cursor
{
	void seek(int layer, int column, int para);

	int advance(int column, int para);

	void reset();
}

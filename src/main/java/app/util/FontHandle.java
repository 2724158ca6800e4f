package app.util;

/**
 * Created by GraphicsContext.loadFont with a name and an initial size.
 */
public interface FontHandle
{
	void setSize(int size);

	void setBold(boolean on);

	void dispose();
}

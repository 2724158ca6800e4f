package app.util;

/**
 * Created by GraphicsContext.loadSound with a name and an initial volume.
 */
public interface FontHandle
{
	void setVolume(int percent);

	void setLooping(boolean on);

	void dispose();
}

package app.util;

/**
 * Obtained from GraphicsContext.getMusicPlayer; play starts a track by name and calls the callback
 * when it ends.
 */
public interface Listener
{
	void play(String track, EventCallback callback);

	void setEnabled(boolean on);

	void setVolume(int volume);
}

package app.util;

/**
 * Obtained from GraphicsContext.getListener; callbacks register per property name.
 */
public interface Listener
{
	void register(String property, EventCallback callback);

	void setEnabled(boolean on);

	void setMode(int mode);
}

package app.util;

/**
 * Per-frame platform step, run by Menu.tick before the menus draw. Nothing needs it yet.
 */
public class Platform {
	public static Platform instance = new Platform();

	public void update() {
	}
}

/*
 * Abstract base for timed actors; subclasses implement update and may override onTick.
 */
package game.boss;

public abstract class Actor {
	public static int[] shadowColors = { -2, 0 };
	public int shadowAlpha = 96;
	public int duration;
	public int elapsed;

	public abstract void update();

	public void onTick() {
	}
}

/*
 * Shared state for flying actors: a variant index and normalized start and end coordinates.
 */
package game.boss;

public abstract class FlyerBase extends Actor {
    public int variant;
    public static int[] burstSizes = {5, 10, 15, 20};
    public static int limit = 100;
    public double fromX;
    public double fromY;
    public double toX;
    public double toY;
}

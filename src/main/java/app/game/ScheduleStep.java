/*
 * Plain holder for one parsed schedule step's four numbers.
 */
package app.game;

public final class ScheduleStep {

	public int offsetPercent;
	public double lengthRatio;
	public int repeatCount;
	public double spacingRatio;

}

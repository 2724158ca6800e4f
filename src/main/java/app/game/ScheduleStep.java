package app.game;

/**
 * One four-number step group, in HazardSchedule's parse order.
 */
public final class ScheduleStep {

	public int offsetPercent;
	public double lengthRatio;
	public int repeatCount;
	public double spacingRatio;

}

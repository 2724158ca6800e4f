package app.game;

public final class Bounds {
	public int start;
	public int end;

	/**
	 * The collector and name are unused; both bounds start at zero.
	 */
	public Bounds(StatsCollector collector, String name) {
		this.start = 0;
		this.end = 0;
	}
}

package app.game;

public final class Bounds {
	public int amount;
	public int count;

	/**
	 * The collector and name are unused; both totals start at zero.
	 */
	public Bounds(StatsCollector collector, String name) {
		this.amount = 0;
		this.count = 0;
	}
}

package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Random-interval trigger: tick returns true each time its count reaches the current limit, then
 * draws a fresh limit around period. save and the stream constructor use the same order: period,
 * limit, elapsed.
 */
public final class Timer {

	public Game owner;
	private int period;
	private int limit;
	private int elapsed;

	public Timer(Game game, int period, int limit) {
		this.owner = game;
		this.period = period;
		this.limit = limit;
		this.elapsed = 0;
	}

	public Timer(Game game, DataInputStream in) throws IOException {
		this.owner = game;
		this.period = in.readInt();
		this.limit = in.readInt();
		this.elapsed = in.readInt();
	}

	public final void save(DataOutputStream out) throws IOException {
		out.writeInt(period);
		out.writeInt(limit);
		out.writeInt(elapsed);
	}

	/**
	 * Period 0 never fires. After firing, the limit runs from period/2 to period/2 + period - 1,
	 * so period 10 gives 5 to 14 ticks.
	 */
	public final boolean tick() {
		boolean fired = false;
		if (period != 0 && ++elapsed >= limit) {
			elapsed = 0;
			limit = (period / 2)
					+ owner.randomSeed.nextInt(period);
			fired = true;
		}
		return fired;
	}
}

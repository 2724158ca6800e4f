/*
 * Builds a timed schedule from one text line and drives a speed value from it during play. The
 * constructor parses five header numbers (start and end percent, start and end speed ratios,
 * jitter factor) and groups of four step numbers. init must then run with the game: it turns
 * percents into ticks, fills times with randomly jittered step times and sets the speed endpoints.
 * updateSpeed reads game.elapsedTicks and interpolates between the endpoints inside the window,
 * adding random jitter and an optional comfort-band scaling. readState and writeState carry the
 * runtime fields in one fixed order.
 */
package app.game;

import com.google.ads.Utils;
import app.util.SeededRandom;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Vector;

public final class TrainSchedule {

	// Properties
	private int offset;
	private int endPercent;
	private double startRatio;
	private double endRatio;
	private double factor;
	/**
	 * Parsed ScheduleStep entries; only init reads them, and writeState does not save them.
	 */
	private Vector steps;

	// State/properties
	private boolean useSavedRandom;
	public int compressorMode;

	// Internal State
	public Game game;
	public long startTime;
	public long endTime;
	public int speed;
	public int comfortBand;
	/**
	 * Tick times filled by init; as a HashSet, equal jittered times collapse into one entry.
	 */
	public HashSet times;

	// Speed interpolation
	public int startSpeed;
	private int endSpeed;

	public TrainSchedule(final String line) {
		this.steps = new Vector();
		// speed stays -1 until updateSpeed first sets it.
		this.speed = -1;
		this.times = new HashSet();

		if (line != null) {
			parse(line);
		}
	}

	private void parse(final String line) {
		String[] tokens = null;
		try {
			// Example: "10 90 1.0 2.0 0.5 50 0.2 3 0.1" gives offset 10, endPercent 90, ratios 1.0
			// and 2.0, factor 0.5, and one step at 50% with length 0.2, 3 repeats and spacing 0.1.
			tokens = Utils.split(line, " \t:=/|()[]{},");
			this.offset = Integer.parseInt(tokens[0]);
			this.endPercent = Integer.parseInt(tokens[1]);
			this.startRatio = Double.parseDouble(tokens[2]);
			this.endRatio = Double.parseDouble(tokens[3]);
			this.factor = Double.parseDouble(tokens[4]);
		} catch (Exception e) {
		}

		// A failure in the header is swallowed and leaves later header fields at zero, but step
		// parsing still runs on any tokens; a last group shorter than four, or a token that is not
		// a number, throws out of the constructor.
		for (int i = 5; tokens != null && i < tokens.length; i += 4) {
			int offsetPct = Integer.parseInt(tokens[i]);
			double lengthRatio = Double.parseDouble(tokens[i + 1]);
			int repeatCount = Integer.parseInt(tokens[i + 2]);
			double spacingRatio = Double.parseDouble(tokens[i + 3]);
			// A repeat count of 0 becomes 1, so such a step still yields one time.
			if (repeatCount == 0) {
				repeatCount = 1;
			}

			ScheduleStep step = new ScheduleStep();
			this.steps.add(step);
			step.offsetPercent = offsetPct;
			step.lengthRatio = lengthRatio;
			step.repeatCount = repeatCount;
			step.spacingRatio = spacingRatio;
		}
	}

	public final void updateSpeed() {
		// Outside [startTime, endTime), speed keeps its last value.
		if (this.game.elapsedTicks < this.startTime || this.game.elapsedTicks >= this.endTime)
			return;

		long timeIntoSchedule = this.game.elapsedTicks - this.startTime;
		long totalWindow = this.endTime - this.startTime;
		// Linear interpolation: with startSpeed 100, endSpeed 200, a 1000-tick window and 250
		// ticks in, this gives 100 + 250*100/1000 = 125; the multiply comes before the divide so
		// precision is kept.
		int baseSpeed = this.startSpeed + (int) (timeIntoSchedule * (this.endSpeed - this.startSpeed) / totalWindow);
		if (baseSpeed <= 0)
			baseSpeed = 1;

		int maxJitter = (int) (this.game.ticksPerPercent() * this.factor);
		// Must be the same stream init used.
		SeededRandom rng = this.useSavedRandom ? this.game.randomSeed : this.game.unsavedRandom;
		int clampedSpeed;
		if (maxJitter > 1) {
			// The base is moved by half of maxJitter minus one draw from rng, so with maxJitter 10
			// it moves by 5 minus the draw.
			int offset = maxJitter / 2 - rng.nextInt(maxJitter);
			clampedSpeed = offset + baseSpeed;
		} else {
			clampedSpeed = baseSpeed;
		}

		if (clampedSpeed > 0) {
			this.speed = clampedSpeed;
		} else {
			this.speed = 1;
		}

		int deadzone = maxJitter;
		// With compressorMode non-zero, the host's comfort band replaces the jittered speed for
		// bands -2, -1, 1 and 2: with baseSpeed 90 and deadzone 20, -2 gives (90-10)/2 = 40, -1
		// gives 160/3 = 53, 1 gives 400/3 = 133 and 2 gives 200; any other band keeps the jittered
		// speed.
		if (this.compressorMode != 0) {
			this.comfortBand = this.game.host.computeComfortBand();
			if (this.comfortBand == -2) {
				this.speed = (baseSpeed - deadzone / 2) / 2;
			}
			if (this.comfortBand == -1) {
				this.speed = ((baseSpeed - deadzone / 2) << 1) / 3;
			}
			if (this.comfortBand == 1) {
				this.speed = (((deadzone / 2 + baseSpeed) << 2) / 3);
			}
			if (this.comfortBand == 2) {
				this.speed = (baseSpeed + deadzone / 2) << 1;
			}
			if (this.speed <= 0) {
				this.speed = 1;
			}
		}
	}

	/**
	 * Reads the fields in the exact order writeState writes them; times, steps and the parsed
	 * percents and ratios are not in the stream, and init with loading true does not rebuild them
	 * either.
	 */
	public final void readState(final DataInputStream stream) throws IOException {
		this.useSavedRandom = stream.readBoolean();
		this.startTime = stream.readLong();
		this.endTime = stream.readLong();
		this.speed = stream.readInt();
		this.startSpeed = stream.readInt();
		this.endSpeed = stream.readInt();
		this.factor = stream.readDouble();
		this.compressorMode = stream.readInt();
		this.comfortBand = stream.readInt();
	}

	public final void writeState(final DataOutputStream stream) throws IOException {
		stream.writeBoolean(this.useSavedRandom);
		stream.writeLong(this.startTime);
		stream.writeLong(this.endTime);
		stream.writeInt(this.speed);
		stream.writeInt(this.startSpeed);
		stream.writeInt(this.endSpeed);
		stream.writeDouble(this.factor);
		stream.writeInt(this.compressorMode);
		stream.writeInt(this.comfortBand);
	}

	public final void setCompressorMode(final String tag) {
		// A null or empty tag leaves compressorMode unchanged.
		if (tag != null && tag.length() != 0) {
			try {
				this.compressorMode = Integer.parseInt(tag);
			} catch (Exception e) {
				// A bad tag is logged and compressorMode stays unchanged.
				Utils.log("???: " + tag);
				e.printStackTrace();
			}
		}
	}

	public final void init(final Game session, final boolean useSavedRandom, final boolean loading) {
		this.game = session;
		this.useSavedRandom = useSavedRandom;
		// When loading, only the session and useSavedRandom are stored.
		if (!loading) {
			SeededRandom rng;
			if (this.useSavedRandom) {
				rng = this.game.randomSeed;
			} else {
				rng = this.game.unsavedRandom;
			}
			long sessionTicks = this.game.totalGameTicks();
			long ticksPerPct = this.game.ticksPerPercent();
			// endPercent -1 stands for the whole session; otherwise, with sessionTicks 6000,
			// endPercent 90 gives endTime 5400, and offset 10 gives startTime 600.
			if (this.endPercent == -1) {
				this.endPercent = 100;
				this.endTime = sessionTicks;
			} else {
				this.endTime = this.endPercent * sessionTicks / 100L;
			}

			this.startTime = this.offset * sessionTicks / 100L;

			// Every rng draw here happens in step order, so adding, removing or reordering steps
			// shifts every later value taken from the same stream.
			for (int stepIndex = 0; stepIndex < this.steps.size(); stepIndex++) {
				ScheduleStep step = (ScheduleStep) this.steps.get(stepIndex);
				long baseTime = step.offsetPercent * sessionTicks / 100L;
				// With ticksPerPct 60, lengthRatio 0.2 gives jitter 12, so a step at 50% (3000
				// ticks) moves by 6 minus one draw; each repeat then takes its own spacing draw
				// around that moved time.
				int jitter = (int) (ticksPerPct * step.lengthRatio);
				if (jitter > 1) {
					baseTime += (long) (jitter / 2 - rng.nextInt(jitter));
				}

				int spacing = (int) (ticksPerPct * step.spacingRatio);

				for (int repeatIdx = 0; repeatIdx < step.repeatCount; repeatIdx++) {
					long swingTime;
					if (spacing > 1) {
						swingTime = spacing / 2 - rng.nextInt(spacing) + baseTime;
					} else {
						swingTime = baseTime;
					}
					// A time of 0 is stored as 1.
					if (swingTime == 0L) {
						swingTime = 1L;
					}
					this.times.add(swingTime);
				}
			}

			// The speed endpoints scale the ratios by ticksPerPct; for example, 60 and 1.5 give
			// 90.
			this.startSpeed = (int) (ticksPerPct * this.startRatio);
			this.endSpeed = (int) (ticksPerPct * this.endRatio);
		}
	}

	public final boolean isFinished() {
		// True only when endTime is zero or negative and no times are left.
		return this.endTime <= 0L && this.times.isEmpty();
	}

}

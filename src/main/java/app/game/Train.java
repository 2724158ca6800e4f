package app.game;

import app.track.RYTrack;
import app.track.RyStationBlock;

/**
 * Train running over a chain of track segments. The head lies in the first
 * segment and the cars are laid out backwards from it.
 *
 * Types 0 and 1 turn around at the end of the line; type 2 crashes there.
 */
public final class Train {
	private static final int TYPE_NORMAL = 0;
	private static final int TYPE_HANDCAR = 1;
	private static final int TYPE_CRAZY = 2;
	public int lineId;
	public int trainType;
	public long startTime;
	public int carCount;
	public boolean reversed; // toggled each time the train turns around
	public double[] carX;
	public int[] drawnCarKinds;
	public double[] carTrackPos; // offset of each car boundary in its segment
	public int[] carTrackIdx; // segment index of each car boundary
	public double frontPos; // head position in the first segment
	public double[] carY;
	public RYTrack[] segments;
	public boolean[] segmentForward;
	public double[] segmentFrom;
	public double[] segmentRemain;
	public double[] segmentEnd;
	public int occupiedCount; // number of segments the train covers
	public double speed;
	public double acceleration;
	public double maxSpeed;
	public int delayTicks;
	public int pendingSwitch;
	public int[] stats = new int[3];
	public int[] carKinds;
	public int waitTicks;
	public int flags;
	public boolean stopped;
	public String soundName = "train_ok";
	private int soundVolume = 100;
	public Game game;

	public Train(Game game) {
		this.game = game;
	}

	public Train(Game game, int startSlot, int line, int type) {
		this.game = game;
		startTime = game.elapsedTicks;
		lineId = line;
		trainType = type;
		if (type == TYPE_HANDCAR)
			soundName = "telega_ok";
		if (type == TYPE_CRAZY)
			soundName = "train_crazy_run";

		game.host.configureTrain(this, game.slots[startSlot]);

		// These arrays are sized from carCount, so configureTrain must set it first.
		carX = new double[carCount];
		carY = new double[carCount];
		drawnCarKinds = new int[carCount];
		// One more entry than cars, since both the head and the tail are boundaries.
		carTrackIdx = new int[carCount + 1];
		carTrackPos = new double[carCount + 1];

		// number of segment slots
		int spaces = carCount * game.gameConfig.getInt("train_car_len") / 100 + 1 + 2;

		segments = new RYTrack[spaces];
		segmentForward = new boolean[spaces];
		segmentFrom = new double[spaces];
		segmentRemain = new double[spaces];
		segmentEnd = new double[spaces];

		game.trains.add(this);

		startFrom(startSlot);

		if (soundName != null && soundName.length() > 0 && soundVolume > 5) {
			Analytics.createSound(soundName, soundVolume);
		}
	}

	private void startFrom(int start) {
		RyStationBlock from = this.game.slots[start].block;
		// Throws if the start slot's node has no switch segment to begin on.
		if (from.direction.selectedTrack == null) {
			throw new RuntimeException("RYTrain.startFrom() from.m_Dir.m_Switch == null");
		}
		speed = 0;
		segments[0] = from.direction.selectedTrack;
		if (!from.reversed) {
			segmentForward[0] = true;
		} else {
			segmentForward[0] = false;
		}
		// the node's edges follow the first segment
		for (int i = 1; i < segments.length; i++) {
			// Edges beyond the free slots are dropped; all take the first segment's direction.
			if (i <= from.edges.length) {
				segments[i] = from.edges[i - 1];
				segmentForward[i] = segmentForward[0];
			} else
				break;
		}
		frontPos = 1;
		layoutCars();
	}

	/**
	 * Reverses the route of the train, so that the tail becomes the head.
	 */
	private void reverse() {
		speed = 0.0d;
		// Lays out with the head at the far end of the first segment, so that occupiedCount and
		// the tail's covered length are known before the route is flipped.
		this.frontPos = this.game.trackWidth(this.segments[0]);
		layoutCars();
		// The tail's covered length in the last segment becomes the new head position.
		this.frontPos = this.segmentFrom[this.occupiedCount - 1];
		RYTrack[] currentDir = new RYTrack[this.occupiedCount];
		boolean[] currentDirDir = new boolean[this.occupiedCount];
		System.arraycopy(this.segments, 0, currentDir, 0, this.occupiedCount);
		System.arraycopy(this.segmentForward, 0, currentDirDir, 0, this.occupiedCount);
		// Reverses the order and flips each direction, so the old tail segment leads.
		for (int i = 0; i < this.occupiedCount; i++) {
			this.segments[i] = currentDir[(this.occupiedCount - i) - 1];
			this.segmentForward[i] = !currentDirDir[(this.occupiedCount - i) - 1];
		}
		this.reversed = !this.reversed;
		layoutCars();
		this.game.host.onTrainDone(this);
	}

	/*
	 * Computes the part of every segment covered by the train and the segment
	 * and offset of every car boundary.
	 */
	private void layoutCars() {
		double mc = this.frontPos;
		double temp_pos = carCount * game.gameConfig.getInt("train_car_len"); // whole train length
		double wdt = temp_pos - mc; // length left behind the first segment

		segmentFrom[0] = mc;
		// segmentFrom holds the covered length of each segment. segmentRemain..segmentEnd is the
		// covered span in segment coordinates, mirrored for reversed segments. Equal length and
		// head position counts as fitting in one segment.
		if (!(segmentFrom[0] >= temp_pos)) {
			// the train covers more than one segment
			double temp_len = game.trackWidth(segments[0]);

			if (segmentForward[0]) {
				segmentRemain[0] = 0;
				segmentEnd[0] = mc;
			} else {
				segmentRemain[0] = temp_len - mc;
				segmentEnd[0] = temp_len;
			}

			// Example: length 150, head at 40, widths 100: the second segment is full (wdt 10),
			// the third covers 10 (wdt -90), occupiedCount becomes 3.
			for (int i = 1; i < segments.length; i++) {
				temp_len = game.trackWidth(segments[i]);

				segmentFrom[i] = temp_len;
				wdt -= temp_len;

				if (wdt < 0) {
					// the tail ends inside this segment
					segmentFrom[i] -= -wdt;
					if (segmentForward[i]) {
						segmentRemain[i] = -wdt;
						segmentEnd[i] = temp_len;
					} else {
						segmentRemain[i] = 0;
						segmentEnd[i] = temp_len - -wdt;
					}
				} else {
					segmentRemain[i] = 0;
					segmentEnd[i] = temp_len;
				}

				// Only reached once the tail is placed; i++ turns the index into a count.
				if (wdt <= 0) {
					i++;
					occupiedCount = i;
					break;
				}
			}
		} else {
			// the whole train lies in the first segment
			segmentFrom[0] = temp_pos;
			occupiedCount = 1;

			int len = game.trackWidth(segments[0]);

			if (segmentForward[0]) {
				// Forward span is [head - length, head], e.g. head 120, length 50 gives 70..120.
				segmentRemain[0] = mc - temp_pos;
				segmentEnd[0] = mc;
			} else {
				segmentRemain[0] = len - mc;
				segmentEnd[0] = len - (mc - temp_pos);
			}
		}

		// split the train into cars along the segments
		int carLen = game.gameConfig.getInt("train_car_len");
		carTrackIdx[0] = 0;
		carTrackPos[0] = mc;
		int trk = 0;
		int car = 1;
		double remain = carLen;
		// Walks back from the head. remain is the car length still to place, and each boundary is
		// stored as segment index plus the length left behind it in that segment.
		while (true) {
			if (mc >= remain) {
				if (car >= this.carTrackIdx.length) {
					System.out.println("RYTrain.correctTracksArray() m_CarTrackIdx.length " + this.carTrackIdx.length);
					System.out.println("RYTrain.correctTracksArray() m_NumCars " + this.carCount);
					System.out.println("RYTrain.correctTracksArray() tr_idx " + trk);
					System.out.println("RYTrain.correctTracksArray() tr_len " + mc);
					System.out.println("RYTrain.correctTracksArray() car_len " + remain);
				}
				mc -= remain;
				this.carTrackIdx[car] = trk;
				this.carTrackPos[car] = mc;
				car++;

				// Stops after the tail boundary, the carCount + 1st entry.
				if (car != this.carTrackPos.length) {
					// A boundary exactly at a segment's end moves on to the next segment with its
					// full width.
					if (mc == 0) {
						trk++;
						mc = game.trackWidth(this.segments[trk]);
						remain = carLen;
						continue;
					}
					remain = carLen;
					continue;
				}
				return;
			}
			// the car goes on into the next segment
			remain -= mc;
			trk++;
			mc = game.trackWidth(this.segments[trk]);
		}
	}

	/**
	 * Advances the train by one tick: counts down delays, stops at stations,
	 * moves the head and turns around or crashes at the end of the line.
	 */
	public final void tick() {
		if (this.delayTicks > 0) {
			this.delayTicks--;
		} else {
			if (this.waitTicks <= 0) {

				// the train is at a station if every covered segment belongs to a slot
				int slot = -1;
				// slot ends as -1 as soon as one covered segment has no slot, so a stop needs the
				// whole train in slot segments. The last segment's slot is the one reported.
				for (int i = 0; i < this.occupiedCount; i++) {
					RYTrack curtrk = this.segments[i];
					slot = game.slotOf(curtrk);
					if (slot == -1)
						break;
				}
				if (slot != -1) {
					// Arrival is asked again each tick while the train stays; a refusal schedules
					// a turnaround after train_wait_turn_on_st ticks.
					if (!game.host.arriveAtStation(this, slot)) {
						// not accepted: turn around after a wait
						this.pendingSwitch = slot;
						this.waitTicks = game.gameConfig.getInt("train_wait_turn_on_st");
					}
					return;
				}

				RYTrack oldSeg = this.segments[0];
				double oldFrontPos = this.frontPos;
				// Speed is added before acceleration, so a train starting at 0 does not move on
				// its first tick.
				if (this.speed > 0) {
					this.frontPos += this.speed;
				}

				if (this.frontPos > this.game.trackWidth(this.segments[0])) {

					// the head left the first segment
					if ((this.trainType == TYPE_NORMAL || this.trainType == TYPE_HANDCAR)
							&& ((this.segmentForward[0] && this.segments[0].stopsForward())
									|| (!this.segmentForward[0] && this.segments[0].stopsBack()))) {
						reverse();
						return;
					}

					RYTrack next = this.segments[0].nextTrack(this.segmentForward[0]);
					if (next == null) {
						// end of the line
						if (this.trainType == TYPE_NORMAL || this.trainType == TYPE_HANDCAR) {
							reverse();
							return;
						} else {
							// The head stays put and one crash is placed at the middle of the
							// covered span, e.g. span 20..100 gives 60. It is only added when
							// findCrash returns null for that track and position.
							this.frontPos = oldFrontPos;
							int crashPos = (int) ((this.segmentEnd[0] + this.segmentRemain[0]) / 2.0D);
							CrashChecker checker = this.game.crashChecker;
							RYTrack affectedTrack = this.segments[0];
							if (checker.findCrash(affectedTrack, crashPos, null) == null) {
								CrashEvent crash = new CrashEvent(checker.game);
								crash.segmentA = affectedTrack;
								crash.position = crashPos;
								checker.game.triggerEvent(crash);
							}
							return;
						}

					}

					// direction on the next segment, from the node it shares with the current one
					boolean rDir2;
					// Forward travel leaves through node2, backward through node1. The next
					// segment runs forward if it is entered at its node1; a segment not touching
					// that node throws.
					if (this.segmentForward[0]) {
						if (next.node1.cell == this.segments[0].node2.cell) {
							rDir2 = true;
						} else if (next.node2.cell == this.segments[0].node2.cell) {
							rDir2 = false;
						} else {
							throw new RuntimeException("RYTrain.onNextTick() err1");
						}

					} else {
						if (next.node1.cell == this.segments[0].node1.cell) {
							rDir2 = true;
						} else if (next.node2.cell == this.segments[0].node1.cell) {
							rDir2 = false;
						} else {
							throw new RuntimeException("RYTrain.onNextTick() err2");
						}
					}
					// insert the next segment at the front
					System.arraycopy(this.segments, 0, this.segments, 1, this.segments.length - 1);
					System.arraycopy(this.segmentForward, 0, this.segmentForward, 1, this.segmentForward.length - 1);
					this.segments[0] = next;
					this.segmentForward[0] = rDir2;
					this.occupiedCount++;

					// Keeps the overshoot: width 100 with the head at 104 gives 4 in the new
					// segment.
					this.frontPos -= this.game.trackWidth(oldSeg);

				}
				layoutCars();

				// accelerate up to the maximum speed
				if (this.speed < this.maxSpeed) {
					this.speed += this.acceleration;
					if (this.speed > this.maxSpeed) {
						this.speed = this.maxSpeed;
					}
				}
			} else {
				this.waitTicks--;
				// Only the tick that reaches 0 exactly turns the train. startFrom resets speed and
				// route from the pending slot.
				if (this.waitTicks == 0) {
					// turn around and start again from the pending slot
					this.reversed = !this.reversed;
					startFrom(this.pendingSwitch);
				}
			}
		}

	}
}

/*
 * On each spawnChild call, chooses between a plain strike at a random spawn point and a bad strike
 * that fires a CrashEvent in the middle third of a random active track. Both kinds notify modules
 * with "fire". Up to startTick every strike is plain. After it, a chance of 0 or more is the
 * percent odds of a bad strike, and a negative chance takes bad strikes from a randomly built
 * pattern. comfortBand or the host compressor below 0 adds bad strikes, and above 0 removes them.
 */
package game.boss;

import app.game.CrashEvent;
import app.game.Game;
import app.game.Analytics;
import app.game.TrainSchedule;
import app.track.RYTrack;
import app.util.GraphicsContext;
import app.util.PointDouble;
import app.util.SeededRandom;
import com.google.ads.Utils;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class Lightning extends Sprite {
	private int phase;
	private RYTrack strikeBlock;
	private int strikePosition;
	private double fireX;
	private double fireY;
	private byte[] pattern;
	private int patternIndex;
	private PointDouble scratchPoint = new PointDouble();
	private int chance;
	private long startTick;

	public Lightning(Game stage, boolean shouldLoad) {
		this.stage = stage;
		this.stage.modules.add(this);
		schedule = new TrainSchedule(this.stage.gameConfig.getString("ss:" + "lighting"));
		schedule.init(this.stage, true, shouldLoad);
		// Only a fresh game reads the strike settings; a loaded game gets them from readState.
		if (!shouldLoad) {
			long totalTicks = this.stage.totalGameTicks();
			try {
				// Example: fields "30 50" with 6000 total ticks give chance 30 and startTick 3000.
				// Missing or non-numeric fields, or a negative chance that buildPattern rejects,
				// fall back to 0 and 0.
				String[] fields = Utils.split(
						this.stage.gameConfig.getString("ss:" + "lighting_flg"), " \t:=/|()[]{},");
				chance = Integer.parseInt(fields[0]);
				startTick = Integer.parseInt(fields[1]);
				startTick = (startTick * totalTicks) / 100;
				if (chance < 0) {
					buildPattern();
				}
			} catch (Exception e) {
				chance = 0;
				startTick = 0;
			}
			schedule.setCompressorMode(this.stage.gameConfig.getString("ss:" + "lighting_compressor"));
		}
	}

	private void drawBolt(int x1, int y1) {
		SeededRandom rng = stage.unsavedRandom;
		int step = GraphicsContext.baseWidth / 10;
		// Each bend is x1 shifted by between -step+1 and +step; with a base width of 320, step is
		// 32.
		int midX1 = x1 + step - rng.nextInt(step << 1);
		int midX2 = x1 + step - rng.nextInt(step << 1);
		int midY1 = y1 / 3;
		int midX3 = x1 + step - rng.nextInt(step << 1);
		int midY2 = (y1 << 1) / 3;
		int brush = GraphicsContext.scale320Nonzero(3);
		// Zigzag from the top of the screen down to the strike point
		GraphicsContext.instance.drawLinePath(-256, brush, midX1, 0, midX2, midY1);
		GraphicsContext.instance.drawLinePath(-256, brush, midX2, midY1, midX3, midY2);
		GraphicsContext.instance.drawLinePath(-256, brush, midX3, midY2, x1, y1);
	}

	private void buildPattern() {
		int strikes = 0;
		int size = 0;
		patternIndex = 0;
		// -chance picks a pattern of size slots, strikes of them bad; chance -5 means 2 bad slots
		// out of 4.
		switch (-chance) {
		case 1:
			strikes = 1;
			size = 10;
			break;
		case 2:
			strikes = 1;
			size = 5;
			break;
		case 3:
			strikes = 1;
			size = 3;
			break;
		case 4:
			strikes = 4;
			size = 10;
			break;
		case 5:
			strikes = 2;
			size = 4;
			break;
		case 6:
			strikes = 6;
			size = 10;
			break;
		case 7:
			strikes = 7;
			size = 10;
			break;
		case 8:
			strikes = 8;
			size = 10;
			break;
		case 9:
			strikes = 9;
			size = 10;
			break;
		}
		// When called from the constructor, an unlisted chance ends in the fallback to chance 0.
		if (size == 0) {
			throw new RuntimeException();
		}
		// Slots removed at random stay 0 and become strikes; the rest are marked 1
		pattern = new byte[size];
		Vector indices = new Vector();
		int i;
		for (i = 0; i < pattern.length; i++) {
			indices.add(Integer.valueOf(i));
		}
		for (i = 0; i < strikes; i++) {
			indices.remove(stage.randomSeed.nextInt(indices.size()));
		}
		for (i = 0; i < indices.size(); i++) {
			pattern[((Integer) indices.get(i)).intValue()] = 1;
		}
	}

	@Override
	public final void setMode(int state) {
		// A negative phase draws at the stored fire point, and a positive one recomputes the track
		// point each frame. Either way the bolt shows for seven frames, phases 2 to 8, before
		// phase returns to 0.
		if (state == 9 && phase != 0) {
			if (phase < 0) {
				phase--;
				if (phase == -9) {
					phase = 0;
				} else {
					drawBolt(stage.boardView.scaleX(fireX), stage.boardView.scaleY(fireY));
				}
			} else {
				phase++;
				if (phase == 9) {
					phase = 0;
					return;
				}
				PointDouble point = scratchPoint;
				stage.boardView.computePoint(strikeBlock, strikePosition, point);
				drawBolt(stage.boardView.scaleX(point.x), stage.boardView.scaleY(point.y));
			}
		}
	}

	@Override
	public final void readState(DataInputStream in) throws IOException {
		schedule.readState(in);
		chance = in.readInt();
		startTick = in.readLong();
		// Pattern fields follow only for a negative chance, mirroring writeState; the index and
		// length are single bytes.
		if (chance < 0) {
			patternIndex = in.readByte();
			pattern = new byte[in.readByte()];
			in.read(pattern);
		}
	}

	@Override
	public final void writeState(DataOutputStream out) throws IOException {
		schedule.writeState(out);
		out.writeInt(chance);
		out.writeLong(startTick);
		if (chance < 0) {
			out.writeByte((byte) patternIndex);
			out.writeByte((byte) pattern.length);
			out.write(pattern);
		}
	}

	@Override
	public final String getName() {
		return "lighting";
	}

	@Override
	public final boolean spawnChild() {
		int strikeBits;
		// Strikes up to and including startTick are always plain.
		if (stage.elapsedTicks <= startTick) {
			strikeBits = 0;
		} else {
			int mode = stage.host.getCompressor();
			if (chance < 0) {
				// A 0 slot is a bad strike; when the pattern runs out a new one is built.
				if (pattern[patternIndex] != 0) {
					strikeBits = 0;
				} else {
					strikeBits = 1;
				}
				patternIndex++;
				if (patternIndex == pattern.length) {
					buildPattern();
				}
				// Negative comfort turns a plain strike bad two times in three, and positive
				// comfort turns a bad one plain two times in three; if both apply, both steps run
				// in order.
				if ((schedule.comfortBand < 0 || mode < 0) && strikeBits == 0 && stage.randomSeed.nextInt(3) != 0) {
					strikeBits = 1;
				}
				if ((schedule.comfortBand > 0 || mode > 0) && strikeBits != 0 && stage.randomSeed.nextInt(3) != 0) {
					strikeBits = 0;
				}
			} else {
				int odds = chance;
				if (schedule.comfortBand < 0 || mode < 0) {
					// Example with chance 30: negative gives 65, positive gives 15, and both give
					// 32.
					odds += (100 - odds) / 2;
				}
				if (schedule.comfortBand > 0 || mode > 0) {
					odds /= 2;
				}
				if (stage.randomSeed.nextInt(100) < odds) {
					strikeBits = 1;
				} else {
					strikeBits = 0;
				}
			}
		}
		if (strikeBits == 0) {
			phase = -1;
			PointDouble point = pickSpawnPoint();
			fireX = point.x;
			fireY = point.y;
			stage.notifyModules("fire", point);
			Analytics.playSoundEffect("thunder_good");
		} else {
			Vector active = new Vector();
			for (int i = 0; i < stage.allTracks.size(); i++) {
				RYTrack track = (RYTrack) stage.allTracks.get(i);
				if (track.active) {
					active.add(track);
				}
			}
			// With fewer than three active tracks no bad strike happens, phase is left unchanged
			// and false is returned.
			if (active.size() < 3) {
				return false;
			}
			strikeBlock = (RYTrack) active.get(stage.randomSeed.nextInt(active.size()));
			int blockWidth = Game.trackWidth(strikeBlock);
			int offset = blockWidth / 3;
			// Middle third of the track: width 90 gives 30 to 59.
			strikePosition = (stage.randomSeed.nextInt(blockWidth / 3) + offset);
			phase = 1;
			CrashEvent event = new CrashEvent(stage);
			event.segmentA = strikeBlock;
			event.position = strikePosition;
			stage.triggerEvent(event);
			PointDouble point = new PointDouble();
			stage.boardView.computePoint(strikeBlock, strikePosition, point);
			stage.notifyModules("fire", point);
			Analytics.playSoundEffect("thunder_bad");
		}
		return true;
	}
}

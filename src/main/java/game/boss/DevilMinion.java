/*
 * A DevilMinion flies to one gold piece, stops beside it, kicks it away and leaves. onTick drives
 * the states, and stateTimer counts down the ticks of each timed state. update only draws the
 * sprite for the current state. The target SpawnInfo is shared with the GoldManager list: if it
 * leaves that list the minion exits. On save the target is stored as its index there.
 */
package game.boss;

import app.game.BoardView;
import app.game.Analytics;
import app.util.GraphicsContext;
import app.util.PointDouble;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class DevilMinion extends DiavolBase {
	private DevilBoss owner;
	private int state;
	private int stateTimer;
	private SpawnInfo target;

	public DevilMinion(DevilBoss owner, DataInputStream in) throws IOException {
		super();
		this.owner = owner;
		duration = in.readInt();
		elapsed = in.readInt();
		targetX = in.readDouble();
		targetY = in.readDouble();
		posX = in.readDouble();
		posY = in.readDouble();
		state = in.readInt();
		stateTimer = in.readInt();
		int targetIndex = in.readInt();
		if (targetIndex != -1) {
			// The gold list must already hold its restored pieces in saved order, or the index
			// points at the wrong piece.
			target = (SpawnInfo) owner.getGoldManager().items.get(targetIndex);
		}
	}

	public DevilMinion(DevilBoss owner, SpawnInfo target) {
		super();
		this.owner = owner;
		this.target = target;
		duration = 99999;
		// A posX or posY of 0 marks a piece whose screen point is not yet computed; the result is
		// cached in the shared SpawnInfo.
		if (this.target.posX == 0.0d || this.target.posY == 0.0d) {
			PointDouble point = new PointDouble();
			owner.stage.boardView.computePoint(this.target.track, this.target.position, point);
			this.target.posX = point.x;
			this.target.posY = point.y;
		}
		targetX = this.target.posX;
		targetY = this.target.posY;
		// Enters from the edge opposite its target: a piece at x 0.3 means entry at 1.2. Height is
		// 0.40 to 0.59 in steps of 0.01.
		if (targetX < 0.5d) {
			posX = 1.2d;
		} else {
			posX = -0.2d;
		}
		posY = 0.4d + (0.010d * owner.stage.unsavedRandom.nextInt(20));
	}

	/**
	 * Pauses for lookFrames ticks and snaps to snapOffset on the side it came from: approaching
	 * target 0.3 from the right leaves posX at 0.35.
	 */
	private void beginLook() {
		state = 1;
		stateTimer = DevilBoss.lookFrames;
		if (posX < targetX) {
			posX = targetX - DevilBoss.snapOffset;
		} else {
			posX = targetX + DevilBoss.snapOffset;
		}
	}

	/**
	 * Clearing the target makes onTick take the fly-away branch, aimed past the far edge at a
	 * height of 0.10 to 0.99: from posX 0.35 it heads to 1.5.
	 */
	private void beginExit() {
		target = null;
		state = 0;
		elapsed = 1;
		targetY = 0.100d + (0.010d * owner.stage.unsavedRandom.nextInt(90));
		if (posX < 0.5d) {
			targetX = 1.5d;
		} else {
			targetX = -0.5d;
		}
	}

	@Override
	public final void update() {
		BoardView view = owner.stage.boardView;
		int centerX = view.scaleX(posX);
		int centerY = view.scaleY(posY);
		// Only the look, swoop and flying sprites may be tinted. The last argument is 1 when the
		// minion is right of its target.
		if (state == 1) {
			int[] tint = null;
			if (shouldShow()) {
				tint = colors;
			}
			GraphicsContext.instance.drawSpriteEx("diavol_look", "T", centerX, centerY, 0, tint, 255, 0, 0,
					posX > targetX ? 1 : 0);
		} else if (state == 3) {
			int[] tint = null;
			if (shouldShow()) {
				tint = colors;
			}
			GraphicsContext.instance.drawSpriteEx("diavol_swoop_0", "T", centerX, centerY, 0, tint, 255, 0, 0,
					posX > targetX ? 1 : 0);
		} else if (state == 2) {
			// Maps elapsed kick time onto frames 0..kickCount-2. With kickCount 5 and timer 2,
			// (8-2)*4/8 = 3. The last frame is kept for state 4.
			int progressFrames = kickCount - 1;
			int progress = ((DevilBoss.kickFrames - stateTimer) * progressFrames) / DevilBoss.kickFrames;
			if (progress >= progressFrames) {
				progress = progressFrames - 1;
			}
			String spriteName = "diavol_kick_" + (progress < 0 ? 0 : progress);
			GraphicsContext.instance.drawSpriteEx(spriteName, "T", centerX, centerY, 0, null, 255, 0, 0,
					posX > targetX ? 1 : 0);
		} else if (state == 4) {
			// State 4 holds the final kick frame that state 2 never reaches.
			String spriteName = "diavol_kick_" + (kickCount - 1);
			GraphicsContext.instance.drawSpriteEx(spriteName, "T", centerX, centerY, 0, null, 255, 0, 0,
					posX > targetX ? 1 : 0);
		} else {
			String spriteName = "diavol_" + (owner.stage.elapsedTicks % variantCount);
			int[] tint = null;
			if (shouldShow()) {
				tint = colors;
			}
			GraphicsContext.instance.drawSpriteEx(spriteName, "T", centerX, centerY, 0, tint, 255, 0, 0,
					posX > targetX ? 1 : 0);
		}
	}

	/**
	 * Order must match the stream constructor; no target is written as -1.
	 */
	public final void save(DataOutputStream out) throws IOException {
		out.writeInt(duration);
		out.writeInt(elapsed);
		out.writeDouble(targetX);
		out.writeDouble(targetY);
		out.writeDouble(posX);
		out.writeDouble(posY);
		out.writeInt(state);
		out.writeInt(stateTimer);
		out.writeInt(target != null ? owner.getGoldManager().items.indexOf(target) : -1);
	}

	@Override
	public final void onTick() {
		// States: 0 flying, 1 looking, 2 kicking, 4 after kick, 3 swooping away
		if (target != null && !owner.getGoldManager().items.contains(target)) {
			beginExit();
		} else if (state == 1) {
			stateTimer--;
			if (stateTimer == 0) {
				state = 2;
				stateTimer = DevilBoss.kickFrames;
			}
		} else if (state == 2) {
			stateTimer--;
			if (stateTimer == 0) {
				PointDouble targetPoint = new PointDouble(target.posX, target.posY);
				// The 0.01 nudge sends a piece at exactly 0.5 leftwards in DevilBoss.reset, since
				// 0.49 is below 0.5.
				targetPoint.x -= 0.01d;
				owner.thrownGold.add(targetPoint);
				owner.getGoldManager().items.remove(target);
				target = null;
				state = 4;
				stateTimer = DevilBoss.recoverFrames;
				Analytics.playSoundEffect("diavol_kick");
			}
		} else if (state == 4) {
			stateTimer--;
			if (stateTimer == 0) {
				state = 3;
				stateTimer = 20;
			}
		} else if (state == 3) {
			stateTimer--;
			if (stateTimer == 0) {
				beginExit();
			}
		} else if (target == null) {
			// Fly-away: each tick x moves one moveStep and y closes 1/n of its gap, where n is the
			// number of x steps left. Starting at 0.50 toward 1.5, n is 99 after the first step.
			// Reaching targetX removes the minion from its owner.
			boolean arrived = false;
			if (posX < targetX) {
				posX += DevilBoss.moveStep;
				if (posX >= targetX) {
					arrived = true;
				}
			}
			if (posX > targetX) {
				posX -= DevilBoss.moveStep;
				if (posX <= targetX) {
					arrived = true;
				}
			}
			double slope = Math.abs((targetX - posX) / DevilBoss.moveStep);
			posY = ((targetY - posY) / slope) + posY;
			if (arrived) {
				owner.children.remove(this);
			}
		} else {
			// Stops to look once one more step plus snapOffset reaches the target: at 0.24 toward
			// 0.3, 0.24 + 0.01 + 0.05 reaches it.
			if (posX < targetX) {
				if (posX + DevilBoss.moveStep + DevilBoss.snapOffset >= targetX) {
					beginLook();
					return;
				}
			} else if (posX - DevilBoss.moveStep - DevilBoss.snapOffset <= targetX) {
				beginLook();
				return;
			}
			double diffX = Math.abs(targetX - posX);
			double diffY = Math.abs(targetY - posY);
			// The longer axis moves a full moveStep and the other a proportional share, keeping
			// the path straight: gaps of 0.4 and 0.1 move x by 0.01 and y by 0.0025.
			if (diffX > diffY) {
				if (posX < targetX) {
					posX += DevilBoss.moveStep;
				}
				if (posX > targetX) {
					posX -= DevilBoss.moveStep;
				}
				double yStep = (DevilBoss.moveStep / diffX) * diffY;
				if (posY < targetY) {
					posY += yStep;
				}
				if (posY > targetY) {
					posY -= yStep;
				}
				return;
			}
			if (posY < targetY) {
				posY += DevilBoss.moveStep;
			}
			if (posY > targetY) {
				posY -= DevilBoss.moveStep;
			}
			double xStep = (DevilBoss.moveStep / diffY) * diffX;
			if (posX < targetX) {
				posX += xStep;
			}
			if (posX > targetX) {
				posX -= xStep;
			}
		}
	}
}

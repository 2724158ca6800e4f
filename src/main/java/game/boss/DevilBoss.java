/*
 * Runs the devil hazard from a TrainSchedule built on the "ss:diavol_K" config string. Each
 * spawnChild call picks a random gold piece from the GoldManager module and sends a DevilMinion
 * after it. The GoldManager is looked up on first use and cached. Minions kick pieces into
 * thrownGold; reset drifts those points off screen and setMode(9) draws them spinning. Saved state
 * is the schedule, then a short minion count, then each minion's fields, so readState and
 * writeState must keep that order.
 */
package game.boss;

import app.game.Game;
import app.game.Analytics;
import app.game.TrainSchedule;
import app.util.GraphicsContext;
import app.util.PointDouble;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

public final class DevilBoss extends Sprite {
	/**
	 * Distance a DevilMinion moves per onTick call, in the 0 to 1 board units passed to scaleX and
	 * scaleY.
	 */
	public static double moveStep = 0.01d;
	private static double driftStep = 0.020d;
	public static int kickFrames = 8;
	public static int recoverFrames = 12;
	/**
	 * Gap kept between a minion and its gold piece when it stops to look; beginLook snaps to it.
	 */
	public static double snapOffset = 0.05d;
	public static int lookFrames = 50;

	private GoldManager goldManager;
	/**
	 * DevilMinion adds kicked gold points here; writeState does not write them, so they are not
	 * restored on load.
	 */
	public Vector thrownGold = new Vector();

	public DevilBoss(Game stage, boolean shouldLoad) {
		DiavolBase.loadSpriteCounts();
		this.stage = stage;
		this.stage.modules.add(this);
		schedule = new TrainSchedule(this.stage.gameConfig.getString("ss:" + "diavol_K"));
		schedule.init(this.stage, true, shouldLoad);
		range = 60;
	}

	@Override
	public final void reset() {
		super.reset();
		// Kicked gold flies up and off the nearer screen edge
		for (int i = thrownGold.size() - 1; i >= 0; i--) {
			PointDouble point = (PointDouble) thrownGold.get(i);
			point.y -= driftStep;
			// Example: a point at (0.30, 0.50) becomes (0.28, 0.48) after one call and is removed
			// once x passes -0.2.
			if (point.x < 0.5d) {
				point.x -= driftStep;
				if (point.x < -0.2d) {
					thrownGold.remove(i);
				}
			} else {
				point.x += driftStep;
				if (point.x > 1.2d) {
					thrownGold.remove(i);
				}
			}
		}
	}

	@Override
	public final void setMode(int state) {
		super.setMode(state);
		if (state == 9) {
			Iterator it = thrownGold.iterator();
			while (it.hasNext()) {
				PointDouble point = (PointDouble) it.next();
				// Masking keeps the sum non-negative, and the value passed is (spin % 10) * 5; a
				// sum of 2331 gives spin 21, which passes 5.
				int spin = ((stage.boardView.frame + point.hashCode()) & 268435455) / 111;
				int anchorX = stage.boardView.scaleX(point.x);
				int anchorY = stage.boardView.scaleY(point.y);
				GraphicsContext.instance.drawSpriteEx("gold", "c", anchorX, anchorY, (spin % 10) * 5, null, 255, 0,
						0, 0);
			}
		}
	}

	@Override
	public final void readState(DataInputStream in) throws IOException {
		schedule.readState(in);
		int minionCount = in.readShort();
		for (int i = 0; i < minionCount; i++) {
			children.add(new DevilMinion(this, in));
		}
	}

	@Override
	public final void writeState(DataOutputStream out) throws IOException {
		schedule.writeState(out);
		out.writeShort((short) children.size());
		for (int i = 0; i < children.size(); i++) {
			DevilMinion minion = (DevilMinion) children.get(i);
			minion.save(out);
		}
	}

	@Override
	public final void update() {
		super.update();
		GraphicsContext.instance.dropSprites("diavol*");
	}

	@Override
	public final String getName() {
		return "diavol_K";
	}

	@Override
	public final boolean spawnChild() {
		GoldManager goldManager = getGoldManager();
		// With no gold there is nothing to chase, so no minion spawns and false is returned.
		if (goldManager.items.size() <= 0) {
			return false;
		}
		SpawnInfo info = (SpawnInfo) goldManager.items
				.get(stage.randomSeed.nextInt(goldManager.items.size()));
		children.add(new DevilMinion(this, info));
		Analytics.playSoundEffect("diavol");
		return true;
	}

	public final GoldManager getGoldManager() {
		if (goldManager == null) {
			goldManager = (GoldManager) stage.findModule(GoldManager.class);
		}
		return goldManager;
	}
}

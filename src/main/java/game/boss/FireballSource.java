/*
 * Spawns fireballs. It registers as a stage module, drives a TrainSchedule from the "ss:ball_V"
 * config and saves only that schedule. Each spawnChild adds one Fireball, which uses range 90 to
 * set its flight time.
 */
package game.boss;

import app.game.Game;
import app.game.TrainSchedule;
import app.util.GraphicsContext;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class FireballSource extends Sprite {
	public FireballSource(Game stage, boolean shouldLoad) {
		this.stage = stage;
		this.stage.modules.add(this);
		schedule = new TrainSchedule(this.stage.gameConfig.getString("ss:" + "ball_V"));
		schedule.init(this.stage, false, shouldLoad);
		range = 90;
	}

	@Override
	public final void readState(DataInputStream in) throws IOException {
		schedule.readState(in);
	}

	@Override
	public final void writeState(DataOutputStream out) throws IOException {
		schedule.writeState(out);
	}

	@Override
	public final void update() {
		GraphicsContext.instance.dropSprites("meteor*");
		super.update();
	}

	@Override
	public final String getName() {
		return "ball_V";
	}

	@Override
	public final boolean spawnChild() {
		// Always succeeds, because the Fireball constructor picks its own target.
		children.add(new Fireball(this));
		return true;
	}
}

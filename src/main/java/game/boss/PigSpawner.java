/*
 * Spawns pigs. It registers as a stage module, drives a TrainSchedule from the "ss:pig_V" config
 * and saves only that schedule. Each spawnChild adds one PigHazard.
 */
package game.boss;

import app.game.Game;
import app.game.TrainSchedule;
import app.util.GraphicsContext;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PigSpawner extends Sprite {
	public PigSpawner(Game stage, boolean shouldLoad) {
		this.stage = stage;
		this.stage.modules.add(this);
		schedule = new TrainSchedule(this.stage.gameConfig.getString("ss:" + "pig_V"));
		schedule.init(this.stage, false, shouldLoad);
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
		super.update();
		GraphicsContext.instance.dropSprites("pig_*");
	}

	@Override
	public final String getName() {
		return "pig_V";
	}

	@Override
	public final boolean spawnChild() {
		// Always succeeds, so every spawn request adds a hazard.
		children.add(new PigHazard(this));
		return true;
	}
}

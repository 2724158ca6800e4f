/*
 * A Fireball flies from the screen corner opposite a spawn point chosen by its FireballSource. On
 * the tick where elapsed equals duration, it plays the impact sound and notifies modules with
 * "fire" at that point.
 */
package game.boss;

import app.game.Game;
import app.game.Analytics;
import app.util.PointDouble;

public final class Fireball extends MeteorBase {
	private FireballSource source;

	public Fireball(FireballSource source) {
		super();
		this.source = source;
		duration = source.range;
		// Range 90 gives 67 plus 0 to 44, so 67 to 111.
		duration = (duration * 3) / 4 + source.stage.unsavedRandom.nextInt(duration / 2);
		PointDouble target = source.pickSpawnPoint();
		endX = target.x;
		endY = target.y;
		if (endX < 0.5d) {
			startX = 1.2d;
		} else {
			startX = -0.2d;
		}
		if (endY < 0.5d) {
			startY = 1.2d;
		} else {
			startY = -0.2d;
		}
		Analytics.playSoundEffect("fireball_start");
	}

	@Override
	public final Game getStage() {
		return source.stage;
	}

	@Override
	public final void onTick() {
		if (elapsed == duration) {
			Analytics.playSoundEffect("fireball_good_boom");
			source.stage.notifyModules("fire", new PointDouble(endX, endY));
		}
	}
}

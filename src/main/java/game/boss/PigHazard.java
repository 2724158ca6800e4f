/*
 * Moves a pig sprite in a straight line from one side of the board to the other. The constructor
 * picks its heights, direction and lifetime at random. update places the pig by the fraction
 * elapsed/duration and draws an animated, shadowed sprite that faces the way it travels.
 */
package game.boss;

import app.game.BoardView;
import app.game.Analytics;
import app.util.GraphicsContext;

public final class PigHazard extends Actor {
    private PigSpawner spawner;
    private double startY;
    private double endY;
    private double startX;
    private double endX;

    public PigHazard(PigSpawner spawner) {
        super();
        this.spawner = spawner;
        duration = spawner.range;
        // Lifetime is half the spawner range plus a random part below the range: range 100 gives
        // 50 to 149 ticks.
        duration = duration / 2 + spawner.stage.unsavedRandom.nextInt(duration);
        startY = spawner.stage.unsavedRandom.nextInt(90) * 0.01 + 0.1;
        endY = spawner.stage.unsavedRandom.nextInt(90) * 0.01 + 0.1;
        // x runs between -0.2 and 1.2, so the pig begins and ends outside the 0..1 span.
        if (spawner.stage.unsavedRandom.nextBoolean()) {
            startX = -0.2;
            endX = 1.2;
        } else {
            endX = -0.2;
            startX = 1.2;
        }
        Analytics.playSoundEffect("pig_on");
    }

    @Override
    public final void update() {
        BoardView board = spawner.stage.boardView;
        // Linear interpolation: at elapsed = duration/2 a left-to-right pig sits at x 0.5, halfway
        // between -0.2 and 1.2.
        int x = board.scaleX(startX + (endX - startX) * elapsed / duration);
        int y = board.scaleY(startY + (endY - startY) * elapsed / duration);

        String spriteName;
        // Frames run 0, 1, 2, 1, so the animation swings back and forth, and each frame is held
        // for 151 board frames.
        switch (board.frame / 151 % 4) {
            case 0:
                spriteName = "pig_0";
                break;
            case 1:
                spriteName = "pig_1";
                break;
            case 2:
                spriteName = "pig_2";
                break;
            case 3:
                spriteName = "pig_1";
                break;
            default:
                spriteName = null;
                break;
        }

        int flip;
        if (startX < endX) {
            flip = 1;
        } else {
            flip = 0;
        }

        // The shadow is drawn first, 15 right and 50 down in 320-based units, so the pig is drawn
        // over it.
        GraphicsContext.instance.drawSpriteEx(spriteName, "T", (x + GraphicsContext.scale320(15)), (y + GraphicsContext.scale320(50)), 0, shadowColors, shadowAlpha, 0, 0, flip);
        GraphicsContext.instance.drawSpriteEx(spriteName, "T", x, y, 0, null, 255, 0, 0, flip);
    }
}

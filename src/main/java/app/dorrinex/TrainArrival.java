/*
 * Draws a train_arrived sprite just above an arriving train for a few ticks, with the timer
 * counted down by TrainArrivalAnimation.
 */
package app.dorrinex;

import app.game.Game;
import app.game.TrainPointer;
import app.util.GraphicsContext;
import app.util.PointInt;

public final class TrainArrival {

    public int timer;
    public Game level;
    private TrainPointer train;
    /**
     * Scratch point shared by every instance and overwritten on each draw call.
     */
    private static PointInt sharedPoint = new PointInt();

    public TrainArrival(TrainPointer train) {
        level = train.game;
        timer = 5;
        this.train = train;
    }

    public final void draw() {
        PointInt pos = sharedPoint;
        train.computeOffset(pos);
        int x = pos.x;
        // The sprite sits 10 above the train's computed offset.
        int y = pos.y - 10;
        // A train in grid column 0 anchors the sprite on the right and leaves it unmirrored; any
        // other column anchors it on the left and mirrors it.
        boolean isFacing = train.block.cell.x == 0;
        String anchorStr;
        if (isFacing) {
            anchorStr = "R";
        } else {
            anchorStr = "L";
        }
        GraphicsContext.instance.drawSpriteEx("train_arrived", anchorStr, x, y, 0, null, 255,
                0, 0, isFacing ? 0 : 1);
    }
}

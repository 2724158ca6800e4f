/*
 * Holds one floating coin label: its signed value, its board position, its age and an 80-tick
 * lifetime that FlyCoinAnimation counts against.
 */
package app.dorrinex;

import app.game.Game;
import app.game.TrainPointer;
import app.util.PointDouble;

public final class FlyCoin {

    public int age;
    public int lifetime;
    public double x;
    public double y;
    public int value;
    public Game level;

    public FlyCoin(Game level, PointDouble position, int coinValue) {
        this.level = level;
        lifetime = 80;
        value = coinValue;
        x = position.x;
        y = position.y;
    }

    public FlyCoin(TrainPointer train, int coinValue) {
        level = train.game;
        lifetime = 80;
        value = coinValue;
        // Maps the block's grid cell onto 0..1 along each axis; e.g. cell x 5 on a grid 11 wide
        // gives 5 / 10 = 0.5.
        double normX = (double) train.block.cell.x / (train.game.grid.width - 1);
        double normY = (double) train.block.cell.y / (train.game.grid.height - 1);
        PointDouble pos = new PointDouble(normX, normY);
        x = pos.x;
        y = pos.y;
    }
}

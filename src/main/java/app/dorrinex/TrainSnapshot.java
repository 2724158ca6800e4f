/*
 * Copies a train's car positions, drawn car kinds and type into arrays of its own, together with a
 * colour, so that CrashFlyAnimation draws the cars as they were when the snapshot was taken.
 */
package app.dorrinex;

import app.game.BoardView;
import app.game.Train;

public final class TrainSnapshot {

    public double[] carX;
    public double[] carY;
    public int[] carNumbers;
    public int color;
    public int carType;

    public TrainSnapshot(Train train) {
        carX = new double[train.carCount];
        carY = new double[train.carCount];
        carNumbers = new int[train.carCount];
        for (int i = 0; i < train.carCount; i++) {
            carX[i] = train.carX[i];
            carY[i] = train.carY[i];
            carNumbers[i] = train.drawnCarKinds[i];
        }
        carType = train.trainType;
        // Type 0 takes its colour from BoardView.paletteCopy by lineId, with lineId -1 using entry
        // 6; any other type is white.
        if (carType == 0) {
            if (train.lineId == -1) {
                BoardView boardView = train.game.boardView;
                color = BoardView.paletteCopy[6];
            } else {
                BoardView boardView = train.game.boardView;
                color = BoardView.paletteCopy[train.lineId];
            }
        } else {
            int j = carType;
            color = 0xffffff;
        }
    }
}

package game.boss;

import app.game.Game;
import app.track.RYTrack;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Plain spawn record; fields are public and set directly by callers.
 */
public final class SpawnInfo {
    public int position;
    public int value;
    public double posX;
    public double posY;
    public RYTrack track;

    public SpawnInfo() {
    }

    /**
     * The stream must hold position, value, posX, posY and the track, in that order.
     */
    public SpawnInfo(Game stage, DataInputStream in) throws IOException {
        this.position = in.readInt();
        this.value = in.readInt();
        this.posX = in.readDouble();
        this.posY = in.readDouble();
        this.track = stage.readTrack(in);
    }
}

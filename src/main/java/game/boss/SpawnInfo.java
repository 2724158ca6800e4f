package game.boss;

import app.game.Game;
import app.track.RYTrack;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Plain spawn record; fields are public and set directly by callers.
 */
public final class SpawnInfo {
    public int kind;
    public int count;
    public double posX;
    public double posY;
    public RYTrack spec;

    public SpawnInfo() {
    }

    /**
     * The stream must hold kind, count, posX, posY and the track, in that order.
     */
    public SpawnInfo(Game stage, DataInputStream in) throws IOException {
        this.kind = in.readInt();
        this.count = in.readInt();
        this.posX = in.readDouble();
        this.posY = in.readDouble();
        this.spec = stage.readTrack(in);
    }
}

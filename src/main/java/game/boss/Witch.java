/*
 * Spawns WitchFlyer children on its schedule; spawnFlyer adds one starting at a given point. range
 * 90 sets the flyers' durations. Only the schedule is saved, so flyers in the air are not restored
 * after a load.
 */
package game.boss;

import app.game.Game;
import app.game.TrainSchedule;
import app.util.GraphicsContext;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Witch extends WitchBase {

    public Witch(Game stage, boolean loading) {
        this.stage = stage;
        // loadVoices reads stage.layoutConfig, so stage must be set first.
        loadVoices();
        this.stage.modules.add(this);
        this.schedule = new TrainSchedule(this.stage.gameConfig.getString("ss:" + "witch_V"));
        this.schedule.init(this.stage, false, loading);
        this.range = 90;
    }


    public final void spawnFlyer(double x, double y) {
        children.add(new WitchFlyer(this, x, y));
    }

    @Override
    public final void readState(DataInputStream in) throws IOException {
        this.schedule.readState(in);
    }

    @Override
    public final void writeState(DataOutputStream out) throws IOException {
        this.schedule.writeState(out);
    }

    @Override
    public final void update() {
        super.update();
        GraphicsContext.instance.dropSprites("witch*");
    }

    @Override
    public final String getName() {
        return "witch_V";
    }

    @Override
    public final boolean spawnChild() {
        children.add(new WitchFlyer(this));
        return true;
    }
}

/*
 * Scheduled diavol event whose schedule comes from config; each spawn request adds a DiavolFlyer
 * child that refers back to this event, and only the schedule's state is saved.
 */
package game.boss;

import app.game.Game;
import app.game.TrainSchedule;
import app.util.GraphicsContext;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Spawns a DiavolFlyer on every spawn request.
 */
public final class DiavolEvent extends Sprite {
   public static double moveStep = 0.01D;

   public DiavolEvent(Game session, boolean loading) {
      // Must run before any DiavolFlyer draws, since frame choice uses the counts.
      DiavolBase.loadSpriteCounts();
      super.stage = session;
      super.stage.modules.add(this);
      super.schedule = new TrainSchedule(super.stage.gameConfig.getString("ss:diavol_V"));
      // Unlike the crazy2 and pig events, the schedule is initialised with false, and no
      // compressor mode is set.
      super.schedule.init(super.stage, false, loading);
      super.range = 188;
   }

   @Override
   public final void readState(DataInputStream in) throws IOException {
      super.schedule.readState(in);
   }

   @Override
   public final void writeState(DataOutputStream out) throws IOException {
      super.schedule.writeState(out);
   }

   @Override
   public final void update() {
      super.update();
      GraphicsContext.instance.dropSprites("diavol*");
   }

   @Override
   public final String getName() {
      return "diavol_V";
   }

   @Override
   public final boolean spawnChild() {
      super.children.add(new DiavolFlyer(this));
      return true;
   }
}

/*
 * Scheduled event that, when its schedule asks for a spawn, picks one random eligible slot, starts
 * a slowed train from that slot's home index and flashes the slot. The schedule is built from the
 * config string keyed by the event name, and it is the only state saved and loaded.
 */
package game.boss;

import app.game.Game;
import app.game.Train;
import app.game.TrainPointer;
import app.game.TrainSchedule;
import app.util.BooleanHolder;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class Crazy2Event extends Sprite {
   public Crazy2Event(Game session, boolean loading) {
      super.stage = session;
      super.stage.modules.add(this);
      super.schedule = new TrainSchedule(super.stage.gameConfig.getString("ss:" + this.getName()));
      super.schedule.init(super.stage, true, loading);
      // The compressor mode is read from config only on a fresh start; a loaded game skips it
      // here.
      if (!loading) {
         super.schedule.setCompressorMode(super.stage.gameConfig.getString("ss:crazy2_compressor"));
      }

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
   public final String getName() {
      return "crazy2";
   }

   @Override
   public final boolean spawnChild() {
      boolean spawned = false;
      Vector candidates = new Vector();
      BooleanHolder disabled = new BooleanHolder();
      // One argument array and one flag holder serve every host query in the loop below.
      Object[] args = new Object[]{null, disabled};

      for(int i = 0; i < super.stage.slots.length; ++i) {
         TrainPointer slot = super.stage.slots[i];
         if (slot != null && slot.active && (slot.block.track1.active || slot.block.track2.active) && !slot.hasNearbyStation() && !slot.hasConnected()) {
            args[0] = slot;
            // The flag is reset for each slot so that a veto from the host on one slot does not
            // carry over to the next.
            disabled.value = false;
            super.stage.host.handleEvent("crazy2:is_station_disabled", args);
            if (!disabled.value) {
               candidates.add(slot);
            }
         }
      }

      if (candidates.size() != 0) {
         // The new train starts at the chosen slot's home index and has its acceleration halved.
         // With no candidate, no train is built and false is returned.
         TrainPointer chosen = (TrainPointer)candidates.get(super.stage.randomSeed.nextInt(candidates.size()));
         (new Train(super.stage, chosen.homeIndex, -1, 2)).acceleration /= 2.0D;
         chosen.flashTicks = 90;
         spawned = true;
      }

      return spawned;
   }
}

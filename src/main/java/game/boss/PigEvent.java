/*
 * Scheduled event that adds a Pig while the gold in play is below maxGold, choosing a random
 * eligible track and a position in its middle third. The schedule, maxGold and every pig that has
 * not yet dropped its gold are saved; loading reads pigs back until a false marker.
 */
package game.boss;

import app.game.Game;
import app.game.Train;
import app.game.TrainPointer;
import app.game.TrainSchedule;
import app.track.RYTrack;
import app.util.BooleanHolder;
import app.util.GraphicsContext;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public final class PigEvent extends Sprite {
   /**
    * Saved as a byte, so a gold_max above 127 does not survive a save unchanged.
    */
   private int maxGold;

   public PigEvent(Game session, boolean loading) {
      super.stage = session;
      super.stage.modules.add(this);
      super.schedule = new TrainSchedule(super.stage.gameConfig.getString("ss:" + this.getName()));
      super.schedule.init(super.stage, true, loading);
      if (!loading) {
         this.maxGold = super.stage.gameConfig.getInt("gold_max");
         super.schedule.setCompressorMode(super.stage.gameConfig.getString("ss:pig_R_compressor"));
      }

   }

   @Override
   public final void readState(DataInputStream in) throws IOException {
      super.schedule.readState(in);
      this.maxGold = in.readByte();

      while(in.readBoolean()) {
         super.children.add(new Pig(this, in));
      }

   }

   @Override
   public final void writeState(DataOutputStream out) throws IOException {
      super.schedule.writeState(out);
      out.writeByte(this.maxGold);

      // Pigs that have already dropped their gold are left out, so they are gone after a reload.
      for(int i = 0; i < super.children.size(); ++i) {
         Pig pig = (Pig)super.children.get(i);
         if (!pig.defecated) {
            out.writeBoolean(true);
            pig.save(out);
         }
      }

      out.writeBoolean(false);
   }

   @Override
   public final void update() {
      super.update();
      GraphicsContext.instance.dropSprites("pig_*");
   }

   @Override
   public final String getName() {
      return "pig_R";
   }

   @Override
   public final boolean spawnChild() {
      boolean spawned = false;
      // Gold in play is GoldManager's items plus stats[2] of every train, summed by the loop
      // below.
      int goldCount = ((GoldManager)super.stage.findModule(GoldManager.class)).items.size();

      Train train;
      for(Iterator it = super.stage.trains.iterator(); it.hasNext(); goldCount += train.stats[2]) {
         train = (Train)it.next();
      }

      if (goldCount < this.maxGold) {
         HashSet occupied = new HashSet();

         for(int i = 0; i < super.stage.slots.length; ++i) {
            TrainPointer slot = super.stage.slots[i];
            if (slot != null && slot.block != null) {
               // Tracks that are a slot node's track1 are excluded as candidates.
               occupied.add(slot.block.track1);
            }
         }

         Vector candidates = new Vector();

         for(int i = 0; i < super.stage.allTracks.size(); ++i) {
            RYTrack track = (RYTrack)super.stage.allTracks.elementAt(i);
            // A track qualifies when it is active, when one of its end nodes has more than one
            // active track, when it is not a slot's track1, and when no host handler clears
            // canPlace, which starts true.
            if (track.active && (track.node1.hasMultipleActiveTracks() || track.node2.hasMultipleActiveTracks()) && !occupied.contains(track)) {
               BooleanHolder canPlace = new BooleanHolder(true);
               super.stage.host.handleEvent("gold:can_place", new Object[]{track, canPlace});
               if (canPlace.value) {
                  candidates.add(track);
               }
            }
         }

         // At least two candidates are needed; otherwise nothing spawns and false is returned.
         if (candidates.size() >= 2) {
            RYTrack chosen = (RYTrack)candidates.get(super.stage.randomSeed.nextInt(candidates.size()));
            int width = Game.trackWidth(chosen);
            // The position is width/3 plus a random offset below width/3, so width 30 gives
            // 10..19. Width must be at least 3 for nextInt.
            int minIndex = width / 3;
            int extra = super.stage.randomSeed.nextInt(width / 3);
            super.children.add(new Pig(this, chosen, minIndex + extra));
            spawned = true;
         }
      }

      return spawned;
   }
}

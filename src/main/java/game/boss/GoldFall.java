/*
 * Manages gold pieces in flight. Pigs add drops, reset advances each drop by one tick, and a
 * landed drop becomes a SpawnInfo in GoldManager's items, valued from the gold rate and the host's
 * compressor setting. setMode with mode 9 draws every drop at its interpolated point, and the rate
 * and drops are saved and restored.
 */
package game.boss;

import app.game.Game;
import app.game.Persistable;
import app.game.BoardView;
import app.track.RYTrack;
import app.util.GraphicsContext;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class GoldFall implements Persistable {
   public Game game;
   /**
    * Base value for landed gold, taken from the gold_usd config on a fresh start or from saved
    * state. It is saved as a short, so it must fit in 16 bits to come back unchanged.
    */
   private int goldRate;
   private Vector drops;

   public GoldFall(Game session, boolean loading) {
      this.drops = new Vector();
      this.game = session;
      this.game.modules.add(this);
      if (!loading) {
         this.goldRate = this.game.gameConfig.getInt("gold_usd");
      }

   }

   @Override
   public final void setProperty(String key, Object value) {
   }

   @Override
   public final void update() {
      this.drops.clear();
      this.drops = null;
      this.game = null;
   }

   @Override
   public final void reset() {
      // The loop walks backwards so that removing a landed drop does not shift an unvisited drop
      // into the current index.
      for(int i = this.drops.size() - 1; i >= 0; --i) {
         GoldDrop drop = (GoldDrop)this.drops.get(i);
         ++drop.elapsed;
         // A drop lands on the tick its elapsed count first exceeds duration, so it stays in
         // flight for duration+1 ticks.
         if (drop.elapsed > drop.duration) {
            GoldManager manager = (GoldManager)this.game.findModule(GoldManager.class);
            SpawnInfo info = new SpawnInfo();
            info.track = drop.track;
            info.position = drop.position;
            // value = goldRate/2 + random(0..goldRate-1), so a rate of 4 gives 2..5. A rate of 1
            // gives 0, which is raised to 1.
            if (this.goldRate > 0) {
               // This branch runs only with a positive rate, since nextInt needs a positive bound;
               // otherwise the value stays as SpawnInfo sets it.
               int half = this.goldRate / 2;
               info.value = half + this.game.randomSeed.nextInt(this.goldRate);
               if (info.value <= 0) {
                  info.value = 1;
               }

               // Difficulty -2 forces 1, and -1 gives 1 for values up to 2, else 2. At difficulty 1,
               // values 1-2 become 7, 3-4 become 8, and 6 becomes 9. At difficulty 2, values 1-2
               // become 14, 3-4 become 11, and 5 or more double.
               switch(this.game.host.getCompressor()) {
               case -2:
                  info.value = 1;
                  break;
               case -1:
                  if (info.value > 2) {
                     info.value = 2;
                  } else {
                     info.value = 1;
                  }
                  break;
               case 1:
                  // Values under 3 are first raised to 5, so the next test sends them to the
                  // multiply branch, giving 7.
                  if (info.value < 3) {
                     info.value = 5;
                  }

                  if (info.value < 5) {
                     info.value = 8;
                  } else {
                     info.value = info.value * 3 / 2;
                  }
                  break;
               case 2:
                  if (info.value < 3) {
                     info.value = 7;
                  }

                  if (info.value < 5) {
                     info.value = 11;
                  } else {
                     info.value <<= 1;
                  }
               }
            }

            // The manager is looked up by class on every landing, and the drop is removed only
            // after its SpawnInfo has been queued.
            manager.items.add(info);
            this.drops.remove(i);
         }
      }

   }

   @Override
   public final void setMode(int mode) {
      if (mode == 9) {
         BoardView view = null;

         int i;
         for(i = this.drops.size() - 1; i >= 0; --i) {
            GoldDrop drop = (GoldDrop)this.drops.get(i);
            view = drop.owner.game.boardView;
            // The coordinates are doubles, so the fraction elapsed/duration is not truncated. For
            // example, start 0.2, end 0.6 and elapsed 10 of 40 give 0.3.
            int x = view.scaleX(drop.startX + (drop.endX - drop.startX) * drop.elapsed / drop.duration);
            int y = view.scaleY(drop.startY + (drop.endY - drop.startY) * drop.elapsed / drop.duration);
            GraphicsContext.instance.drawSprite("gold", "T", x, y);
         }
      }

   }

   @Override
   public final void readState(DataInputStream in) throws IOException {
      this.goldRate = in.readShort();
      // The count is the short written by writeState, and each drop is rebuilt by GoldDrop's
      // stream constructor, which reads the same field order.
      short count = in.readShort();

      for(int i = 0; i < count; ++i) {
         this.drops.add(new GoldDrop(this, in));
      }

   }

   @Override
   public final void writeState(DataOutputStream out) throws IOException {
      out.writeShort(this.goldRate);
      out.writeShort((short)this.drops.size());

      for(int i = 0; i < this.drops.size(); ++i) {
         GoldDrop drop = (GoldDrop)this.drops.get(i);
         out.writeInt(drop.duration);
         out.writeInt(drop.elapsed);
         out.writeDouble(drop.startX);
         out.writeDouble(drop.startY);
         out.writeDouble(drop.endX);
         out.writeDouble(drop.endY);
         out.writeInt(drop.position);
         drop.owner.game.writeTrack(drop.track, out);
      }

   }

   @Override
   public final String getName() {
      return "fall_gold";
   }

   /**
    * Pig.onTick calls this once a pig passes its target point.
    */
   public final void addDrop(double startX, double startY, RYTrack track, int position) {
      this.drops.add(new GoldDrop(this, startX, startY, track, position));
   }
}

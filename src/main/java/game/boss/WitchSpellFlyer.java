/*
 * Animates a witch that flies toward one train and then changes that train's speed. A flyer is
 * built either fresh, aimed at the train's middle car from off screen, or from a stream written by
 * writeState. Drawing interpolates linearly between the start and target points by
 * elapsed/duration, with a shadow behind. In the last burstSizes.length ticks the sprite switches
 * to a shrinking burst frame. onTick keeps the target on the moving car, and at elapsed ==
 * duration it sets the train's max speed and records the tick in spell.witchedTimers.
 */
package game.boss;

import app.game.Train;
import app.util.GraphicsContext;
import app.util.Point;
import app.game.BoardView;
import app.game.Analytics;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Flies in from off screen to the middle car of a train and, on arrival, sets that train's maximum
 * speed to the spell's speedMin or speedMax.
 */
public final class WitchSpellFlyer extends FlyerBase {
   /**
    * Supplies the stage, flight length, speed limits, slow chance, schedule and witchedTimers map.
    */
   private WitchSpell spell;
   /**
    * Null when the stored index was -1 or once the train's game is gone; every use checks for null
    * first.
    */
   public Train train;

   public WitchSpellFlyer(WitchSpell spell, Train train) {
      this.spell = spell;
      this.train = train;
      // The flight lasts spell.range ticks, and the position is interpolated by elapsed/duration.
      super.duration = this.spell.range;
      // The variant picks the image prefix and how many flying frames to cycle.
      super.variant = spell.stage.unsavedRandom.nextInt(WitchBase.frameCounts.length);
      // Aims at the middle car: carCount 5 or 4 both give index 2.
      super.toX = train.carX[train.carCount / 2];
      super.toY = train.carY[train.carCount / 2];
      // Enters from the side opposite the target, so a target left of centre starts just past the
      // right edge at 1.2.
      if (super.toX < 0.5D) {
         super.fromX = 1.2D;
      } else {
         super.fromX = -0.2D;
      }

      // The vertical start is also on the opposite half: a target above 0.5 starts at 0.50 to
      // 0.89, otherwise at 0.00 to 0.49.
      if (super.toY < 0.5D) {
         super.fromY = 0.5D + 0.01D * spell.stage.unsavedRandom.nextInt(40);
      } else {
         super.fromY = 0.01D * spell.stage.unsavedRandom.nextInt(50);
      }

   }

   /**
    * Reads fields in the same order writeState writes them.
    */
   public WitchSpellFlyer(WitchSpell spell, DataInputStream in) throws IOException {
      this.spell = spell;
      this.duration = in.readInt();
      this.elapsed = in.readInt();
      this.fromX = in.readDouble();
      this.fromY = in.readDouble();
      this.toX = in.readDouble();
      this.toY = in.readDouble();
      short trainIndex = in.readShort();
      // A stored -1 means no train, matching writeState.
      if (trainIndex != -1) {
         this.train = (Train)spell.stage.trains.get(trainIndex);
      }

      // The variant is not saved, so a loaded flyer gets a new random one.
      super.variant = spell.stage.unsavedRandom.nextInt(WitchBase.frameCounts.length);
      // The start point read from the stream is overwritten here. It is rebuilt at 1.3 or -0.3,
      // opposite the target, with a height from 0.000 to 0.499.
      if (this.toX < 0.5D) {
         this.fromX = 1.3D;
      } else {
         this.fromX = -0.3D;
      }

      this.fromY = 0.001D * spell.stage.unsavedRandom.nextInt(500);
   }

   @Override
   public final void update() {
      // A train whose game is null has left the session, so the witch stops following it.
      if (this.train != null && this.train.game == null) {
         this.train = null;
      }

      BoardView view = this.spell.stage.boardView;
      // Linear interpolation: at elapsed = duration / 2 the witch is halfway between from and to.
      int x = view.scaleX(this.fromX + (this.toX - this.fromX) * this.elapsed / this.duration);
      int y = view.scaleY(this.fromY + (this.toY - this.fromY) * this.elapsed / this.duration);
      String prefix = "witch_" + super.variant + "_";
      // Faces the direction of travel and is flipped when moving left.
      boolean flipped = this.fromX > this.toX;
      // Width and height stay 0 except while the burst shrinks the sprite; these values go
      // straight to drawSpriteEx.
      int burst = 0;
      int width = 0;
      int height = 0;
      // Full shadow offset, used for the whole flight and scaled down only during the burst.
      int shadowX = GraphicsContext.scale320(15);
      int shadowY = GraphicsContext.scale320(50);
      String image;
      int step;
      // The last burstSizes.length ticks play the burst. step counts from 0 within them and holds
      // at the last entry once elapsed reaches duration.
      if (this.elapsed >= this.duration - FlyerBase.burstSizes.length) {
         step = this.elapsed - (this.duration - FlyerBase.burstSizes.length);
         if (step >= FlyerBase.burstSizes.length) {
            step = FlyerBase.burstSizes.length - 1;
         }

         // The burst value is negated for a flipped sprite, so it mirrors with the facing.
         burst = flipped ? -FlyerBase.burstSizes[step] : FlyerBase.burstSizes[step];
         image = prefix + "0";
         if (step > 0) {
            // Shrinks by twice the burst size in percent, so a burst size of 10 draws at 80% of
            // the image size.
            int shrink = FlyerBase.burstSizes[step] << 1;
            Point imageSize = GraphicsContext.instance.getImageSize(image);
            width = imageSize.x * (100 - shrink) / 100;
            height = imageSize.y * (100 - shrink) / 100;
         }

         // the shadow closes in on the witch during the last frames
         int remaining = this.duration - this.elapsed;
         if (remaining >= FlyerBase.burstSizes.length) {
            remaining = FlyerBase.burstSizes.length;
         }

         // The shadow offset scales with the ticks left. With 5 burst entries and 2 ticks left it
         // is 2/5 of the full offset.
         shadowX = remaining * GraphicsContext.scale320(15) / FlyerBase.burstSizes.length;
         shadowY = remaining * GraphicsContext.scale320(50) / FlyerBase.burstSizes.length;
         // At burst step 0 height is still 0, so this shift is zero until the shrink begins.
         y = y - height / 2;
      } else {
         // While flying, the frame advances every 123 view frames and cycles through this
         // variant's frame count.
         step = view.frame / 123 % WitchBase.frameCounts[super.variant];
         image = prefix + step;
         // While flying, the sprite is raised by half of super.limit.
         y = y - super.limit / 2;
      }

      // The shadow is drawn first so the witch covers it. It uses super.shadowAlpha where the
      // witch uses 255.
      GraphicsContext.instance.drawSpriteEx(image, "C", shadowX + x, shadowY + y, burst, null, super.shadowAlpha, width, height, flipped);
      GraphicsContext.instance.drawSpriteEx(image, "C", x, y, burst, null, 255, width, height, flipped);
   }

   public final void writeState(DataOutputStream out) throws IOException {
      out.writeInt(this.duration);
      out.writeInt(this.elapsed);
      out.writeDouble(this.fromX);
      out.writeDouble(this.fromY);
      out.writeDouble(this.toX);
      out.writeDouble(this.toY);
      // The train is saved as its index in stage.trains, so loading depends on that list having
      // the same order.
      out.writeShort(this.train != null ? (short)this.spell.stage.trains.indexOf(this.train) : -1);
   }

   @Override
   public final void onTick() {
      // Does nothing once the train is gone; the speed change needs a live train on the exact tick
      // elapsed reaches duration.
      if (this.train != null) {
         if (this.train.game == null) {
            this.train = null;
         } else {
            // Re-aims every tick so the witch lands on the middle car's current position.
            this.toX = this.train.carX[this.train.carCount / 2];
            this.toY = this.train.carY[this.train.carCount / 2];
            // Takes effect only on the tick where elapsed equals duration exactly.
            if (this.elapsed == this.duration) {
               boolean toMax;
               // A train at speedMax always switches to speedMin, and one at speedMin always
               // switches to speedMax. Any other speed is decided at random.
               if (this.train.maxSpeed != this.spell.speedMax) {
                  if (this.train.maxSpeed == this.spell.speedMin) {
                     toMax = true;
                  } else {
                     // Either this host value or the schedule's comfortBand can push the odds in
                     // each direction.
                     int hostState = this.spell.stage.host.getCompressor();
                     int chance = this.spell.slowChance;
                     // chance is the percent for speedMin. A negative state moves it halfway to
                     // 100 (40 becomes 70), and a positive one halves it. Both can apply.
                     if (this.spell.schedule.comfortBand < 0 || hostState < 0) {
                        chance += (100 - chance) / 2;
                     }

                     // Worked example: chance 40 with a negative comfortBand and a positive host
                     // state becomes 70 and then 35.
                     if (this.spell.schedule.comfortBand > 0 || hostState > 0) {
                        chance /= 2;
                     }

                     // Draws above chance pick max, so chance 40 gives max for 41..99, which is 59
                     // of 100.
                     if (this.spell.stage.randomSeed.nextInt(100) > chance) {
                        toMax = true;
                     } else {
                        toMax = false;
                     }
                  }
               } else {
                  toMax = false;
               }

               if (toMax) {
                  this.train.maxSpeed = this.spell.speedMax;
               } else {
                  this.train.maxSpeed = this.spell.speedMin;
               }

               // Speed and acceleration are both set to the new maximum, so the change applies at
               // once.
               this.train.speed = this.train.maxSpeed;
               this.train.acceleration = this.train.maxSpeed;
               // Records the tick at which this train was witched.
               this.spell.witchedTimers.put(this.train, this.spell.stage.elapsedTicks);
               Analytics.playSoundEffect("witch_in");
            }
         }
      }
   }
}

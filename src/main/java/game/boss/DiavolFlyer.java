/*
 * Runs one randomly chosen flying sprite for its owning event, choosing the flight plan in the
 * constructor from stage.unsavedRandom. Each onTick moves posX by DiavolEvent.moveStep toward
 * targetX and posY by stepY, so both axes finish together. update() draws the current position. On
 * arrival in phase 0 the flyer pauses, picks a new target behind it and becomes phase 1. Any other
 * arrival, including the straight crossing of phase -1, removes the flyer from owner.children.
 */
package game.boss;

import app.game.BoardView;
import app.game.Analytics;
import app.util.GraphicsContext;

/**
 * A flyer that either crosses straight over (phase -1) or flies in, swoops and leaves (phase 0,
 * then 1).
 */
public final class DiavolFlyer extends DiavolBase {
   /**
    * Provides the stage (random source, board view, tick count) and the children list the flyer
    * removes itself from.
    */
   private DiavolEvent owner;
   private int phase;
   /**
    * Ticks left in the pause; zero means the flyer is moving.
    */
   private int swoopTimer;
   /**
    * Vertical change per tick, recomputed whenever a new target is set.
    */
   private double stepY;

   public DiavolFlyer(DiavolEvent owner) {
      this.owner = owner;
      if (owner.stage.unsavedRandom.nextBoolean()) {
         this.phase = -1;
         // The huge duration means the flight ends on reaching targetX, not on time.
         super.duration = 99999;
         // Heights range from 0.10 to 0.99 of the view, in steps of 0.01.
         super.posY = 0.1D + 0.01D * owner.stage.unsavedRandom.nextInt(90);
         super.targetY = 0.1D + 0.01D * owner.stage.unsavedRandom.nextInt(90);
         if (owner.stage.unsavedRandom.nextBoolean()) {
            super.posX = -0.2D;
            super.targetX = 1.2D;
         } else {
            super.targetX = -0.2D;
            super.posX = 1.2D;
         }
      } else {
         this.phase = 0;
         super.duration = 99999;
         super.posY = 0.1D + 0.01D * owner.stage.unsavedRandom.nextInt(90);
         super.targetY = 0.1D + 0.01D * owner.stage.unsavedRandom.nextInt(90);
         if (owner.stage.unsavedRandom.nextBoolean()) {
            super.posX = -0.2D;
            // In phase 0 it stops inside the screen. Entering from the left, it stops at 0.51 to
            // 0.80.
            super.targetX = 0.8D - 0.01D * owner.stage.unsavedRandom.nextInt(30);
         } else {
            super.posX = 1.2D;
            super.targetX = 0.2D + 0.01D * owner.stage.unsavedRandom.nextInt(30);
         }
      }

      // stepY makes the vertical move finish with the horizontal one. From -0.2 to 0.8 is 100
      // steps, so stepY is the height difference divided by 100.
      double steps = Math.abs((super.targetX - super.posX) / DiavolEvent.moveStep);
      this.stepY = (super.targetY - super.posY) / steps;
   }

   @Override
   public final void update() {
      BoardView view = this.owner.stage.boardView;
      int x = view.scaleX(super.posX);
      int y = view.scaleY(super.posY);
      // Off-swoop frames cycle by stage tick, so flyers on screen together show the same variant.
      String image = "diavol_" + this.owner.stage.elapsedTicks % DiavolBase.variantCount;
      boolean flipped = false;
      // During a swoop the two swoop frames alternate every 100 view frames and are never flipped.
      if (this.swoopTimer > 0) {
         image = "diavol_swoop_0";
         if (view.frame / 100 % 2 == 0) {
            image = "diavol_swoop_1";
         }
      } else if (super.posX > super.targetX) {
         flipped = true;
      }

      // Colours are passed only when shouldShow() is true; otherwise null goes to the draw call.
      int[] colors = this.shouldShow() ? DiavolBase.colors : null;
      GraphicsContext.instance.drawSpriteEx(image, "T", x, y, 0, colors, 255, 0, 0, flipped);
   }

   @Override
   public final void onTick() {
      if (this.swoopTimer > 0) {
         --this.swoopTimer;
      }

      boolean arrived = false;
      // Position stays frozen while swoopTimer counts down.
      if (this.swoopTimer == 0) {
         if (super.posX < super.targetX) {
            super.posX += DiavolEvent.moveStep;
            if (super.posX >= super.targetX) {
               arrived = true;
            }
         }

         // Both checks run in the same tick, so a step that overshoots the target is taken back by
         // the second check; arrived is set in either case.
         if (super.posX > super.targetX) {
            super.posX -= DiavolEvent.moveStep;
            if (super.posX <= super.targetX) {
               arrived = true;
            }
         }

         super.posY += this.stepY;
      }

      if (arrived) {
         if (this.phase == 0) {
            // turn around and leave on the other side
            this.phase = 1;
            // Restarts the base elapsed count at 1 for the return leg.
            super.elapsed = 1;
            super.targetY = 0.1D + 0.01D * this.owner.stage.unsavedRandom.nextInt(90);
            // Goes back the way it came: a stop left of the middle heads to 1.4, otherwise to -0.4.
            if (super.targetX < 0.5D) {
               super.targetX = 1.4D;
            } else {
               super.targetX = -0.4D;
            }

            // Pauses for 14 ticks before leaving.
            this.swoopTimer = 14;
            // Recomputed from the current position, so the outgoing leg gets its own vertical
            // rate.
            double steps = Math.abs((super.targetX - super.posX) / DiavolEvent.moveStep);
            this.stepY = (super.targetY - super.posY) / steps;
            // Picks one of two dance sounds at random.
            Analytics.playSoundEffect("diavol_dance_" + this.owner.stage.unsavedRandom.nextInt(2));
         } else {
            // The second arrival ends the flyer by removing it from its owner.
            this.owner.children.remove(this);
         }
      }

   }
}

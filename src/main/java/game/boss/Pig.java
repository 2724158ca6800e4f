/*
 * One pig flying in a straight line from beyond one side of the board to beyond the other over
 * owner.range ticks, at random heights between 0 and half its target's y. update draws the pig and
 * its shadow at the interpolated point, and onTick hands one gold drop to GoldFall when x passes
 * the target point of the pig's track and position. save and the stream constructor use the same
 * field order.
 */
package game.boss;

import app.game.BoardView;
import app.game.Analytics;
import app.util.GraphicsContext;
import app.util.PointDouble;
import app.track.RYTrack;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Pig extends Actor {
   private double startX;
   private double startY;
   private double endX;
   private double endY;
   private PigEvent owner;
   private RYTrack track;
   private int position;
   private PointDouble target = new PointDouble();
   /**
    * Set once the gold has dropped; it blocks further drops, and PigEvent does not save pigs that
    * have it set.
    */
   public boolean defecated;

   public Pig(PigEvent owner, DataInputStream in) throws IOException {
      this.owner = owner;
      this.duration = in.readInt();
      this.elapsed = in.readInt();
      this.startX = in.readDouble();
      this.startY = in.readDouble();
      this.endX = in.readDouble();
      this.endY = in.readDouble();
      this.position = in.readInt();
      this.track = owner.stage.readTrack(in);
      this.target = new PointDouble();
      this.target.x = in.readDouble();
      this.target.y = in.readDouble();
      this.defecated = in.readBoolean();
   }

   public Pig(PigEvent owner, RYTrack track, int position) {
      this.owner = owner;
      this.position = position;
      this.track = track;
      super.duration = owner.range;
      // A coin flip picks the direction, and -0.3 and 1.3 put both ends 0.3 outside the 0..1 span.
      if (owner.stage.randomSeed.nextBoolean()) {
         this.startX = -0.3D;
         this.endX = 1.3D;
      } else {
         this.endX = -0.3D;
         this.startX = 1.3D;
      }

      owner.stage.boardView.computePoint(this.track, this.position, this.target);
      // Heights are drawn in thousandths below half the target's y. For example, target.y 0.6
      // gives maxY 600 and start and end heights in 0.000..0.299. Because maxY/2 must be positive
      // for nextInt, target.y must be at least 0.002.
      int maxY = (int)(this.target.y * 1000.0D);
      this.startY = owner.stage.randomSeed.nextInt(maxY / 2);
      this.endY = owner.stage.randomSeed.nextInt(maxY / 2);
      this.startY /= 1000.0D;
      this.endY /= 1000.0D;
      Analytics.playSoundEffect("pig_on");
   }

   @Override
   public final void update() {
      BoardView view = this.owner.stage.boardView;
      int x = view.scaleX(this.startX + (this.endX - this.startX) * this.elapsed / super.duration);
      int y = view.scaleY(this.startY + (this.endY - this.startY) * this.elapsed / super.duration);
      String image = null;
      // Dividing the frame counter by 151 steps the animation through pig_0, pig_1, pig_2, pig_1,
      // so it swings back and forth.
      switch(view.frame / 151 % 4) {
      case 0:
         image = "pig_0";
         break;
      case 1:
         image = "pig_1";
         break;
      case 2:
         image = "pig_2";
         break;
      case 3:
         image = "pig_1";
      }

      // The image is mirrored when the pig moves right.
      boolean flipped = this.startX < this.endX;
      GraphicsContext.instance.drawSpriteEx(image, "T", x, y, 0, null, 255, 0, 0, flipped);
      // The shadow is offset down and to the right and drawn with super.shadowColors and
      // super.shadowAlpha.
      GraphicsContext.instance.drawSpriteEx(image, "T", x + GraphicsContext.scale320(15), y + GraphicsContext.scale320(50), 0, super.shadowColors, super.shadowAlpha, 0, 0, flipped);
   }

   public final void save(DataOutputStream out) throws IOException {
      out.writeInt(super.duration);
      out.writeInt(super.elapsed);
      out.writeDouble(this.startX);
      out.writeDouble(this.startY);
      out.writeDouble(this.endX);
      out.writeDouble(this.endY);
      out.writeInt(this.position);
      this.owner.stage.writeTrack(this.track, out);
      out.writeDouble(this.target.x);
      out.writeDouble(this.target.y);
      out.writeBoolean(this.defecated);
   }

   @Override
   public final void onTick() {
      if (!this.defecated) {
         // This is the same interpolation as update, and y is the pig's current height, so the
         // gold starts falling from the pig.
         double x = this.startX + (this.endX - this.startX) * super.elapsed / super.duration;
         double y = this.startY + (this.endY - this.startY) * super.elapsed / super.duration;
         // The crossing test depends on direction: moving right, x rises to the target; moving
         // left, x falls to it.
         if (this.startX < this.endX) {
            if (x >= this.target.x) {
               this.defecated = true;
               Analytics.playSoundEffect("pig_defecate");
               ((GoldFall)this.owner.stage.findModule(GoldFall.class)).addDrop(x, y, this.track, this.position);
            }
         } else if (x <= this.target.x) {
            this.defecated = true;
            Analytics.playSoundEffect("pig_defecate");
            ((GoldFall)this.owner.stage.findModule(GoldFall.class)).addDrop(x, y, this.track, this.position);
         }
      }

   }
}

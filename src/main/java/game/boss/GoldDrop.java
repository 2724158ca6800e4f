/*
 * Data record for one falling gold piece, holding start and end points plus a tick counter that
 * GoldFall advances, interpolates for drawing and checks for landing.
 */
package game.boss;

import app.track.RYTrack;
import app.util.PointDouble;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * One gold piece falling from the pig's position to the signal point of its track and position.
 */
public final class GoldDrop {
   public double startX;
   public double startY;
   public double endX;
   public double endY;
   public int duration;
   public int elapsed;
   final GoldFall owner;
   public int position;
   public RYTrack track;

   public GoldDrop(GoldFall owner, double startX, double startY, RYTrack track, int position) {
      this.owner = owner;
      this.track = track;
      this.position = position;
      this.startX = startX;
      this.startY = startY;
      PointDouble target = new PointDouble();
      this.owner.game.boardView.computePoint(this.track, this.position, target);
      this.endX = target.x;
      this.endY = target.y;
      // Duration grows with the fall height: a drop whose endY exceeds startY by 0.5 lasts
      // 0.5*70+10 = 45 ticks.
      this.duration = (int)((this.endY - this.startY) * 70.0D) + 10;
   }

   /**
    * Fields are read in exactly the order GoldFall.writeState writes them, so changing one side
    * requires changing the other.
    */
   public GoldDrop(GoldFall owner, DataInputStream in) throws IOException {
      this.owner = owner;
      this.duration = in.readInt();
      this.elapsed = in.readInt();
      this.startX = in.readDouble();
      this.startY = in.readDouble();
      this.endX = in.readDouble();
      this.endY = in.readDouble();
      this.position = in.readInt();
      this.track = owner.game.readTrack(in);
   }
}

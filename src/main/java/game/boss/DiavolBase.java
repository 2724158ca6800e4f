/*
 * Shared base for the diavol actors that holds position and target coordinates, counts the
 * available sprite frames once, and decides from the clock whether an instance is visible.
 */
package game.boss;

import app.util.GraphicsContext;

public abstract class DiavolBase extends Actor {
   public static int[] colors = new int[]{16776960, 0};
   public static int variantCount = -1;
   public static int downCount;
   public static int swoopCount;
   public static int kickCount;
   public double posX;
   public double posY;
   public double targetX;
   public double targetY;

   /**
    * Each count is the number of consecutive images numbered from 0. The -1 sentinel makes the
    * scan run only on the first call.
    */
   public static void loadSpriteCounts() {
      if (variantCount == -1) {
         GraphicsContext graphics = GraphicsContext.instance;

         for(variantCount = 0; graphics.hasImage("diavol_" + variantCount); ++variantCount) {
         }

         for(downCount = 0; graphics.hasImage("diavol_down_" + downCount); ++downCount) {
         }

         for(swoopCount = 0; graphics.hasImage("diavol_swoop_" + swoopCount); ++swoopCount) {
         }

         for(kickCount = 0; graphics.hasImage("diavol_kick_" + kickCount); ++kickCount) {
         }
      }

   }

   public final boolean shouldShow() {
      boolean show = true;
      // The hash code offsets each instance's timing, and the mask keeps the value non-negative,
      // so phase lies in 0..3999.
      long time = System.currentTimeMillis() + this.hashCode() & 268435455L;
      int phase = (int)(time % 4000L);
      // An instance is shown for the first 300 ms of each 4000 ms cycle, and in even cycles also
      // for phases 401..599. For example, phase 500 shows in cycle 6 but hides in cycle 7.
      if (phase >= 300) {
         time /= 4000L;
         if (time % 2L != 0L) {
            show = false;
         } else if (phase <= 400 || phase >= 600) {
            show = false;
         }
      }

      return show;
   }
}

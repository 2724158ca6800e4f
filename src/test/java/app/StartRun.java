/*
 * Each step is split into words and passed to the matching Host call. Two more frames then run and
 * the screen is saved, so every PNG shows the result of exactly one step.
 */
package app;

import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the app in Robolectric on an 800x480 landscape screen and
 * walks it through the steps given in -Dsteps, separated by ';': "tap X,Y", "drag X1,Y1 X2,Y2",
 * "back", "wait N" (N frames, at the game's frame rate). The screen is written as a PNG after each step, under target/start/.
 * Its name matches no test pattern, so the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    @Test
    public void run() throws Exception {
        File dir = new File("target/start");
        dir.mkdirs();
        // Thirty frames run first so that the starting screen has drawn before 00_start.png is
        // saved.
        Host host = new Host().frames(30);
        host.save(new File(dir, "00_start.png").getPath());
        // With no steps property, the single step "wait 60" gives one picture after 60 frames.
        String[] steps = System.getProperty("steps", "wait 60").split(";");
        for (int i = 0; i < steps.length; i++) {
            // Splitting on spaces and commas turns "drag 10,20 30,40" into drag, 10, 20, 30, 40. A
            // step with too few numbers fails on the array index.
            String[] p = steps[i].trim().split("[ ,]+");
            switch (p[0]) {
                case "tap": host.tap(Integer.parseInt(p[1]), Integer.parseInt(p[2])); break;
                case "drag": host.drag(Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3]), Integer.parseInt(p[4])); break;
                case "back": host.back(); break;
                case "wait":
                    // frames at the game's own pace: loading and the level's zoom run by the clock
                    for (int f = Integer.parseInt(p[1]); f > 0; f--) {
                        host.frames(1);
                        // Waits at least 3 ms, even when frameDelay is zero or negative.
                        Thread.sleep(Math.max(3, app.util.GraphicsContext.frameDelay));
                    }
                    break;
                // An unknown step ends the whole run.
                default: throw new IllegalArgumentException("unknown step: " + steps[i]);
            }
            host.frames(2);
            // The second step, "tap 400,200", is saved as 02_tap.png. Number 00 belongs to the
            // starting screen.
            String name = String.format("%02d_%s.png", i + 1, p[0]);
            host.save(new File(dir, name).getPath());
            System.out.println("step " + (i + 1) + " (" + steps[i].trim() + "): " + new File(dir, name));
        }
    }
}

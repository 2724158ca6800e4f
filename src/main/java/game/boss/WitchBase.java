/*
 * Loads the witch animation and sound tables. These are the frame count of each image variant,
 * shared statically by every witch, and per-variant lists of fly and in voice clips read from
 * layout config.
 */
package game.boss;

import app.util.ConfigFile;
import app.util.GraphicsContext;

import java.util.Vector;

public abstract class WitchBase extends Sprite {
    /**
     * Built on the first loadVoices call. Variants are probed as witch_0_0, witch_1_0 and so on
     * until one is missing, and each entry counts consecutive frames: witch_0_0 to witch_0_3 plus
     * witch_1_0 to witch_1_1 give {4, 2}.
     */
    public static int[] frameCounts;
    private String[][] inVoices;
    public String[][] flyVoices;

    public final void loadVoices() {
        int variant;
        int i;

        if (frameCounts == null) {
            int count;
            Vector frames = new Vector();
            GraphicsContext gfx = GraphicsContext.instance;

            for (int v = 0; gfx.hasImage("witch_" + v + "_0"); v++) {
                for (count = 1; gfx.hasImage("witch_" + v + "_" + count); count++) {
                }
                frames.add(new Integer(count));
            }

            frameCounts = new int[frames.size()];
            for (int k = 0; k < frameCounts.length; k++) {
                frameCounts[k] = ((Integer) frames.get(k)).intValue();
            }
        }

        // The voice arrays are rebuilt for each instance and sized by the variant count, while the
        // static frame counts are reused.
        this.flyVoices = new String[frameCounts.length][];
        this.inVoices = new String[frameCounts.length][];

        ConfigFile config = this.stage.layoutConfig;
        for (variant = 0; variant < frameCounts.length; variant++) {
            Vector clips = new Vector();
            while (true) {
                // Clip keys are read with indices 0, 1, 2 and so on until one is missing. A
                // variant with no clips falls back to the single clip witch_fly, or witch_in in
                // the loop below.
                String key = config.getString("ss:witch_voice_fly_" + variant + "_" + clips.size());
                if (key == null) {
                    break;
                }
                clips.add(key);
            }

            if (clips.size() == 0) {
                this.flyVoices[variant] = new String[1];
                this.flyVoices[variant][0] = "witch_fly";
            } else {
                this.flyVoices[variant] = new String[clips.size()];
                for (i = 0; i < clips.size(); i++) {
                    this.flyVoices[variant][i] = (String) clips.get(i);
                }
            }
        }

        for (variant = 0; variant < frameCounts.length; variant++) {
            Vector clips = new Vector();
            while (true) {
                String key = config.getString("ss:witch_voice_in_" + variant + "_" + clips.size());
                if (key == null) {
                    break;
                }
                clips.add(key);
            }

            if (clips.size() == 0) {
                this.inVoices[variant] = new String[1];
                this.inVoices[variant][0] = "witch_in";
            } else {
                this.inVoices[variant] = new String[clips.size()];
                for (i = 0; i < clips.size(); i++) {
                    this.inVoices[variant][i] = (String) clips.get(i);
                }
            }
        }
    }
}

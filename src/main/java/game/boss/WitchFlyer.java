/*
 * Animates one witch flying across the board: either in a straight line, or flying in, pausing,
 * and flying back out. Position is interpolated from the from point to the to point by
 * elapsed/duration. The owning Sprite advances elapsed each tick and then calls onTick, which
 * makes the single turn and holds elapsed still during the pause. update draws the witch and its
 * shadow.
 */
package game.boss;

import app.game.BoardView;
import app.game.Analytics;
import app.util.GraphicsContext;

public final class WitchFlyer extends FlyerBase {
    private Witch owner;
    private int pauseTicks;
    /**
     * -1 for straight flights, 0 before the turn and 1 after it, so a flyer turns at most once.
     */
    private int phase = -1;

    public WitchFlyer(Witch parent) {
        this.owner = parent;
        this.variant = parent.stage.unsavedRandom.nextInt(WitchBase.frameCounts.length);
        boolean playSpawn = true;

        // In three draws out of four the flight is long and quiet: with range 90, duration is 120
        // plus nextInt(120). Otherwise duration is 45 plus nextInt(90) and a fly voice plays.
        if (parent.stage.unsavedRandom.nextInt(4) != 0) {
            this.duration = parent.range << 1;
            this.duration = (this.duration << 1) / 3 + parent.stage.unsavedRandom.nextInt(this.duration * 2 / 3);
            playSpawn = false;
        } else {
            this.duration = parent.range;
            this.duration = this.duration / 2 + parent.stage.unsavedRandom.nextInt(this.duration);
        }

        // Straight paths start and end 0.2 off-screen. Turning paths start 0.4 off-screen and stop
        // within 0.3 of the far edge.
        if (parent.stage.unsavedRandom.nextInt(3) != 0) {
            this.phase = -1;
            this.fromY = 0.1 + (parent.stage.unsavedRandom.nextInt(90) * 0.01);
            this.toY = 0.1 + (parent.stage.unsavedRandom.nextInt(90) * 0.01);

            if (parent.stage.unsavedRandom.nextBoolean()) {
                this.fromX = -0.2;
                this.toX = 1.2;
            } else {
                this.toX = -0.2;
                this.fromX = 1.2;
            }
        } else {
            this.phase = 0;
            this.fromY = 0.1 + (parent.stage.unsavedRandom.nextInt(90) * 0.01);
            this.toY = 0.1 + (parent.stage.unsavedRandom.nextInt(90) * 0.01);

            if (parent.stage.unsavedRandom.nextBoolean()) {
                this.fromX = -0.4;
                this.toX = 1.0 - (parent.stage.unsavedRandom.nextInt(30) * 0.01);
            } else {
                this.fromX = 1.4;
                this.toX = parent.stage.unsavedRandom.nextInt(30) * 0.01;
            }
        }

        if (playSpawn) {
            Analytics.playSoundEffect(parent.flyVoices[this.variant][parent.stage.unsavedRandom.nextInt(parent.flyVoices[this.variant].length)]);
        }
    }

    /**
     * Starts at the given point and heads for the farther side. It uses the short duration, plays
     * no sound and never turns.
     */
    public WitchFlyer(Witch parent, double startX, double startY) {
        this.owner = parent;
        this.phase = -1;
        this.variant = parent.stage.unsavedRandom.nextInt(WitchBase.frameCounts.length);
        this.duration = parent.range;
        this.duration = this.duration / 2 + parent.stage.unsavedRandom.nextInt(this.duration);
        this.fromX = startX;
        this.fromY = startY;

        if (this.fromX < 0.5) {
            this.toX = 1.2;
        } else {
            this.toX = -0.2;
        }

        this.toY = 0.1 + (0.01 * parent.stage.unsavedRandom.nextInt(90));
    }


    @Override
    public final void update() {
        BoardView boardView = this.owner.stage.boardView;
        int posX = boardView.scaleX(this.fromX + (this.toX - this.fromX) * this.elapsed / this.duration);
        int posY = boardView.scaleY(this.fromY + (this.toY - this.fromY) * this.elapsed / this.duration);
        String prefix = "witch_" + this.variant + "_";
        int animTick = boardView.frame;
        int flip = this.fromX > this.toX ? 1 : 0;
        String frame;
        int dir;
        int shift;

        // While paused, the witch shows frame 0 facing away from its new direction. Its shift
        // grows from 10 at pauseTicks 5 to 50 at pauseTicks 1, negated when flip is 1.
        if (this.pauseTicks > 0) {
            frame = prefix + "0";
            int progress = 5 - this.pauseTicks + 1;
            if (progress <= 0) {
                progress = 1;
            }
            if (progress > 5) {
                progress = 5;
            }
            progress *= 10;
            dir = 1 - flip;
            if (flip == 1) {
                progress = -progress;
            }
            shift = progress;
        } else {
            frame = prefix + (animTick / 123 % WitchBase.frameCounts[this.variant]);
            dir = flip;
            shift = 0;
        }

        GraphicsContext.instance.drawSpriteEx(frame, "C", posX, posY, shift, null, 255, 0, 0, dir);
        // The second copy is offset by scale320(15), scale320(50) and drawn with shadowAlpha
        // instead of 255.
        GraphicsContext.instance.drawSpriteEx(frame, "C", posX + GraphicsContext.scale320(15), posY + GraphicsContext.scale320(50), shift, null, this.shadowAlpha, 0, 0, dir);
    }

    @Override
    public final void onTick() {
        if (this.pauseTicks > 0) {
            this.pauseTicks--;
            // reset has just incremented elapsed, so setting it back to 1 holds the witch in
            // place.
            this.elapsed = 1;
        } else if (this.elapsed == this.duration - 1 && this.phase == 0) {
            this.fromX = this.toX;
            this.fromY = this.toY;
            this.phase = 1;
            this.elapsed = 1;
            this.toY = 0.1 + (0.01 * this.owner.stage.unsavedRandom.nextInt(90));
            this.pauseTicks = 5;

            if (this.toX < 0.4) {
                this.toX = 1.4;
            } else {
                this.toX = -0.4;
            }

            Analytics.playSoundEffect("witch_turn_" + this.variant);
        }
    }
}

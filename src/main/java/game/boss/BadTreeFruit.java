/*
 * Models one tree dropped by BadTreeSpell. Over duration ticks it leans from upright toward a
 * shape-dependent angle and flashes tinted, and on its last tick it raises a CrashEvent at the
 * middle of its track. After falling it sets elapsed to -1 and is drawn at full lean until the
 * stage drops that event, and then it removes itself from the spell's children. Drawing writes
 * into the spell's shared position point.
 */
package game.boss;

import app.game.BoardView;
import app.game.CrashEvent;
import app.game.Game;
import app.game.Analytics;
import sprite.Sprite;
import app.track.RYTrack;
import app.util.GraphicsContext;
import app.util.Point;
import app.util.PointDouble;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A tree that tilts over range ticks, then falls and raises a CrashEvent on its track. It stays,
 * drawn fully tilted, until that event leaves stage.crashEvents.
 */
public final class BadTreeFruit extends Actor {
    private BadTreeSpell spell;
    public RYTrack tile;
    /**
     * Set only when the tree falls. onTick checks stage.crashEvents for it to decide when to
     * remove the tree.
     */
    private CrashEvent crash;

    /**
     * Field order mirrors save. The crash event is restored as an index into stage.crashEvents, and
     * -1 means none.
     */
    public BadTreeFruit(BadTreeSpell spell, DataInputStream input) throws IOException {
        this.spell = spell;
        this.duration = input.readInt();
        this.elapsed = input.readInt();
        this.tile = spell.stage.readTrack(input);
        short crashIndex = input.readShort();
        if (crashIndex != -1) {
            this.crash = (CrashEvent) spell.stage.crashEvents.get(crashIndex);
        }
    }

    public BadTreeFruit(BadTreeSpell spell, RYTrack track) {
        this.spell = spell;
        this.duration = spell.range;
        this.tile = track;
        Analytics.playSoundEffect("bad_tree");
    }

    public final void save(DataOutputStream output) throws IOException {
        output.writeInt(this.duration);
        output.writeInt(this.elapsed);
        this.spell.stage.writeTrack(this.tile, output);
        // indexOf gives -1 once the event has left the list, and that reloads as no crash.
        output.writeShort((short) (this.crash != null ? this.spell.stage.crashEvents.indexOf(this.crash) : -1));
    }

    @Override
    public final void update() {
    }

    public final void drawSprite() {
        BoardView sv = this.spell.stage.boardView;
        PointDouble point = this.spell.position;
        // The track midpoint goes into spell.position, which every tree of this spell shares, so
        // each draw overwrites the point the previous tree computed.
        sv.computePoint(this.tile, Game.trackWidth(this.tile) / 2, point);
        int x = sv.scaleX(point.x);
        int y = sv.scaleY(point.y);
        Point size = GraphicsContext.instance.getImageSize("bad_tree");
        int r = size.x > size.y ? size.x : size.y;
        int w = r / 2;
        int shiftX = GraphicsContext.scale320Nonzero(10);
        int shiftY = GraphicsContext.scale320Nonzero(8);
        // Shapes 0 to 3 move the base point and set a lean. Any other shape keeps the midpoint and
        // a zero angle.
        switch (this.tile.shape) {
            case 0:
                x -= shiftX;
                y += shiftY;
                break;
            case 1:
                x -= shiftX;
                break;
            case 2:
                x += shiftX;
                y -= shiftY;
                break;
            case 3:
                x += shiftX;
                y += shiftY / 2;
                break;
        }
        int startAngle = 0;
        switch (this.tile.shape) {
            case 0:
                startAngle = 16;
                break;
            case 1:
                startAngle = 20;
                break;
            case 2:
                startAngle = -36;
                break;
            case 3:
                startAngle = -20;
                break;
        }
        int angle;
        int[] colors = null;
        if (this.elapsed == -1) {
            // fallen tree: full tilt
            angle = startAngle;
        } else {
            // The lean grows linearly with elapsed, so shape 0 (16) at elapsed 25 of 50 gives 8.
            // Tint colors apply in every third block of 111 frames, starting with frames 0 to 110.
            angle = (startAngle * this.elapsed) / this.duration;
            if ((this.spell.stage.boardView.frame / 111) % 3 == 0) {
                colors = new int[]{-2, 16777215};
            }
        }
        // Halving and then shifting rounds toward zero to an even value, so 15 becomes 14 and -15
        // becomes -14.
        angle /= 2;
        angle <<= 1;
        // The sine and cosine treat angle as hundredths of a full turn. (hx, hy) is the point w
        // away from (x, y) in that direction and becomes the origin, while the sprite sits w below
        // (x, y).
        int hx = ((int) (w * Math.sin((6.283185307179586d * angle) / 100.0d))) + x;
        int hy = y - ((int) (w * Math.cos((6.283185307179586d * angle) / 100.0d)));
        Sprite sp = this.spell.stage.spriteBatch.acquire();
        sp.x = x;
        sp.y = y + w;
        sp.originX = hx;
        sp.originY = hy;
        sp.imageName = "bad_tree";
        sp.align = "C";
        sp.alpha = 255;
        sp.rotation = angle;
        sp.colors = colors;
    }

    @Override
    public final void onTick() {
        // The tree falls only if its track is still active on this tick. elapsed -1 marks the
        // fallen state that drawSprite and the removal check depend on.
        if (this.elapsed == this.duration - 1) {
            if (this.tile.active) {
                int position = Game.trackWidth(this.tile) / 2;
                this.crash = new CrashEvent(this.spell.stage);
                this.crash.segmentA = this.tile;
                this.crash.position = position;
                this.spell.stage.triggerEvent(this.crash);
                this.elapsed = -1;
                PointDouble p = new PointDouble();
                this.spell.stage.boardView.computePoint(this.tile, Game.trackWidth(this.tile) / 2, p);
                this.spell.stage.notifyModules("dust_ani", p);
            }
        } else {
            // With duration 50 this fires at elapsed 38 and sends a fire notice slightly above the
            // midpoint.
            if (this.elapsed == this.duration - (this.duration / 4)) {
                PointDouble p2 = new PointDouble();
                this.spell.stage.boardView.computePoint(this.tile, Game.trackWidth(this.tile) / 2, p2);
                p2.y -= 0.015625d;
                this.spell.stage.notifyModules("fire", p2);
            }
            if (this.elapsed == -1 && !this.spell.stage.crashEvents.contains(this.crash)) {
                this.spell.children.remove(this);
            }
        }
    }
}

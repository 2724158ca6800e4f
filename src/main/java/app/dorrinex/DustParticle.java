/*
 * Holds one dust effect: one or two puff points and, for a removed rail, that rail. DustAnimation
 * creates it, ages it through frame and age and calls draw with pass 0 or 1. draw renders nothing
 * unless the level's context is its host's current screen and the current scene is trainScene.
 */
package app.dorrinex;

import app.game.Game;
import app.track.RYTrack;
import app.util.GraphicsContext;
import app.util.PointDouble;

public final class DustParticle {

    public int frame;
    public int age;
    public int lifetime;
    /**
     * Two points when built from a rail, one when built from a location.
     */
    private PointDouble[] points;
    private RYTrack rail;
    private DustAnimation owner;

    public DustParticle(DustAnimation animator, RYTrack rail) {
        owner = animator;
        int i = 0;
        frame = 0;
        age = 0;
        lifetime = 30;
        this.rail = rail;
        int segLen = Game.trackWidth(rail);
        points = new PointDouble[2];
        // dust puffs at one and two thirds of the removed rail
        for (; i < 2; i++) {
            points[i] = new PointDouble();
            // Integer division rounds down: a trackWidth of 31 gives distances 10 and 20 along the
            // rail.
            int stride = (i + 1) * segLen / 3;
            animator.level.boardView.computePoint(rail, stride, points[i]);
        }
    }

    public DustParticle(DustAnimation animator, PointDouble location) {
        owner = animator;
        frame = 0;
        age = 0;
        lifetime = 30;
        points = new PointDouble[1];
        points[0] = new PointDouble(location);
    }

    public final void draw(int pass) {
        if (owner.level.context.host.screen == owner.level.context && owner.level.currentScene == owner.level.trainScene) {
            if (pass == 1) {
                if (owner.level.context.host.screen != owner.level.context || owner.level.currentScene != owner.level.trainScene) {
                    return;
                }
                int deltaY = GraphicsContext.scale320Nonzero(15);
                for (int i = 0; i < points.length; i++) {
                    int px = owner.level.boardView.scaleX(points[i].x);
                    // Puffs rise by up to scale320Nonzero(15) over their life; e.g. at age 15 of
                    // 30 a puff is lifted by half of that amount.
                    int py = owner.level.boardView.scaleY(points[i].y) - age * deltaY / lifetime;
                    String spriteId = "dust_" + frame;
                    GraphicsContext.instance.drawSprite(spriteId, "T", px, py);
                }
            }
            // Only rail-built particles redraw their rail in pass 0.
            if (pass == 0 && rail != null) {
                int backWidth = owner.level.layoutConfig.getInt("rail_width_back");
                // Fades linearly: age 0 gives alpha 255 and age 15 of 30 gives 127, which replaces
                // the top byte of rail_bk_color.
                int alpha = (lifetime - age) * 255 / lifetime;
                int color = (owner.level.layoutConfig.getInt("rail_bk_color") & 0xffffff)
                        | (alpha << 24);
                owner.level.railDrawer.drawRail(rail, color, backWidth);
            }
        }
    }
}

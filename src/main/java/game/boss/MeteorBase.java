/*
 * Draws a meteor moving straight from its start to its end point in proportion to
 * elapsed/duration, plus a shadow copy. The frame set is held in two static fields shared by all
 * meteors and recounted only when the configured image base changes.
 */
package game.boss;

import app.game.BoardView;
import app.game.Game;
import app.util.GraphicsContext;

public abstract class MeteorBase extends Actor {
    private static int frameTotal;
    private static String frameBase;
    public double startX;
    public double startY;
    public double endX;
    public double endY;

    @Override
    public final void update() {
        Game stage = getStage();
        String base = stage.layoutConfig.getStringOr("meteor_image", "meteor1") + "_";
        // Frames are counted by probing base0, base1 and so on until one is missing, so meteor1_0
        // to meteor1_3 give frameTotal 4.
        if (frameTotal == 0 || frameBase == null || !base.equals(frameBase)) {
            frameBase = base;
            frameTotal = 0;
            while (GraphicsContext.instance.hasImage(frameBase + frameTotal)) {
                frameTotal++;
            }
        }

        BoardView boardView = stage.boardView;
        int posX = boardView.scaleX(this.startX + (this.endX - this.startX) * this.elapsed / this.duration);
        int posY = boardView.scaleY(this.startY + (this.endY - this.startY) * this.elapsed / this.duration);
        String frame = frameBase + (boardView.frame / 123 % frameTotal);
        String dir;
        int flipDir;

        // Travel moving left and up gives anchor RB with flip 0; a path with equal x or equal y
        // falls through to LT with flip 3.
        if (this.endX < this.startX && this.endY < this.startY) {
            dir = "RB";
            flipDir = 0;
        } else if (this.endX < this.startX && this.endY > this.startY) {
            dir = "RT";
            flipDir = 2;
        } else if (this.endX > this.startX && this.endY < this.startY) {
            dir = "LB";
            flipDir = 1;
        } else {
            dir = "LT";
            flipDir = 3;
        }

        // The shadow starts scale320(15) right of and scale320(50) below the meteor, then closes
        // in linearly until it lies under it when elapsed reaches duration.
        int shadowX = GraphicsContext.scale320(15) - (GraphicsContext.scale320(15) * this.elapsed / this.duration);
        int shadowY = GraphicsContext.scale320(50) - (GraphicsContext.scale320(50) * this.elapsed / this.duration);
        GraphicsContext.instance.drawSpriteEx(frame, dir, posX + shadowX, posY + shadowY, 0, this.shadowColors, this.shadowAlpha, 0, 0, flipDir);
        GraphicsContext.instance.drawSpriteEx(frame, dir, posX, posY, 0, null, 255, 0, 0, flipDir);
    }

    public abstract Game getStage();
}

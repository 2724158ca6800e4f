/*
 * Builds a balloon overlay on its host menu with three text labels, each tied by positionTooltip
 * to its own Anchor aimed at a screen corner: top right for the auto text, bottom left for
 * continue and top left for delete. The constructor sets each label's width with setWidth before
 * placing its box, so the box sizes read afterwards are the ones setWidth left. It then shows the
 * layer, and drawBackground draws the anchors.
 */
package app.menu;

import app.ui.Anchor;
import app.ui.Menu;
import app.ui.BalloonLayer;
import app.ui.TextWidget;
import app.util.GraphicsContext;

public final class BuildHintLayer extends BalloonLayer {
    private Anchor anchorAuto;
    private Anchor anchorContinue;
    private Anchor anchorDelete;

    public BuildHintLayer(Menu host) {
        super(host);
        this.active = true;
        this.screen = host;
        this.anchorAuto = new Anchor(this);
        this.anchorContinue = new Anchor(this);
        this.anchorDelete = new Anchor(this);
        TextWidget autoText = this.addLabel(GraphicsContext.instance.readText("ballon_build_auto"));
        this.setWidth(autoText, GraphicsContext.scale320(250));
        // Right-aligns the balloon: its right edge sits scale320(70) in from the screen's right
        // edge, left of the anchor target at scale320(35) from that edge.
        autoText.box.x = GraphicsContext.baseWidth - autoText.box.width - GraphicsContext.scale320(70);
        autoText.box.y = GraphicsContext.scale320(120);
        this.positionTooltip(autoText, this.anchorAuto,
                GraphicsContext.baseWidth - GraphicsContext.scale320(35),
                GraphicsContext.scale320(35), 0);

        TextWidget continueText = this.addLabel(GraphicsContext.instance.readText("ballon_build_continue"));
        this.setWidth(continueText, GraphicsContext.scale320(200));
        continueText.box.x = GraphicsContext.scale320(80);
        // Bottom-aligned: the box's bottom sits scale320(40) above the screen's bottom, so its y
        // depends on the height that setWidth gave it.
        continueText.box.y = GraphicsContext.baseHeight - continueText.box.height - GraphicsContext.scale320(40);
        this.positionTooltip(continueText, this.anchorContinue,
                GraphicsContext.scale320(35),
                GraphicsContext.baseHeight - GraphicsContext.scale320(35), 0);

        TextWidget deleteText = this.addLabel(GraphicsContext.instance.readText("ballon_build_del"));
        this.setWidth(deleteText, GraphicsContext.scale320(250));
        deleteText.box.x = GraphicsContext.scale320(80);
        deleteText.box.y = GraphicsContext.scale320(35);
        this.positionTooltip(deleteText, this.anchorDelete,
                GraphicsContext.scale320(35),
                GraphicsContext.scale320(35), 0);

        this.show();
    }

    @Override
    public final void drawBackground() {
        // All three pointers are drawn over the overlay, under the balloons.
        super.drawBackground();
        this.anchorAuto.draw();
        this.anchorContinue.draw();
        this.anchorDelete.draw();
    }
}

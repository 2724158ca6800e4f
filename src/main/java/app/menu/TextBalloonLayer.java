/*
 * Shows one balloon with the text read for textKey, pointed at (x, y) by an Anchor with a
 * scale320(5) gap. The balloon goes on the side away from the target: a target in the right half
 * puts it at the top left, otherwise at the top right, both scale320(50) from the edges.
 * drawBackground draws the anchor after the base background.
 */
package app.menu;

import app.ui.Anchor;
import app.ui.Menu;
import app.ui.BalloonLayer;
import app.ui.TextWidget;
import app.util.GraphicsContext;

public final class TextBalloonLayer extends BalloonLayer {
	private int x;
	private int y;
	private Anchor anchor;
	private TextWidget label;

	public TextBalloonLayer(Menu owner, int x, int y, String textKey) {
		super(owner);
		this.x = x;
		this.y = y;
		this.active = true;
		this.screen = owner;
		this.anchor = new Anchor(this);
		this.label = this.addLabel(GraphicsContext.instance.readText(textKey));
		if(this.x >= GraphicsContext.baseWidth / 2) {
			this.setWidth(this.label, GraphicsContext.scale320(300));
			this.label.box.x = GraphicsContext.scale320(50);
			this.label.box.y = GraphicsContext.scale320(50);
			this.positionTooltip(this.label, this.anchor, this.x, this.y, GraphicsContext.scale320(5));
		} else {
			this.setWidth(this.label, GraphicsContext.scale320(300));
			this.label.box.x = GraphicsContext.baseWidth - GraphicsContext.scale320(50) - this.label.box.width;
			this.label.box.y = GraphicsContext.scale320(50);
			this.positionTooltip(this.label, this.anchor, this.x, this.y, GraphicsContext.scale320(5));
		}

		this.show();
	}

	@Override
	public final void drawBackground() {
		super.drawBackground();
		this.anchor.draw();
	}
}

/*
 * Shows two hint balloons on its host menu, each pointed by its own Anchor: text1 near the top
 * right, aimed at a spot scale640(70) from the right and scale640(50) from the top, and text2
 * above the bottom left, aimed scale640(70) in from that corner. Widths are set before the boxes
 * are placed, and drawBackground draws both anchors after the base background.
 */
package app.menu;

import app.ui.Anchor;
import app.ui.Menu;
import app.ui.BalloonLayer;
import app.ui.TextWidget;
import app.util.GraphicsContext;

public final class FirstHintLayer extends BalloonLayer {
	private Anchor anchor1;
	private Anchor anchor2;

	public FirstHintLayer(Menu owner) {
		super(owner);
		this.active = true;
		this.screen = owner;
		this.anchor1 = new Anchor(this);
		this.anchor2 = new Anchor(this);
		TextWidget text1 = this.addLabel(GraphicsContext.instance.readText("ballon_first_text1"));
		this.setWidth(text1, GraphicsContext.scale640(400));
		text1.box.x = GraphicsContext.baseWidth - text1.box.width - GraphicsContext.scale640(200);
		text1.box.y = GraphicsContext.scale640(80);
		this.positionTooltip(text1, this.anchor1, GraphicsContext.baseWidth - GraphicsContext.scale640(70), GraphicsContext.scale640(50), 0);
		TextWidget text2 = this.addLabel(GraphicsContext.instance.readText("ballon_first_text2"));
		this.setWidth(text2, GraphicsContext.scale640(400));
		text2.box.x = GraphicsContext.scale640(200);
		text2.box.y = GraphicsContext.baseHeight - text2.box.height - GraphicsContext.scale640(80);
		this.positionTooltip(text2, this.anchor2, GraphicsContext.scale640(70), GraphicsContext.baseHeight - GraphicsContext.scale640(70), 0);
		this.show();
	}

	@Override
	public final void drawBackground() {
		super.drawBackground();
		this.anchor1.draw();
		this.anchor2.draw();
	}
}

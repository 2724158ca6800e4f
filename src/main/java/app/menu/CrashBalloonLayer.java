/*
 * Places two balloons on its host menu for a crash at (crashX, crashY): text1 points at the crash
 * through anchor1 with a gap of scale640(10), and text2 points through anchor2 at a fixed spot
 * scale640(70) in from the bottom-left corner. The constructor picks one of four layouts from
 * where the crash sits, checked in order: top third, right third, middle third, then the rest.
 * Each layout sets widths first, so the box sizes read afterwards are final, and drawBackground
 * draws both anchors.
 */
package app.menu;

import app.ui.Anchor;
import app.ui.Menu;
import app.ui.BalloonLayer;
import app.ui.TextWidget;
import app.util.GraphicsContext;

public final class CrashBalloonLayer extends BalloonLayer {
	private int crashX;
	private int crashY;
	private Anchor anchor1;
	private Anchor anchor2;
	private TextWidget text1;
	private TextWidget text2;

	public CrashBalloonLayer(Menu owner, int crashX, int crashY) {
		super(owner);
		this.crashX = crashX;
		this.crashY = crashY;
		this.active = true;
		this.screen = owner;
		this.anchor1 = new Anchor(this);
		this.anchor2 = new Anchor(this);
		this.text1 = this.addLabel(GraphicsContext.instance.readText("ballon_crash_text1"));
		this.text2 = this.addLabel(GraphicsContext.instance.readText("ballon_crash_text2"));
		// Crash in the top third: text1 is centred horizontally, starting at mid-height below the
		// crash, and text2 sits scale640(60) above the bottom. E.g. with baseHeight 480 the crash
		// y must be at most 160.
		if (this.crashY <= GraphicsContext.baseHeight / 3) {
			this.setWidth(this.text2, GraphicsContext.scale640(200 + 400));
			this.setWidth(this.text1, GraphicsContext.scale640(600));
			this.text2.box.x = GraphicsContext.scale640(200); // from left
			this.text2.box.y = GraphicsContext.baseHeight - this.text2.box.height - GraphicsContext.scale640(60);
			this.positionTooltip(this.text2, this.anchor2, GraphicsContext.scale640(70), GraphicsContext.baseHeight - GraphicsContext.scale640(70), 0);
			this.text1.box.x = GraphicsContext.baseWidth / 2 - this.text1.box.width / 2;
			this.text1.box.y = GraphicsContext.baseHeight / 2;
			this.positionTooltip(this.text1, this.anchor1, this.crashX, this.crashY, GraphicsContext.scale640(10));
		} else if (this.crashX >= GraphicsContext.baseWidth * 2 / 3) {
			this.setWidth(this.text2, GraphicsContext.scale640(400));
			this.setWidth(this.text1, GraphicsContext.scale640(400));
			this.text2.box.x = GraphicsContext.scale640(200); // from left
			this.text2.box.y = GraphicsContext.baseHeight - this.text2.box.height - GraphicsContext.scale640(60);
			this.positionTooltip(this.text2, this.anchor2, GraphicsContext.scale640(70), GraphicsContext.baseHeight - GraphicsContext.scale640(70), 0);
			this.text1.box.x = GraphicsContext.scale640(100);
			this.text1.box.y = this.crashY - this.text1.box.height / 2;
			// Moves text1 up when its bottom would reach text2, leaving 40 pixels between them.
			if (this.text1.box.y + this.text1.box.height >= this.text2.box.y) {
				this.text1.box.y = this.text2.box.y - this.text1.box.height - 40;
			}
			// Clamped after the overlap check, so on a short screen text1 stays at least
			// scale640(40) from the top even if it then meets text2.
			if (this.text1.box.y < GraphicsContext.scale640(40)) {
				this.text1.box.y = GraphicsContext.scale640(40);
			}
			this.positionTooltip(this.text1, this.anchor1, this.crashX, this.crashY, GraphicsContext.scale640(10));
		} else if (this.crashY <= GraphicsContext.baseHeight * 2 / 3) {
			this.setWidth(this.text2, GraphicsContext.scale640(600));
			this.setWidth(this.text1, GraphicsContext.scale640(600));
			this.text2.box.x = GraphicsContext.scale640(200); // from left
			this.text2.box.y = GraphicsContext.baseHeight - this.text2.box.height - GraphicsContext.scale640(60);
			this.positionTooltip(this.text2, this.anchor2, GraphicsContext.scale640(70), GraphicsContext.baseHeight - GraphicsContext.scale640(70), 0);
			this.text1.box.x = GraphicsContext.baseWidth / 2 - this.text1.box.width / 2;
			this.text1.box.y = GraphicsContext.scale640(40);
			this.positionTooltip(this.text1, this.anchor1, this.crashX, this.crashY, GraphicsContext.scale640(10));
		} else {
			this.setWidth(this.text2, GraphicsContext.scale640(380));
			this.setWidth(this.text1, GraphicsContext.scale640(380));
			this.text2.box.x = GraphicsContext.scale640(100); // from left
			this.text2.box.y = GraphicsContext.scale640(100);
			this.positionTooltip(this.text2, this.anchor2, GraphicsContext.scale640(70), GraphicsContext.baseHeight - GraphicsContext.scale640(70), 0);
			this.text1.box.x = GraphicsContext.baseWidth - this.text1.box.width - GraphicsContext.scale640(100);
			this.text1.box.y = GraphicsContext.baseHeight / 2 - this.text1.box.height / 2;
			this.positionTooltip(this.text1, this.anchor1, this.crashX, this.crashY, GraphicsContext.scale640(10));
		}
		this.show();
	}

	@Override
	public final void drawBackground() {
		super.drawBackground();
		this.anchor1.draw();
		this.anchor2.draw();
	}
}

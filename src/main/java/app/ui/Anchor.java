package app.ui;

import app.util.GraphicsContext;

/**
 * Pointer triangle of a balloon: a base from (x1, y1) to (x2, y2) on the bubble edge and a tip at
 * (pointX, pointY), set by Panel2.positionTooltip. All zero (pointer inside the bubble) draws nothing.
 */
public class Anchor {
	public int x1, y1, x2, y2, pointX, pointY;

	public Anchor(Menu owner) {
	}

	// Fills the triangle in the balloon colour.
	public void reposition() {
		GraphicsContext.instance.fillTriangle(x1, y1, x2, y2, pointX, pointY, Panel2.defaultColor | Panel2.defaultAlpha << 24);
	}
}

/*
 * Stores one balloon pointer triangle as six public ints and draws it filled with BalloonLayer's
 * shared colour and alpha.
 */
package app.ui;

import app.util.GraphicsContext;

/**
 * Pointer triangle of a balloon: a base from (x1, y1) to (x2, y2) on the bubble edge and a tip at
 * (pointX, pointY), set by BalloonLayer.positionTooltip. All zero (pointer inside the bubble) draws
 * nothing.
 */
public class Anchor {
	public int x1, y1, x2, y2, pointX, pointY;

	public Anchor(Menu owner) {
	}

	// Fills the triangle in the balloon colour.
	public void draw() {
		// defaultAlpha shifted into the top byte gives an ARGB fill, so white at alpha 192 becomes
		// 0xC0FFFFFF.
		GraphicsContext.instance.fillTriangle(x1, y1, x2, y2, pointX, pointY, BalloonLayer.defaultColor | BalloonLayer.defaultAlpha << 24);
	}
}

/*
 * Paints the theme's drawAll into the layer's tmpImageId on the worker thread and restores the
 * previous target. Only an uninterrupted run swaps bgImageId with tmpImageId and sets board dirty
 * flag 1, so a half-drawn buffer is not shown.
 */
package app.background;

import com.google.ads.Utils;

import app.util.GraphicsContext;
import app.game.Analytics;

final class BackgroundPainter implements Runnable {
	private BackgroundLayer layer;

	BackgroundPainter(BackgroundLayer layer) {
		this.layer = layer;
	}

	@Override
	public final void run() {
		try {
			final GraphicsContext ctx = Analytics.getThreadGraphics();
			final String id = ctx.setTarget(layer.tmpImageId);
			layer.theme.theme.drawAll();
			ctx.setTarget(id);
			if (!Thread.currentThread().isInterrupted()) {
				String tmp = new String(layer.bgImageId);
				layer.bgImageId = layer.tmpImageId;
				layer.tmpImageId = tmp;
				layer.host.boardView.addDirty(1);
				Utils.log("COMPLETE PAINT BG");
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}

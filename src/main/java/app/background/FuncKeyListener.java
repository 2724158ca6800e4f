/*
 * Passes the Integer first parameter of each "func_key" event to BackgroundLayer.onDebugKey and
 * ignores other event names.
 */
package app.background;

import app.util.EventCallback;

final class FuncKeyListener implements EventCallback {

	private BackgroundLayer layer;

	FuncKeyListener(BackgroundLayer layer) {
		this.layer = layer;
	}

	@Override public final void onEvent(String name, Object[] params) {
		if ("func_key".equals(name)) layer.onDebugKey((Integer) params[0]);
	}
}

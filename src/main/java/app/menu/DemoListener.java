/*
 * Event callback that ends the demo with result 0, whatever event or arguments arrive.
 */
package app.menu;

import app.util.EventCallback;

final class DemoListener implements EventCallback {
	private DemoScreen screen;

	DemoListener(DemoScreen menu) {
		screen = menu;
	}

	public final void onEvent(String event, Object[] args) {
		screen.finish(0);
	}
}

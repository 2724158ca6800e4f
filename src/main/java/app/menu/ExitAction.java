/*
 * Runnable for the exit button; running it quits through GraphicsContext.instance.
 */
package app.menu;

import app.util.GraphicsContext;

final class ExitAction implements Runnable {
	public final void run() {
		GraphicsContext.instance.quit();
	}

	ExitAction(ExitDialog menu) {
	}
}

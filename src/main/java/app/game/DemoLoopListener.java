/*
 * Handles the end of a demo screen. Result codes 0 and 2 advance the shared counter to the next
 * demo key and open a new DemoScreen with this same listener. Any other code opens the main menu.
 */
package app.game;

import app.menu.DemoScreen;
import app.menu.MainMenu;
import app.ui.TouchInput;
import app.util.EventCallback;
import app.util.IntHolder;

final class DemoLoopListener implements EventCallback {
	private IntHolder counter;
	private String[] demoKeys;

	DemoLoopListener(GameBase gameBase, IntHolder counter, String[] demoKeys) {
		this.counter = counter;
		this.demoKeys = demoKeys;
	}

	@Override
	public final void onEvent(String name, Object[] params) {
		// params must hold an Integer at index 1, or the cast or index throws.
		int resultCode = ((Integer) params[1]).intValue();
		if (resultCode == 0 || resultCode == 2) {
			// Go on with the next demo game, wrapping around at the end.
			IntHolder intHolder = this.counter;
			intHolder.value++;
			if (this.counter.value >= this.demoKeys.length) {
				this.counter.value = 0;
			}
			new DemoScreen(TouchInput.primary, this.demoKeys[this.counter.value], this,
					3);
			return;
		}
		new MainMenu(TouchInput.primary).show();
	}
}

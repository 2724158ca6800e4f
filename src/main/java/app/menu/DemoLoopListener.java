package app.menu;

import app.game.ModeRegistry;
import app.util.EventCallback;
import app.util.IntHolder;

final class DemoLoopListener implements EventCallback {
	private LevelSelectScreen screen;
	private IntHolder holder;
	private String[] playlist;

	DemoLoopListener(LevelSelectScreen screen, IntHolder holder, String[] playlist) {
		this.screen = screen;
		this.holder = holder;
		this.playlist = playlist;
	}

	@Override
	public final void onEvent(String event, Object[] args) {
		// Result 0 or 2 plays the next demo and wraps to the first after the last one. Any other
		// result ends the loop through ModeRegistry.getInfo. args[1] must be an Integer.
		int result = ((Integer)args[1]).intValue();
		if(result != 0 && result != 2) {
			ModeRegistry.getInfo(this.screen.worldId, this.screen.host);
		} else {
			++this.holder.value;
			if(this.holder.value >= this.playlist.length) {
				this.holder.value = 0;
			}

			new DemoScreen(this.screen.host, this.playlist[this.holder.value], this, 1);
		}
	}
}

package app.menu;

import app.game.RailBuilder;
import app.track.RYTrack;
import app.ui.Menu;

/**
 * Shown while the builder's route solver works. The stop button only sets the solver's stopFlag to
 * 1.
 */
public final class AutoBuildWaitDialog extends Menu {
	private RailBuilder builder;

	public AutoBuildWaitDialog(RailBuilder builder) {
		super(builder.game.context.host);
		this.builder = builder;
		this.menuId = "autobuild_wait";
		this.bgColor = 2130706432; // цвет фона
        // кнопка "прекратить"
		this.addButton("stop", "stop", new AutoBuildStopAction(this));
		this.load();
		this.show();
	}

	@Override
	public final void onBack() {
		try {
			// routeSolver becomes null once the work finishes, and any exception here is
			// swallowed.
			this.builder.routeSolver.stopFlag = 1;
		} catch (Exception e) {
		}
	}

    /** при stage == 2 собирает пути, ставшие активными, и закрывает окно */
	@Override
	public final void step() {
		// Stage 2 ends the wait. stage is reset to 0 and the solver dropped, so this block runs
		// only once.
		if(this.builder.stage == 2) {
			this.builder.stage = 0;
			this.builder.routeSolver = null;
			RailBuilder current = this.builder;
			current.playerQueue.queue.clear();
			current.pendingTracks.clear();
			// Bits: 1 for active, 2 when node1's edge is this track, 4 when node2's edge is this
			// track. Only bit 1 is compared below.
			int[] currentFlags = new int[current.game.allTracks.size()];

			int i;
			RYTrack track;
			int flags;
			for(i = 0; i < current.game.allTracks.size(); ++i) {
				track = (RYTrack)current.game.allTracks.get(i);
				flags = track.active?1:0;
				if(track.node1.selectedTrack == track) {
					flags |= 2;
				}

				if(track.node2.selectedTrack == track) {
					flags |= 4;
				}

				currentFlags[i] = flags;
			}

			for(i = 0; i < current.game.allTracks.size(); ++i) {
				track = (RYTrack)current.game.allTracks.get(i);
				// trackFlags must have at least as many entries as allTracks. Only tracks that
				// went from inactive to active become pending.
				int wasActive = (current.trackFlags[i] & 1) != 0?1:0;
				int nowActive = (currentFlags[i] & 1) != 0?1:0;
				if(nowActive != 0 && wasActive == 0) {
					current.pendingTracks.add(track);
				}
			}

			this.detach();
            this.builder.game.context.show();
		}
	}
}

package app.game;

import app.track.RYTrack;
import app.track.RyDirection;
import app.util.BooleanHolder;
import app.util.IntHolder;
import app.util.ObjectHolder;
import com.google.ads.c.InputMode;

/**
 * Same tap rules as TapActionHandler. Trains are pickable only while host.isRunning() holds, and a
 * picked train is dispatched.
 */
public final class ModeTapHandler extends InputMode {

	private boolean dragged;
	private int downX;
	private int downY;

	public ModeTapHandler(final Game session) {
		super(session);
	}

	@Override
	public final void onPress(final int x, final int y) {
		dragged = false;
		downX = x;
		downY = y;
	}

	@Override
	public final boolean isTimeRunning() {
		// Always true.
		return true;
	}

	@Override
	public final void onDrag(final int x, final int y) {
		dragged = true;
	}

	@Override
	public final void onRelease() {
		// A press that moved is a drag and never selects anything.
		if (dragged) {
			return;
		}

		int mouseX = downX;
		int mouseY = downY;
		ObjectHolder nearestObj = new ObjectHolder();
		IntHolder minDist = new IntHolder();
		BooleanHolder isRail = new BooleanHolder();
		minDist.value = 0x7FFFFFFF;

		// Pick the nearest tappable object: train, switch or track.
		if (this.game.host.isRunning()) {
			// When isRunning is false, trains are left out and the tap can only reach switches or
			// tracks.
			findNearestTrain(mouseX, mouseY, nearestObj, minDist);
		}
		findNearestSwitch(mouseX, mouseY, nearestObj, minDist);
		findNearestTrackLink(mouseX, mouseY, nearestObj, minDist, isRail);

		if (nearestObj.value == null) {
			return;
		}

		if (nearestObj.value instanceof TrainPointer) {
			this.game.host.dispatchTrain((TrainPointer) nearestObj.value);
		} else if (nearestObj.value instanceof RyDirection) {
			RyDirection switch_ = (RyDirection) nearestObj.value;
			if (this.game.isTrackLinked(switch_)) {
				Analytics.playSoundEffect("switch_err");
			} else {
				this.game.toggleSwitch(switch_);
				Analytics.playSoundEffect("switch_ok");
			}
		} else if (nearestObj.value instanceof RYTrack) {
			RYTrack track = (RYTrack) nearestObj.value;
			if (isRail.value) {
				track.forwardStop = !track.forwardStop;
			} else {
				track.backStop = !track.backStop;
			}
			this.game.boardView.addDirty(4);
			Analytics.playSoundEffect("semafor");
		}

	}

	@Override
	public final void enter() {
	}

	@Override
	public final void leave() {
	}

}

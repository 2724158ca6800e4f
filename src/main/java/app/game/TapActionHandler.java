/*
 * Handles taps on the game board and draws three overlay layers for this input mode. onPress
 * records the press point and clears the drag flag, onDrag sets it, and onRelease acts only on a
 * press with no drag. It searches trains, switches and track links in that order with shared
 * holders, then calls a train, toggles a switch or flips a track's stop flag. drawLayer picks its
 * layer by the source number: trigger rail outlines, side labels over trains, or the grid.
 */
package app.game;

import app.track.RYTrack;
import app.track.RyDirection;
import app.util.BooleanHolder;
import app.util.GraphicsContext;
import app.util.IntHolder;
import app.util.ObjectHolder;
import app.util.PointInt;
import com.google.ads.c.InputMode;

import java.util.HashSet;

public final class TapActionHandler extends InputMode {

	/**
	 * Set by any drag between press and release; while set, onRelease ignores the gesture.
	 */
	private boolean dragged;
	private int downX;
	private int downY;

	public TapActionHandler(final Game session) {
		super(session);
	}
	
	// 6: blinking outline of the rails used by triggers
	// 9: L/R labels over visible trains
	// 11: screen shake
	@Override
	public final void drawLayer(final int source) {
		// The outline shows in one 333-frame window out of every three: frames 0..332 draw,
		// 333..998 do not, and 999..1331 draw again.
		if (source == 6) {
			if ((this.game.boardView.frame / 333) % 3 == 0) {
				// Collects every track named by any crash event into a set, so a track shared by
				// several events is outlined once; segmentC is added whenever segmentB is present.
				HashSet trackSet = new HashSet();

				for (int i = 0; i < this.game.crashEvents.size(); i++) {
					CrashEvent spawnEvent = this.game.crashEvents.get(i);
					if (spawnEvent.segmentA != null) {
						trackSet.add(spawnEvent.segmentA);
					}
					if (spawnEvent.segmentB != null) {
						trackSet.add(spawnEvent.segmentB);
						trackSet.add(spawnEvent.segmentC);
					}
					if (spawnEvent.cell != null) {
						for (int k2 = 0; k2 < spawnEvent.cell.directions.length; k2++) {
							RyDirection direction = spawnEvent.cell.directions[k2];
							if (direction != null && direction.tracks != null) {
								for (int i1 = 0; i1 < direction.tracks.length; i1++) {
									if (direction.tracks[i1] != null) {
										trackSet.add(direction.tracks[i1]);
									}
								}
							}
						}
					}
				}

				if (!trackSet.isEmpty()) {
					int hlWidth = this.game.layoutConfig.getInt("rail_width_back");
					int railWidth = this.game.layoutConfig.getInt("rail_width");
					
					// Three separate passes over allTracks draw the wide hlWidth stroke, then the
					// rail_width stroke, then a 1-wide line, so each later stroke lies on top of
					// every earlier one; merging them into one loop would let a later track's wide
					// stroke cover an earlier track's inner lines.
					for (int i = 0; i < this.game.allTracks.size(); i++) {
						RYTrack track = this.game.allTracks.get(i);
						if (track.active && trackSet.contains(track)) {
							this.game.railDrawer.drawRail(track, -65536, hlWidth);
						}
					}
					
					for (int i = 0; i < this.game.allTracks.size(); i++) {
						RYTrack track = this.game.allTracks.get(i);
						if (track.active && trackSet.contains(track)) {
							this.game.railDrawer.drawRail(track, -1, railWidth);
						}
					}
					
					for (int i = 0; i < this.game.allTracks.size(); i++) {
						RYTrack track = this.game.allTracks.get(i);
						if (track.active && trackSet.contains(track)) {
							this.game.railDrawer.drawRail(track, -65536, 1);
						}
					}
				}
			}
		} else if (source == 9) {
			for (int i = 0; i < this.game.slots.length; i++) {
				TrainPointer candidate = this.game.slots[i];
				// A slot is labelled only when it holds an active pointer whose block's track1 is
				// also active.
				if (candidate != null && candidate.active && candidate.block.track1.active) {
					TrainPointer pointer = this.game.slots[i];
					// The label is "L" when reversed is false.
					boolean right = !pointer.block.reversed;

					PointInt offs = new PointInt();
					pointer.computeOffset(offs);
					// This flag flips every 377 frames (frames 377..753 are an odd window); while
					// it is set, the label is shifted by a scaled 3 units toward +x for L and
					// toward -x for R.
					boolean visible = ((this.game.boardView.frame / 377) & 1) != 0;
					int xpos = offs.x;
					int ypos = offs.y;

					String text = right ? "L" : "R";
					if (visible) {
						xpos += GraphicsContext.scale320(right ? 3 : -3);
					}

					GraphicsContext.instance.drawSpriteEx("telega_st", text, xpos, ypos, 0, null, 255, 0, 0, right ? 0 : 1);
				}
			}
		} else if (source == 11) {
			this.game.boardView.drawGrid();
		}
	}

	@Override
	public final void onPress(final int x, final int y) {
		// The press point is stored because onRelease receives no coordinates and picks at this
		// point.
		dragged = false;
		downX = x;
		downY = y;
	}

	@Override
	public final void onDrag(final int x, final int y) {
		dragged = true;
	}

	@Override
	public final void onRelease() {
		// Any drag since the press cancels the tap.
		if (dragged) {
			return;
		}

		int mouseX = downX;
		int mouseY = downY;
		ObjectHolder nearestObj = new ObjectHolder();
		IntHolder minDist = new IntHolder();
		BooleanHolder isRail = new BooleanHolder();
		// minDist starts at the largest int, and the same nearestObj and minDist go through all
		// three searches in order; isRail is handed only to the track-link search, so it matters
		// only when a track is picked.
		minDist.value = 0x7FFFFFFF;

		// Pick the nearest tappable object: train, switch or track.
		findNearestTrain(mouseX, mouseY, nearestObj, minDist);
		findNearestSwitch(mouseX, mouseY, nearestObj, minDist);
		findNearestTrackLink(mouseX, mouseY, nearestObj, minDist, isRail);

		if (nearestObj.value == null) { 
			return;
		}
		
		if (nearestObj.value instanceof TrainPointer) {
			// A picked train is handed to the host's callCar.
			this.game.host.callCar((TrainPointer) nearestObj.value);
		} else if (nearestObj.value instanceof RyDirection) {
			RyDirection switch_ = (RyDirection) nearestObj.value;
			// A linked switch is not toggled; only the error sound plays.
			if (this.game.isTrackLinked(switch_)) {
				Analytics.playSoundEffect("switch_err");
			} else {
				this.game.toggleSwitch(switch_);
				Analytics.playSoundEffect("switch_ok");
			}
		} else if (nearestObj.value instanceof RYTrack) {
			RYTrack track = (RYTrack) nearestObj.value;
			// isRail picks which stop flag flips: forwardStop when set, backStop otherwise;
			// addDirty(4) then marks the board so the change is redrawn.
			if (isRail.value) {
				track.forwardStop = !track.forwardStop;
			} else {
				track.backStop = !track.backStop;
			}
			this.game.boardView.addDirty(4);
			Analytics.playSoundEffect("semafor");
		}
		
	}

	/**
	 * Entering and leaving the mode do nothing; the press fields are reset by the next onPress
	 * instead.
	 */
	@Override
	public final void enter() {
	}

	@Override
	public final void leave() {
	}

}

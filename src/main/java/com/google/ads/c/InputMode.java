/*
 * Provides the shared base for input modes: no-op hooks for press, drag, release, pointer, drawing
 * and mode entry or exit, plus hit tests that map a screen point to the nearest train, switch node
 * or track link. Each finder walks a game collection and works out a screen point for every
 * candidate. It compares the squared distance to the mouse against pickRadiusSquared() and writes
 * a winner into caller-owned holders. Because a finder writes only when it beats bestDist.value,
 * one set of holders can be passed through several finders in a row, and the nearest hit of any
 * kind wins.
 */
package com.google.ads.c;

import app.game.BoardView;
import app.game.Game;
import app.game.TrainPointer;
import app.track.RYTrack;
import app.ui.TouchInput;
import app.util.BooleanHolder;
import app.util.IntBox;
import app.util.IntHolder;
import app.util.ObjectHolder;
import app.util.PointInt;

public abstract class InputMode {
	/**
	 * Set only by the Game constructor; after the no-argument constructor it stays null, and every
	 * finder and pickRadiusSquared() dereference it.
	 */
	public Game game;

	public InputMode() {
	}

	public InputMode(final Game game) {
		this.game = game;
	}

	public boolean isTimeRunning() {
		return false;
	}

	public void onRelease() {
	}

	public void onPress(final int mouseX, final int mouseY) {
	}

	public void onDrag(final int mouseX, final int mouseY) {
	}

	/**
	 * Scans game.slots, skipping null and inactive entries, and places each train with
	 * computeOffset. The pointer's x is limited to one side of the train before the squared
	 * distance is taken. Only record and bestDist are written, and only on a strict improvement,
	 * so with no hit both keep their incoming values.
	 */
	public void findNearestTrain(final int mouseX, final int mouseY,
			final ObjectHolder record, final IntHolder bestDist) {
		final int threshold = this.pickRadiusSquared();
		// The 5-unit allowance is passed through GraphicsContext scaling, so the clamp grows with
		// the display instead of staying a fixed pixel count.
		final int bufferDist = app.util.GraphicsContext
				.scale320Nonzero(5);
		// One PointInt is reused for every candidate, and computeOffset overwrites it each
		// iteration.
		final PointInt out = new PointInt();
		for (int i = 0; i < this.game.slots.length; ++i) {
			final TrainPointer tr = this.game.slots[i];
			if (tr == null) {
				continue;
			}
			if (!tr.active) {
				continue;
			}
			tr.computeOffset(out);
			// Clamp the pointer to one side of the train depending on its lock state
			int effectiveX;
			// A locked train caps the pointer at bufferDist right of the train, an unlocked one at
			// bufferDist left of it; e.g. pointer 20 right of a locked train counts as 5 right.
			if (tr.block.reversed && mouseX > out.x + bufferDist) {
				effectiveX = out.x + bufferDist;
			} else {
				effectiveX = mouseX;
			}
			if (!tr.block.reversed && effectiveX < out.x - bufferDist) {
				effectiveX = out.x - bufferDist;
			}
			final int xDiff = out.x - effectiveX;
			final int yDiff = out.y - mouseY;
			final int dist = xDiff * xDiff + yDiff * yDiff;
			// Distances stay squared to match pickRadiusSquared(); strict comparisons keep the
			// earlier candidate on ties, and bestDist carries over between calls, so callers seed it.
			if (dist < threshold && bestDist.value > dist) {
				record.value = tr;
				bestDist.value = dist;
			}
		}
	}

	/**
	 * Records the switch node (node1 or node2), not the track. A node is probed only through the
	 * track it currently has selected, and only when it has more than one active track, so each
	 * live switch is tested once per scan through two points along that track.
	 */
	public void findNearestSwitch(final int mouseX, final int mouseY,
			final ObjectHolder record, final IntHolder bestDist) {
		// In secondary touch mode with the layout flag set, findNearestSwitchOuterFirst() is used
		// instead, which skips a node's inner probe once its outer point has won.
		if (this.game.context.host == TouchInput.secondary
				&& this.game.layoutConfig.getIntOr(
						"getSwitchUnderMouse_hack", 0) != 0) {
			this.findNearestSwitchOuterFirst(mouseX, mouseY, record,
					bestDist);
		} else {
			final BoardView rootView = this.game.boardView;
			final int threshold = this.pickRadiusSquared();
			final PointInt out = new PointInt();
			for (int i = 0; i < this.game.allTracks.size(); ++i) {
				final RYTrack tr = this.game.allTracks.elementAt(i);
				if (!tr.active) {
					continue;
				}
				// The width is the length scale for computeSignalPoint, so the probe offsets below
				// are fractions of it.
				final int len = Game.trackWidth(tr);
				if (tr.node1.selectedTrack == tr && tr.node1.hasMultipleActiveTracks()) {
					// Outer probe sits at 40% of the track width for shape 4 and up, else 30%;
					// width 100 gives 40 or 30, and the inner probe at 10.
					final int signalLoc = (tr.shape >= 4) ? (len << 2)
							/ 10 : 3 * len / 10;
					rootView.computeSignalPoint(tr, signalLoc, out);
					int xDiff = out.x - mouseX;
					int yDiff = out.y - mouseY;
					int dist = xDiff * xDiff + yDiff * yDiff;
					if (dist < threshold && bestDist.value > dist) {
						record.value = tr.node1;
						bestDist.value = dist;
					}
					// Both probes may update the result. A closer inner probe replaces the outer
					// one for the same node, which has no effect on which node wins.
					rootView.computeSignalPoint(tr, len / 10, out);
					xDiff = out.x - mouseX;
					yDiff = out.y - mouseY;
					dist = xDiff * xDiff + yDiff * yDiff;
					if (dist < threshold && bestDist.value > dist) {
						record.value = tr.node1;
						bestDist.value = dist;
					}
				}
				if (tr.node2.selectedTrack == tr && tr.node2.hasMultipleActiveTracks()) {
					// Mirrored from the far end: width 100 gives 60 or 70 here, and the inner
					// probe at 90.
					final int signalLoc = len
							- ((tr.shape >= 4) ? (len << 2) / 10 : 3 * len
									/ 10);
					rootView.computeSignalPoint(tr, signalLoc, out);
					int xDiff = out.x - mouseX;
					int yDiff = out.y - mouseY;
					int dist = xDiff * xDiff + yDiff * yDiff;
					if (dist < threshold && bestDist.value > dist) {
						record.value = tr.node2;
						bestDist.value = dist;
					}
					rootView.computeSignalPoint(tr, len - len / 10, out);
					xDiff = out.x - mouseX;
					yDiff = out.y - mouseY;
					dist = xDiff * xDiff + yDiff * yDiff;
					if (dist < threshold && bestDist.value > dist) {
						record.value = tr.node2;
						bestDist.value = dist;
					}
				}
			}
		}
	}

	/**
	 * Same scan and probe positions as the other branch of findNearestSwitch. The difference is
	 * that each node's inner probe is skipped whenever the record already holds that node.
	 */
	public void findNearestSwitchOuterFirst(final int mouseX, final int mouseY,
			final ObjectHolder record, final IntHolder bestDist) {
		final BoardView rootView = this.game.boardView;
		final int threshold = this.pickRadiusSquared();
		final PointInt out = new PointInt();
		for (int i = 0; i < this.game.allTracks.size(); ++i) {
			final RYTrack tr = this.game.allTracks.elementAt(i);
			if (!tr.active) {
				continue;
			}
			final int len = Game.trackWidth(tr);
			if (tr.node1.selectedTrack == tr && tr.node1.hasMultipleActiveTracks()) {
				final int signalLoc = (tr.shape >= 4) ? (len << 2)
						/ 10 : 3 * len / 10;
				rootView.computeSignalPoint(tr, signalLoc, out);
				int xDiff = out.x - mouseX;
				int yDiff = out.y - mouseY;
				int dist = xDiff * xDiff + yDiff * yDiff;
				if (dist < threshold && bestDist.value > dist) {
					record.value = tr.node1;
					bestDist.value = dist;
				}
				// Skip the inner probe when the outer point already selected this node.
				if (record.value != tr.node1) {
					rootView.computeSignalPoint(tr, len / 10, out);
					xDiff = out.x - mouseX;
					yDiff = out.y - mouseY;
					dist = xDiff * xDiff + yDiff * yDiff;
					if (dist < threshold && bestDist.value > dist) {
						record.value = tr.node1;
						bestDist.value = dist;
					}
				}
			}
			if (tr.node2.selectedTrack == tr && tr.node2.hasMultipleActiveTracks()) {
				final int signalLoc = len
						- ((tr.shape >= 4) ? (len << 2) / 10 : 3 * len / 10);
				rootView.computeSignalPoint(tr, signalLoc, out);
				int xDiff = out.x - mouseX;
				int yDiff = out.y - mouseY;
				int dist = xDiff * xDiff + yDiff * yDiff;
				if (dist < threshold && bestDist.value > dist) {
					record.value = tr.node2;
					bestDist.value = dist;
				}
				// Because the test reads record.value rather than whether the outer probe just
				// won, a node recorded earlier in the scan or by a previous call also skips its
				// inner probe.
				if (record.value != tr.node2) {
					rootView.computeSignalPoint(tr, len - len / 10, out);
					xDiff = out.x - mouseX;
					yDiff = out.y - mouseY;
					dist = xDiff * xDiff + yDiff * yDiff;
					if (dist < threshold && bestDist.value > dist) {
						record.value = tr.node2;
						bestDist.value = dist;
					}
				}
			}
		}
	}

	/**
	 * Records the track and sets isFore to say which end's link was hit. isFore is written only
	 * together with a winning record, so when nothing is within range it keeps its old value.
	 * Unlike the switch finder, this scan does not filter on tr.active.
	 */
	public void findNearestTrackLink(final int mouseX, final int mouseY,
			final ObjectHolder record, final IntHolder bestDist,
			final BooleanHolder isFore) {
		final BoardView rootView = this.game.boardView;
		final int threshold = this.pickRadiusSquared();
		final PointInt out = new PointInt();
		for (int i = 0; i < this.game.allTracks.size(); ++i) {
			final RYTrack tr = this.game.allTracks.elementAt(i);
			// A track can be linked at both ends; then both probes run, and the later back probe
			// wins if it is strictly closer.
			final boolean back = tr.isLinkedBack();
			final boolean fore = tr.isLinkedForward();
			final int len = Game.trackWidth(tr);
			// A forward link is probed at 15% of the width and records isFore false; a back link
			// at 85% records true. Both points are raised 10 before measuring.
			if (fore) {
				rootView.computeSignalPoint(tr, 15 * len / 100, out);
				out.y -= 10;
				final int xdiff = out.x - mouseX;
				final int ydiff = out.y - mouseY;
				final int dist = xdiff * xdiff + ydiff * ydiff;
				if (dist < threshold && bestDist.value > dist) {
					record.value = tr;
					isFore.value = false;
					bestDist.value = dist;
				}
			}
			if (back) {
				rootView.computeSignalPoint(tr, 85 * len / 100, out);
				out.y -= 10;
				final int xdiff = out.x - mouseX;
				final int ydiff = out.y - mouseY;
				final int dist = xdiff * xdiff + ydiff * ydiff;
				if (dist < threshold && bestDist.value > dist) {
					record.value = tr;
					isFore.value = true;
					bestDist.value = dist;
				}
			}
		}
	}

	// Squared pick radius taken from the sens_precision setting
	public int pickRadiusSquared() {
		// Squared so callers compare squared distances without a square root; a precision of 12
		// gives 144.
		final int precision = this.game.gameConfig.getInt("sens_precision");
		return precision * precision;
	}

	/**
	 * Default returns a newly created IntBox on every call; subclasses override.
	 */
	public IntBox panelSize() {
		return new IntBox();
	}

	public void drawLayer(final int delta) {
	}

	public void onPointer(final int mouseX, final int mouseY) {
	}

	public void enter() {
	}

	public void leave() {
	}

	/**
	 * Default returns false; subclasses that consume the back action override it.
	 */
	public boolean handleBack() {
		return false;
	}
}

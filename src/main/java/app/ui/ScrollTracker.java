/*
 * Records one drag's samples for fling estimation: start clears them, resets direction to 0 and
 * seeds the point (x, 0), and each later sample pairs an x with milliseconds since startTime.
 */
package app.ui;

import java.util.Vector;

import app.util.PointInt;

/**
 * Contains the list event movement tracked data.
 *
 */
public final class ScrollTracker {
	public long startTime;
	public int direction;
	public Vector samples;
	final ScrollMenu owner;
	
	public ScrollTracker(ScrollMenu owner) {
		this.owner = owner;
		samples = new Vector();
	}

	public final void start(int x, int y) {
		direction = 0;
		samples.clear();
		startTime = System.currentTimeMillis();
		samples.add(new PointInt(x, 0));
	}
}

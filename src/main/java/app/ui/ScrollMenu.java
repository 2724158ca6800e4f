/*
 * A horizontal strip of ListItem entries scrolled by touch. A press resets the motion state and
 * starts a ScrollTracker. Each drag adds tracker samples and sets dragDelta, the drag distance so
 * far. A release without movement selects the tapped item; otherwise it folds dragDelta into
 * scrollOffset and derives a fling velocity from the samples. step applies and decays the velocity
 * and pulls back overscroll, while draw paints the items at scrollOffset + dragDelta inside the
 * box clip.
 */
package app.ui;

import java.util.Vector;

import app.util.GraphicsContext;
import app.util.PointInt;

/**
 * This is a scroll menu type.
 * 
 */
public final class ScrollMenu extends Widget {
	
	public Vector items = new Vector();
	
	private ScrollTracker tracker = new ScrollTracker(this);
	
	/**
	 * Starts below zero; onRelease clamps it to 0 before hit-testing a tap.
	 */
	public int scrollOffset = -1;
	
	/**
	 * Set by any drag after a press; onRelease uses it to tell a tap from a scroll.
	 */
	private boolean moved;

	/**
	 * Offset of the drag in progress, press x minus current x, shown live and added to
	 * scrollOffset on release.
	 */
	private int dragDelta;
	
	/**
	 * Pixels per step; a positive value raises scrollOffset and moves content left.
	 */
	public int velocity;
	
	private long lastTime;
	private double smoothedSpeed;
	
	/**
	 * Set while the finger is down so step does not move the list under it.
	 */
	private boolean stopped;

	public ScrollMenu(String id, Menu screen) {
		super(id, screen);
	}

	@Override
	public final void onPress() {
		if(!clickable) {
			return;
		}
		moved = false;
		stopped = true;
		lastTime = 0;
		velocity = 0;
		smoothedSpeed = 0;
		tracker.start(screen.host.startX, screen.host.startY);
	}

	@Override
	public final void onDrag() {
		if(!clickable) {
			return;
		}

		// record the drag position as a sample (x, milliseconds since start)
		if(tracker.samples.size() != 0) {
			// A sample's y holds milliseconds since the tracker started, not a coordinate.
			int curTime = (int) (System.currentTimeMillis() - tracker.startTime);
			PointInt last = (PointInt) tracker.samples.get(tracker.samples.size() - 1);
			
			// A pause of more than 100 ms restarts tracking at the current point, so a fling
			// reflects only the latest unbroken motion.
			if(curTime - last.y > 100) {
				tracker.start(screen.host.dragX, screen.host.dragY);
			}
			else {
				int x = screen.host.dragX;
				
				//don't allow two samples in the same place
				if(x == last.x) {
					tracker.start(screen.host.dragX, screen.host.dragY);
				}
				else {
					//don't allow inverse direction samples
					int newDir = x < last.x ? -1 : 1;
					if(tracker.direction != 0 && tracker.direction != newDir) {
						tracker.start(screen.host.dragX, screen.host.dragY);
					}
					else {
						tracker.direction = newDir;
						tracker.samples.add(new PointInt(x, curTime));
						// Keeps at most the ten newest samples.
						if(tracker.samples.size() > 10) {
							tracker.samples.remove(0);
						}
					}
				}
			}
		}
		
		moved = true;
		int pd = dragDelta;
		dragDelta = screen.host.startX - screen.host.dragX;
		// Truncates toward zero to an even value: 7 becomes 6 and -7 becomes -6.
		dragDelta = (dragDelta / 2) * 2;
		
		long time = System.currentTimeMillis();
		if(lastTime != 0 && time > lastTime) {
			double newSpeed = (dragDelta - pd) / (double)(time - lastTime);
			
			smoothedSpeed = (1.4 * newSpeed + 0.7 * smoothedSpeed) / 2;
		}
		lastTime = time;
	}

	@Override
	public final void onRelease() {
		stopped = false;
		if(!clickable) {
			return;
		}
		if(!moved) {
			if(scrollOffset < 0) {
				scrollOffset = 0;
			}
			// A tap walks item widths from the content's left edge and stops once past the box's
			// right edge.
			int ox = box.x - scrollOffset;
			for(int i = 0; i < items.size(); i++) {
				ListItem it = (ListItem) items.get(i);
				int w = it.getWidth();
				
				if(screen.host.startX >= ox && screen.host.startX < ox + w) {
					it.onSelect(i);
					break;
				}
				else {
					ox += w;

					if(ox >= box.x + box.width) {
						break;
					}
				}
			}
			
			return;
		}
		
		int totalWidth = 0;
		for(int i = 0; i < items.size(); i++) {
			ListItem it = (ListItem) items.get(i);
			int w = it.getWidth();
			
			totalWidth += w;
		}
		scrollOffset += dragDelta;
		dragDelta = 0;
		
		velocity = 0;
		if(tracker.samples.size() < 2) {
			return;
		}
		
		// The time since the last sample; a hold of over 100 ms before release means no fling.
		int dur = (int) (System.currentTimeMillis() - tracker.startTime);
		dur = dur - ((PointInt) tracker.samples.get(tracker.samples.size() - 1)).y;
		if(dur > 100) {
			return;
		}
		
		int totalX = 0;
		int totalD = 0;
		// The differences telescope, so totalX is last x minus first x and totalD is the time
		// span.
		for(int i = tracker.samples.size() - 1; i > 0; i--) {
			PointInt s1 = (PointInt) tracker.samples.get(i);
			PointInt s2 = (PointInt) tracker.samples.get(i - 1);
			
			int d = s1.x - s2.x;
			totalX += d;
			
			int t = s1.y - s2.y;
			totalD += t;
		}
		//avg speed multiplied by framerate = pixel shift per frame
		double avgX = ((double)totalX) / ((double)tracker.samples.size() - 1);
		double avgD = ((double)totalD) / ((double)tracker.samples.size() - 1);
		
		// Samples at x 100, 80, 60 and times 0, 16, 32 give averages -20 px and 16 ms, so -20 * 60
		// / 16 = -75, negated to 75. A leftward drag flings content left.
		velocity = (int) (avgX * 60.0 / avgD);
		velocity = -velocity;
	}
	
	@Override
	public final void onActivate() {
		super.onActivate();
		velocity = 0;
		stopped = false;
		smoothedSpeed = 0;
	}

	@Override
	public final void draw() {
		GraphicsContext.instance.fillRect(box.x, box.y, box.width, box.height, getBackColorArgb());
		GraphicsContext.instance.setClip(box);
		
    	int totalWidth = 0;
    	for(int i = 0; i < items.size(); i++) {
    		ListItem it = (ListItem) items.get(i);
    		int w = it.getWidth();
    		
    		totalWidth += w;
    	}
    	// Screen x of the first item; offset 30 in a box at x 10 puts it at -20, with the clip
    	// hiding what lies outside.
    	int ox = scrollOffset + dragDelta;
    	ox = box.x - ox;
    	
    	for(int i = 0; i < items.size(); i++) {
    		ListItem it = (ListItem) items.get(i);
    		
    		int w = it.getWidth();
    		
    		it.paint(ox, box.y, w, box.height, i);
    		
    		ox += w;
    		// Drawing stops after the item that crosses the right edge.
    		if(ox >= box.x + box.width) {
    			break;
    		}
    	}
    	
		GraphicsContext.instance.setClip(null);
	}
	
	@Override
	public final void step() {
		int totalWidth = 0;
		for(int i = 0; i < items.size(); i++) {
			ListItem it = (ListItem) items.get(i);
			int w = it.getWidth();
			
			totalWidth += w;
		}
		if(velocity != 0 && !stopped) {
			scrollOffset += velocity;
			// Truncation makes the velocity decay to 0: 75, 52, 36 and so on.
			velocity = (int) (velocity * 0.7);
			scrollOffset = (scrollOffset / 2) * 2;
		}
		// Overscroll is pulled back each frame: a negative offset halves toward 0. With total 1000
		// and width 300, an offset of 800 goes to 750, then 725, approaching 700. Content narrower
		// than the box has the limit 0, so it settles at the left edge.
		if(scrollOffset < 0) {
			scrollOffset /= 2;
		}
		int limit = Math.max(0, totalWidth - box.width);
		if(scrollOffset > limit) {
			scrollOffset = (scrollOffset + limit) / 2;
		}
	}
}

package app.background;

import app.game.Analytics;
import app.util.Point;

public class MapSprite implements Comparable {

	public boolean dirty;
	public int x,y;
	public String name;
	/**
	 * The default layer "T" matches the default kind in SpriteData.
	 */
	public String layer = "T";
	public int depth;
	public boolean enabled = true;
	public int frame, altFrame;
	public boolean flipped;
	public boolean selected;
	public PlacementBase owner;
	public boolean lit = true;
	
	public MapSprite(PlacementBase m) {
		owner = m;
	}

	public void draw() {
		if(enabled) {
			boolean flip = flipped;
			// portion is 1 when flipped and is passed as the last draw argument.
			int portion = flip ? 1 : 0;
			// altFrame 0 means a single frame; otherwise frame and altFrame are passed as a
			// sequence.
			if(altFrame!=0) {
				Analytics.getThreadGraphics().drawSpriteEx(name,layer,x,y,0,new int[]{frame,altFrame},255,0,0,portion);
			} else {
				Analytics.getThreadGraphics().drawSpriteEx(name,layer,x,y,0,null,255,0,0,portion);
			}
		}
	}
	
	// Draw at half scale, centered on the sprite's size.
	public final void drawCentered(int promotedFrame) {
		if(enabled) {
			Point bgSize = owner.getSize(name);
			int[] sequenceArray = altFrame != 0 ? new int[]{frame,altFrame} : null;
			Analytics.getThreadGraphics().drawSpriteEx(name,layer,x/2,y/2,0,sequenceArray,255,bgSize.x/2,bgSize.y/2,0);
		}
	}
	
	// Order by depth, then y, then x, then name.
	@Override
	public int compareTo(Object o) {
		int e = -1;
		MapSprite f = (MapSprite)o;
		if(depth!=f.depth) {
			return depth<f.depth?-1:1;
		}
		if(y!=f.y) {
			return y<f.y?-1:1;
		}
		if(x!=f.x) {
			return x<f.x?-1:1;
		}
		// With equal depth and position, a null name returns -1 whatever the other sprite's name
		// is.
		if(name==null) {
			return -1;
		}
		if(name.equals(f.name)) {
			return 0;
		}
		e=name.compareTo(f.name);
		return e;
	}

}

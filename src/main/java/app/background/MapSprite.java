package app.background;

import app.game.Analytics;
import app.util.Point;

public class MapSprite implements Comparable {

	public boolean drawToSketch;
	public int x,y;
	public String name;
	/**
	 * The default align "T" matches the default align in SpriteData.
	 */
	public String align = "T";
	public int depth;
	public boolean enabled = true;
	public int colorMode, color;
	public boolean flipped;
	public boolean allowIntersection;
	public PlacementBase owner;
	public boolean lit = true;
	
	public MapSprite(PlacementBase m) {
		owner = m;
	}

	public void draw() {
		if(enabled) {
			boolean flip = flipped;
			// mirror is 1 when flipped and is passed as the last draw argument.
			int mirror = flip ? 1 : 0;
			// color 0 means no palette; otherwise colorMode and color are passed as the
			// palette.
			if(color!=0) {
				Analytics.getThreadGraphics().drawSpriteEx(name,align,x,y,0,new int[]{colorMode,color},255,0,0,mirror);
			} else {
				Analytics.getThreadGraphics().drawSpriteEx(name,align,x,y,0,null,255,0,0,mirror);
			}
		}
	}
	
	// Draw at half scale, centered on the sprite's size.
	public final void drawCentered(int promotedFrame) {
		if(enabled) {
			Point bgSize = owner.getSize(name);
			int[] palette = color != 0 ? new int[]{colorMode,color} : null;
			Analytics.getThreadGraphics().drawSpriteEx(name,align,x/2,y/2,0,palette,255,bgSize.x/2,bgSize.y/2,0);
		}
	}
	
	// Order by depth, then y, then x, then name.
	@Override
	public int compareTo(Object o) {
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
		return name.compareTo(f.name);
	}

}

package app.background;

/**
 * A plain field holder; align defaults to "T", matching MapSprite.align.
 */
public final class SpriteData {

	public int count;
	public boolean flipH;
	public boolean allowIntersection;
	public boolean flipRandomly;
	public String label;
	public String align = "T";
	public boolean drawToSketch;
	public double x;
	public double y;
	public int variance;
	public int zOrder;
	public int color;
	public int colorMode;
	public short noiseStart;
	public short noiseEnd;
	
	public SpriteData() {
	}

}

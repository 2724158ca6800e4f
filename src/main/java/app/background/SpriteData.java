package app.background;

/**
 * A plain field holder; kind defaults to "T", matching MapSprite.layer.
 */
public final class SpriteData {

	public int index;
	public boolean active;
	public boolean locked;
	public boolean sticky;
	public String label;
	public String kind = "T";
	public boolean hidden;
	public double scaleX;
	public double scaleY;
	public int startX;
	public int startY;
	public int endX;
	public int endY;
	public short colorA;
	public short colorB;
	
	public SpriteData() {
	}

}

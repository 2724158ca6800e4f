package app.background;

// Height band [x,y) with its color, used by ReliefSprite.
public final class HeightSample {

	/**
	 * x is the inclusive and y the exclusive height bound; height is the band's color as
	 * ReliefSprite reads it.
	 */
	public short x,y;
	public int height;
	
	public HeightSample() {
	}

}

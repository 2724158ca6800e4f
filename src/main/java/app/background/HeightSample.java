package app.background;

// Height band [low,high) with its color, used by ReliefSprite.
public final class HeightSample {

	/**
	 * low is the inclusive and high the exclusive height bound; color is the band's color as
	 * ReliefSprite reads it.
	 */
	public short low,high;
	public int color;
	
	public HeightSample() {
	}

}

package app.background;

import java.util.Vector;

import com.google.ads.Utils;

import noise.SimplexCache;
import app.game.Analytics;
import app.util.Cursor;
import app.util.Point;

// Relief layer: tints pixels by terrain height and shades them by slope.
//
public final class ReliefSprite extends MapSprite {

	public boolean smooth;
	public boolean shaded;
	public double shadeStrength = 10.0;
	public Vector samples = new Vector();// Vector<HeightSample>
	
	public ReliefSprite(PlacementBase m) {
		super(m);
	}

	@Override
	public final void draw() {
		PerfTimer.start("RYDubReliefXXX::PAINT");
		
		int bandColors[] = new int[200];// color per height band of 10, heights -1000..999
		if(smooth) {
			
			for(HeightSample sample : (Vector<HeightSample>)samples) {
				// The band index is (height+1000)/10, so a sample with low=-200 and high=150 colors
				// bands 80 to 114.
				int band = (sample.low+1000)/10;
				int min = band;
				band = (sample.high+1000)/10;
				int max = band;
				if(min<0) min=0;
				if(max>200) max = 200;
				for(int j=min;j<max;j++) {
					bandColors[j]=sample.color;
				}
			}
			// 0 marks an unset band, so a real color 0 is also treated as a gap.
			if(bandColors[0]==0) {
				int j;
				for(j=0;j<bandColors.length;j++) if(bandColors[j] != 0) break;
				// When no band has a color, nothing is drawn and the cursor is never opened.
				if(j==bandColors.length) {
					// no colors at all
					return;
				}
				bandColors[0] = bandColors[j];// first non-empty
			}
			// fill gaps with the previous color
			for(int j=1;j<bandColors.length;j++) {
				if(bandColors[j]==0) {
					bandColors[j]=bandColors[j-1];
				}
			}
		}// if(smooth)

		Cursor cursor = Analytics.getThreadGraphics().openPixels(Analytics.getThreadGraphics().getTargetName());
		Point size = Analytics.getThreadGraphics().getImageSize(Analytics.getThreadGraphics().getTargetName());
		SimplexCache heightMap = owner.map;
		int step = owner.map.step;
		for(int y=0;;y++) {
			if(y>=size.y) {
				break;
			}
			if(Thread.currentThread().isInterrupted()) {
				break;
			}
			int x;
			for(x=0;x<size.x;x++) {
				int pixel = cursor.getPixel(x,y);
				if(smooth) {
					// Heights outside -1000..999 use the end bands.
					int j = (heightMap.sample(x,y)+1000)/10;
					if(j<0) j=0;
					if(j>=200) j=200-1;
					pixel=Utils.multiplyColors(pixel,bandColors[j]);
				}
				// shade by the height difference along the diagonal
				if(shaded) {
					int p = heightMap.sample(x-step,y-step);
					p=heightMap.sample(x+step,y+step)-p;
					double q = 1;
					// Example: with shadeStrength 10, p=50 gives q=1.5 and p=-100 gives q=0.
					q+=p/1000f*shadeStrength;
					pixel=Utils.scaleColor(pixel,q);
				}
				
				// save pixel
				cursor.setPixel(x,y,pixel);
			}
		}
		cursor.release();
		PerfTimer.end("RYDubReliefXXX::PAINT");
	}
	
}

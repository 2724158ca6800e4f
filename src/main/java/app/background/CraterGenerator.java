package app.background;

import com.google.ads.Utils;

import java.util.Vector;

import app.util.PointInt;
import app.util.SeededRandom;

// Crater generator, configured by 'theme_lio_hack2'
//
public final class CraterGenerator {

	private int craterRadius,craterCount;	// "r", "n"
	private int hs0Strength,hs1Strength,hs0Radius,hs1Radius;
	private HeightField heightField;

	/**
	 * Each '{' group is parsed and generated on its own; values do not carry over between groups.
	 */
	public CraterGenerator(HeightField field) {
		heightField = field;
		String craterString = field.session.layoutConfig.getStringOr("theme_lio_hack2",null);
		if(craterString==null) return;
		String[] craters = Utils.braceGroups(craterString,'{');
		if(craters.length==0) return;
		for(int i=0;i<craters.length;i++) {
			craterCount = 1;  craterRadius = 0;
			hs0Strength = 0;  hs0Radius = 0;
			hs1Strength = 0;  hs1Radius = 0;
			String[] tokens = Utils.split(craters[i]," \t:=/|()[]{},");
			// Tokens come as key/value pairs. An odd token count makes tokens[j+1] throw out of the
			// constructor.
			for(int j=0;j<tokens.length;j+=2) {
				String key = tokens[j].toLowerCase();
				String value = tokens[j+1];
				if("n".equals(key)) {
					craterCount = Integer.parseInt(value);
				}
			// hs value: hundreds are the strength, the last two digits the radius
				if("hs0".equals(key)) {
					// Example: 1540 gives strength 1500 and radius 40, scaled to 80 on a 640-wide
					// grid. -1540 gives -1500 and -40, and the radius is made positive below.
					int encoded = Integer.parseInt(value);
					hs0Strength = encoded/100*100;
					hs0Radius = encoded%100;
					hs0Radius=(heightField.basicGrid.length*hs0Radius)/320;
				}
				if("hs1".equals(key)) {
					int encoded = Integer.parseInt(value);
					hs1Strength = encoded/100*100;
					hs1Radius = encoded%100;
					hs1Radius=(heightField.basicGrid.length*hs1Radius)/320;
				}
				if("r".equals(key)) {
					craterRadius = Integer.parseInt(value);
					int sourceWidth=field.source.width;
					// r moves halfway toward r*width/480 and is then scaled by grid width/320. For
					// r=20 and width 960 this gives 30, then 60 on a 640-wide grid.
					craterRadius=(craterRadius+((craterRadius*sourceWidth/480)-craterRadius)/2);
					craterRadius=(heightField.basicGrid.length*craterRadius)/320;
				}
			}// end for(j)
			if(hs0Radius<0) hs0Radius = -hs0Radius;
			if(hs1Radius<0) hs1Radius = -hs1Radius;
			// A group needs at least one strength, and each nonzero strength needs a nonzero
			// radius.
			if(craterCount<=0 || (hs1Strength==0 && hs0Strength==0) || (hs1Strength!=0 && hs1Radius==0) || (hs0Strength!=0 && hs0Radius==0)) {
			// nothing to generate for this group
				continue;
			}
			PerfTimer.start("Craters loop");
			for(int k=0;k<craterCount;k++) {
				if(Thread.currentThread().isInterrupted()) {
					break;
				}
				generateCrater();
			}
			PerfTimer.end("Craters loop");
		}// end for(i)
	}

	private void generateCrater() {
		SeededRandom rnd = new SeededRandom();
		// Centres stay in the middle three quarters of each axis; width 320 gives x from 40 to
		// 279.
		int craterX = heightField.width/8 + rnd.nextInt(heightField.width*6/8);
		int craterY = heightField.height/8 + rnd.nextInt(heightField.height*6/8);

		// Rims need craterRadius above 2.
		if(hs0Strength!=0 && hs0Radius>0 && craterRadius>2) {// crater rim
		
		heightField.prepare();
		// check for level load interrupt
		if(Thread.currentThread().isInterrupted()) return;
		// Resets the last relaxed point so the rim does not walk from the previous crater's point.
		heightField.lastX = -666;

		heightField.allocDistCache();
		heightField.craterSize = hs0Radius;
		heightField.ridgeSize = hs0Strength;
		heightField.mode = 1;
		// A positive strength raises the terrain (cells keep the larger value); a negative one
		// lowers it.
		heightField.craterFactor = heightField.ridgeSize>0 ? -1 : 1;
		heightField.curveDepth = (short)heightField.ridgeSize;
		int radius = craterRadius;
		Vector rimPoints = new Vector();
			// rim points of one octant, then of the next one
			{
				// First octant: angles from 0 up to but not including π/4, with at least 5 points.
				// sin gives x, squeezed by the noise step (simplex_perspective).
				int craterEdgeOffset = craterRadius/2;
				if(craterEdgeOffset<5) craterEdgeOffset = 5;
				for(int c1=0;c1<craterEdgeOffset;c1++) {
					double angle1 = Math.PI/4.0*c1/craterEdgeOffset;
					double n = Math.cos(angle1); heightField.cosCount++;
					double e = Math.sin(angle1); heightField.sinCount++;
					e/=heightField.source.step;
					rimPoints.add(new PointInt((int)(e*radius),(int)(n*radius)));
				}
			}
			{
				// Second octant: π/4 through π/2 inclusive, with at least 3 points. The four
				// mirrors below complete the ellipse.
				int craterEdgeOffset = craterRadius/3;
				if(craterEdgeOffset<3) craterEdgeOffset = 3;
				for(int c1=0;c1<=craterEdgeOffset;c1++) {
					double angle1 = Math.PI/4.0 + Math.PI/4.0*c1/craterEdgeOffset;
					double n = Math.cos(angle1); heightField.cosCount++;
					double e = Math.sin(angle1); heightField.sinCount++;
					e/=heightField.source.step;
					rimPoints.add(new PointInt((int)(e*radius),(int)(n*radius)));
				}
			}
			// Skip points repeating the previous one.
			int lastX = 0,lastY = 0;
			for(int c1=0;c1<rimPoints.size();c1++) {
				// Interrupts are checked every 8 points.
				if(c1%8==0) if(Thread.currentThread().isInterrupted()) return;
				PointInt point = (PointInt)rimPoints.get(c1);
				// Truncation to int often repeats a point, and a repeat is relaxed only once.
				if(c1>0 && lastX==point.x && lastY==point.y) {
					continue;
				}
				lastX=point.x;
				lastY=point.y;
			// mirror the point into all four quadrants
				heightField.cursorX = point.x+craterX;
				heightField.cursorY = point.y+craterY;
				try {
					// The rim point itself gets full depth; points off the grid are skipped by the
					// catch.
					heightField.gridA[heightField.cursorX][heightField.cursorY] = heightField.curveDepth;
				} catch(Exception e) {
				}
				heightField.moveCursorAndRelax();
				heightField.cursorX = craterX-point.x;
				heightField.cursorY = point.y+craterY;
				try {
					heightField.gridA[heightField.cursorX][heightField.cursorY] = heightField.curveDepth;
				} catch(Exception e) {
				}
				heightField.moveCursorAndRelax();
				heightField.cursorX = point.x+craterX;
				heightField.cursorY = craterY-point.y;
				try {
					heightField.gridA[heightField.cursorX][heightField.cursorY] = heightField.curveDepth;
				} catch(Exception e) {
				}
				heightField.moveCursorAndRelax();
				heightField.cursorX = craterX-point.x;
				heightField.cursorY = craterY-point.y;
				try {
					heightField.gridA[heightField.cursorX][heightField.cursorY] = heightField.curveDepth;
				} catch(Exception e) {
				}
				heightField.moveCursorAndRelax();
			}
		// check for level load interrupt
		if(Thread.currentThread().isInterrupted()) return;

		// One rim is committed per crater, before the centre bump.
		heightField.commit();
		}

		// single point bump or dip at the crater center
		if(hs1Strength!=0 && hs1Radius>0) {

		heightField.prepare();
		// check for level load interrupt
		if(Thread.currentThread().isInterrupted()) return;
		heightField.lastX = -666;
		heightField.allocDistCache();
		heightField.craterSize = hs1Radius;
		heightField.ridgeSize = hs1Strength;
		// The centre uses mode 0, the curve that falls near a quarter of hs1Radius.
		heightField.mode = 0;
		heightField.craterFactor = heightField.ridgeSize>0 ? -1 : 1;
		heightField.curveDepth = (short)heightField.ridgeSize;
		heightField.cursorX = craterX;
		heightField.cursorY = craterY;
		try {
			heightField.gridA[heightField.cursorX][heightField.cursorY] = heightField.curveDepth;
		} catch(Exception e) {}
		heightField.moveCursorAndRelax();

		// check for level load interrupt
		if(Thread.currentThread().isInterrupted()) return;
		heightField.commit();
		}

	}// end generateCrater()
}

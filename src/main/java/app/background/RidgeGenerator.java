package app.background;

import com.google.ads.Utils;

import app.util.GraphicsContext;
import app.util.SeededRandom;

// Ridge generator, configured by 'theme_lio_hack'
//
public final class RidgeGenerator {

	private int ridgeCount,ridgeArc;			// n, z
	private int pathLength;// number of coordinate values in path (2 per point)
	private short[] path;

	private HeightField heightField;

	// Create ridges and add them to [heightField].[basicGrid]
	//
	public RidgeGenerator(HeightField field) {
		heightField = field;
		
		String ridgesString = heightField.session.layoutConfig.getStringOr("theme_lio_hack",null);
		if(ridgesString==null) return;

		String[] ridgeGroups = Utils.braceGroups(ridgesString,'{');
		
		if(ridgeGroups.length==0) return;
		for(int i=0;i<ridgeGroups.length;i++) {

			// default ridge count
			ridgeCount = 1;
			// default ridge arc
			ridgeArc = 4;
			// default ridge size
			heightField.ridgeSize = 0;
			heightField.craterSize = 0;
			// Defaults are reset for every '{' group. Keys are read in pairs, so a trailing key
			// without a value throws.
			String[] ridgeParams = Utils.split(ridgeGroups[i]," \t:=/|()[]{},");
			for(int j=0;j<ridgeParams.length;j+=2) {
				String key = ridgeParams[j].toLowerCase();
				String value = ridgeParams[j+1];
				if("n".equals(key)) {
					ridgeCount = Integer.parseInt(value);

					// When baseHeight is above 500, a count above 2 is reduced by one.
					if(GraphicsContext.baseHeight>500) if(ridgeCount>2) ridgeCount--;
				}
			// hs value: hundreds are the strength, the last two digits the width
				if("hs".equals(key)) {
					int hs = Integer.parseInt(value);
					// Example: 2512 gives ridgeSize 2500 and width 12, scaled to 24 on a 640-wide
					// grid.
					heightField.ridgeSize = hs/100*100;
					heightField.craterSize = hs%100;
					heightField.craterSize=(heightField.basicGrid.length*heightField.craterSize)/320;
				}
				if("z".equals(key)) {
					ridgeArc = Integer.parseInt(value);
				}
			}// end for(j)
			
			if(heightField.craterSize<0) heightField.craterSize = -heightField.craterSize;
			if(ridgeCount<=0 || heightField.ridgeSize==0 || heightField.craterSize==0) {
				continue;
			}

			heightField.craterFactor = heightField.ridgeSize>0 ? -1 : 1;

			// All ridges of a group draw into one gridA and merge by max/min before a single
			// commit.
			heightField.prepare();

			PerfTimer.start("Ridges loop");
			for(int k=0;k<ridgeCount;k++) {
				// check for level load interrupt
				if(Thread.currentThread().isInterrupted()) break;
				tracePath();
			}// end for(k)
			PerfTimer.end("Ridges loop");
			// check for level load interrupt
			if(Thread.currentThread().isInterrupted()) return;
			heightField.commit();

		}// end for(i)
	}

	// Walk a random path from a border point across the terrain,
	// then apply a ridge along the collected points.
	//
	private void tracePath() {
		heightField.allocDistCache();
		heightField.lastX = -666;
		heightField.mode = 0;
		heightField.curveDepth = (short)heightField.ridgeSize;
		// path holds x,y pairs and grows by 2000 shorts when fewer than 4 slots remain.
		path = new short[2000];
		pathLength = 0;
		SeededRandom rnd = new SeededRandom();
		double[] rotSines = new double[3];
		double[] rotCosines = new double[3];
		double[] angle = new double[3];
		// Pick a start point on one of the four borders, heading inwards.
		double startX, startY;
		double baseAngle = 0;// Initial entry direction
		// The border is chosen in proportion to its length, and the start lies in the middle half
		// of that border. For width 320, x runs from 80 to 239.
		int borderArcPos = rnd.nextInt(heightField.gridA.length + heightField.gridA[0].length);
		if(borderArcPos<heightField.gridA.length) {
			if(borderArcPos < (heightField.gridA.length/2)) {
				// Angle 0 moves along +y, because x follows the sine and y the cosine.
				baseAngle=0.0;
				startX=borderArcPos + ((heightField.gridA.length)/4);
				startY=1.0;
			} else {
				baseAngle=Math.PI;
				startX=(borderArcPos - ((heightField.gridA.length)/2)) + ((heightField.gridA.length)/4);
				startY=heightField.gridA[0].length - 2;
			}
		} else {
			borderArcPos-=heightField.gridA.length;
			if(borderArcPos < (heightField.gridA[0].length/2)) {
				baseAngle=Math.PI/2.0;
				startX=1.0;
				startY=(borderArcPos + ((heightField.gridA[0].length)/4));
			} else {
				baseAngle=Math.PI*3.0/2.0;
				startY=(borderArcPos-((heightField.gridA[0].length)/2)) + ((heightField.gridA[0].length)/4);
				startX=heightField.gridA.length - 2;
			}
		}
		for(int z=0;z<3;z++) {
			angle[z]=baseAngle;
			rotSines[z]=Math.sin(angle[z]); heightField.sinCount++;
			rotCosines[z]=Math.cos(angle[z]); heightField.cosCount++;
		}
		// Three direction vectors are summed; vector w turns every 2^w steps.
		for(int step=0;;step++) {
			if(step%8==0) {
				if(Thread.currentThread().isInterrupted()) break;
			}
			for(int w=0;w<3;w++) {
				// Vector 2 skips steps 0 and 4, so it first turns at step 8.
				if(w==2 && (step==0 || step==(1<<w))) {
					break;
				}
				if(step%(1<<w)!=0) continue;
				int rand = rnd.nextInt(201)-100;
				// rand is in -100..100, so each turn is at most π/2*z/20; the default z=4 gives
				// ±π/10.
				angle[w]+=(Math.PI/2.0*rand/100.0)*ridgeArc/20.0;
				if(angle[w]>2*Math.PI) angle[w]-=2*Math.PI;
				if(angle[w]<0) angle[w]+=2*Math.PI;
				rotSines[w]=Math.sin(angle[w]); heightField.sinCount++;
				rotCosines[w]=Math.cos(angle[w]); heightField.cosCount++;
			}
	
			for(int b=0;b<3;b++) {
				// Each step moves up to three cells along the sum of three unit vectors.
				startX+=rotSines[b];
				startY+=rotCosines[b];
			}

			// stop once the path leaves the terrain
			if(startX<-1 || startX>=heightField.gridA.length) break;
			if(startY<-1 || startY>=heightField.gridA[0].length) break;

			// avoid duplicated adjacent points in list
			if(pathLength<=0 || ((short)startX!=path[pathLength-2] || (short)startY!=path[pathLength-1])) {
				path[pathLength++] = (short)(startX);
				path[pathLength++] = (short)(startY);
				if(pathLength>=path.length-4) {
					short[] grown = new short[path.length+2000];
					System.arraycopy(path,0,grown,0,path.length);
					path = grown;
				}
			}
		}// end for(step)

		Utils.log(">>>>>>>> m_PathCnt " + pathLength);

		// check for level load interrupt
		if(Thread.currentThread().isInterrupted())
			return;
	
		// Apply the path points collected above.
		for(int i=0;i<pathLength;i+=2) {
			heightField.cursorX = path[i];
			heightField.cursorY = path[i+1];
			try {
				// A point gets curveDepth only if that is further in the strength's direction, and
				// it is then relaxed around.
				if(heightField.gridA[heightField.cursorX][heightField.cursorY]*heightField.craterFactor>heightField.curveDepth*heightField.craterFactor) {
					heightField.gridA[heightField.cursorX][heightField.cursorY]=heightField.curveDepth;
				}
			} catch(Exception e) {
			}
			heightField.moveCursorAndRelax();
			// i advances by 2, so the interrupt check runs every 8 points.
			if(i%16==0) if(Thread.currentThread().isInterrupted()) return;
		}

	}// end tracePath()

}// end RidgeGenerator

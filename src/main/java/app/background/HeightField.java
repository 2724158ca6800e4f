package app.background;

import com.google.ads.Utils;

import noise.SimplexCache;
import app.game.Game;

// Data class that holds a level's terrain height map and applies ridges and craters to it.
//
public final class HeightField {

	public Game session;

	public int sinCount;
	public int cosCount;
	private int atanCount;
	private int hypotCount;
	public int lastX = -666;	// last relaxed cursor point
	private int lastY = -666;
	public int cursorX,cursorY,mode;
	public short curveDepth;
	public int craterSize;
	public int width,height;
	private short[] zeroRow;
	private short[][] distCache;
	private boolean mutated;
	public SimplexCache source;
	public short[][] basicGrid,gridA;
	public int ridgeSize,craterFactor;
	
	/**
	 * basicGrid is the same array as source.cache, so ridges and then craters change the noise
	 * cache itself.
	 */
	public HeightField(Game game,SimplexCache cache) {
		
		long t = System.currentTimeMillis();

		session = game;
		source = cache;
		width = source.cache.length;
		height = source.cache[0].length;
		basicGrid = source.cache;
		gridA = null;

	// generate ridges
		new RidgeGenerator(this);
	// check for level load interrupt
		if(Thread.currentThread().isInterrupted()) {
			// On an interrupt, basicGrid keeps whatever was committed so far, and the timing log
			// is skipped.
			return;
		}

	// generate craters
		new CraterGenerator(this);
	// check for level load interrupt
		if(Thread.currentThread().isInterrupted()) {
			return;
		}

		t = System.currentTimeMillis() - t;
		Utils.log("LLLLLLLLLLLLL time="+t);
		Utils.log("SIN "+sinCount+" COS "+cosCount+" ATAN "+atanCount+" Hypot "+hypotCount);
	}

	// Update cell (tx,ty) of [gridA] from a slope profile around the cursor point.
	// Input:     cursorX,cursorY set to cursor point
	//            craterSize: cells at craterSize or more from the cursor are not touched
	//            mode: [A] when 1 use:
	//                      atan(t*4.0-3.0)
	//                  [B] otherwise use:
	//                      atan(t*4.0-1.0)
	//            curveDepth: height at the cursor point
	// Results are cached in distCache by (larger offset, smaller offset):
	// 0 means not yet calculated, -32768 means out of range, other values are height+10000.
	private void relaxCell(int tx,int ty) {
		int size = craterSize;
		int dx = tx-cursorX;
		if(dx<0) dx = -dx;
		// The square bound is tested first, so cells outside it skip the hypot call.
		if(dx>=size) {
			return;
		}
		int dy = ty-cursorY;
		if(dy<0) dy = -dy;
		if(dy>=size) {
			return;
		}
		// Cells off gridA throw and are skipped without any change.
		try {
		// current cell value
			short old = gridA[tx][ty];
			int minor;
			// Offsets are sorted so that major >= minor. The distance is symmetric, so one
			// triangle of distCache serves all eight directions.
			if(dx<dy) {
				minor = dx;
			} else {
				minor = dy;
				dy = dx;
			}
			int major = dy;
		// find cached answer
			int cached = distCache[major][minor];
			if(cached!=0) {
				if(cached!=-32768) {
					cached -= 10000;
					// With craterFactor -1 the larger value is kept, and with 1 the smaller one.
					// Overlapping slopes therefore combine as a max for raised terrain and a min
					// for lowered terrain.
					if(craterFactor*old>craterFactor*cached) {
						gridA[tx][ty]=(short)cached;
						mutated=true;
					}
				}
				return;
			}
			double dist = Math.hypot(major,minor);
			hypotCount++;
			// Cells next to the cursor get dist 0, which means full depth.
			dist -= 1.0;
			if(dist<size) {
				double t;
				if(mode==1) {
					double atan = Math.atan(dist/size*4.0-3.0);
					atanCount++;
					// Both curves fall from about 1 to about 0 across the range. In mode 1, dist 0
					// gives t=1-(atan(-3)+1.24)/2.02≈1.004 and dist=size gives ≈-0.002. Mode 0
					// falls fastest near a quarter of size instead of three quarters.
					t = 1.0-(atan+1.24)/2.02;
				} else {
					double atan = Math.atan(dist/size*4.0-1.0);
					atanCount++;
					t = 1.0-(atan+0.78)/2.02;
				}
				int value = (int)(t*curveDepth);
				// t overshoots 0 and 1 slightly, so value is clamped between 0 and curveDepth
				// according to the strength's sign.
				if(ridgeSize<0) {
					if(value>0) value=0;
					if(value<curveDepth) value=curveDepth;
				} else if(ridgeSize>0) {
					if(value<0) value=0;
					if(value>curveDepth) value=curveDepth;
				}
				// The +10000 offset keeps a real height of 0 apart from the "not computed" marker.
				distCache[major][minor]=(short)(value+10000);
				if(craterFactor*old>craterFactor*value) {
					gridA[tx][ty]=(short)value;
					mutated=true;
				}
			} else {
			// Out of range: mark the cached answer.
				distCache[major][minor]=(short)(-32768);
			}
		} catch(Exception e) {
		}
	}

	// Relax rings of growing radius around the cursor until nothing changes.
	// Sides already covered by a one-cell move from the last relaxed point are skipped.
	private void relaxRings() {
		
		boolean stepRight,stepLeft,stepDown,stepUp;
		int i = 1; // starting radius
		if(lastY!=cursorY) {
			stepRight = false;
			stepLeft = false;
		} else {
			stepRight = cursorX == lastX + 1;
			stepLeft = cursorX == lastX - 1;
		}
		if(cursorX!=lastX) {
			stepDown = false;
			stepUp = false;
		} else {
			stepDown = cursorY == lastY + 1;
			stepUp = cursorY == lastY - 1;
		}
		while(true) {
			mutated=false;
			// The ring has side 2i+1. For i=2 the top row runs from cursorX-2 to cursorX+2, and
			// the side columns cover only the three rows between.
			int explodeLen = (i<<1)+1;
			int startCol=-1,endCol=-1,startRow=-1,endRow=-1;
			if(!stepDown) {
				int startX = cursorX - i;
				int startY = cursorY - i;
				// After a one-cell step, only the half of the ring away from the previous point is
				// relaxed.
				startCol = !stepRight?0:explodeLen/2;
				endCol = !stepLeft?explodeLen:explodeLen/2;
				for(int col=startCol;col<endCol;col++) {
					relaxCell(startX+col,startY);
				}
			}
			if(!stepUp) {
				int startX = cursorX - i;
				int startY = cursorY + i;
				startCol = !stepRight?0:explodeLen/2;
				endCol = !stepLeft?explodeLen:explodeLen/2;
				for(int col=startCol;col<endCol;col++) {
					relaxCell(startX+col,startY);
				}
			}
			if(!stepRight) {
				int startX = cursorX - i;
				int startY = cursorY - i;
				startRow = !stepDown?1:(explodeLen-1)/2;
				endRow = !stepUp?explodeLen-1:(explodeLen-1)/2;
				for(int row=startRow;row<endRow;row++) {
					relaxCell(startX,startY+row);
				}
			}
			if(!stepLeft) {
				int startX = cursorX + i;
				int startY = cursorY - i;
				startRow = !stepDown?1:(explodeLen-1)/2;
				endRow = !stepUp?explodeLen-1:(explodeLen-1)/2;
				for(int row=startRow;row<endRow;row++) {
					relaxCell(startX,startY+row);
				}
			}
			// A ring that changes nothing ends the walk. relaxCell ignores cells at craterSize or
			// more, so the loop always ends.
			if(!mutated) {
				break;
			}
			i++;
		}// end while
	}// end relaxRings()

	// Allocate [gridA], or clear it if it already exists.
	// "zeroRow" is a zeroed row used for clearing.
	public final void prepare() {
		// gridA is allocated once with the current width and height. Later calls only zero it from
		// zeroRow, which has height entries.
		if(gridA == null) {
			gridA = new short[width][];
			for(int i=0;i<gridA.length;i++) {
				gridA[i]=new short[height];
			}
			zeroRow = new short[height];
		} else for(int i=0;i<gridA.length;i++) {
			System.arraycopy(zeroRow,0,gridA[i],0,zeroRow.length);
		}
	}

	// Add modified HeightField [gridA] to [basicGrid]
	public final void commit() {
		for(int i=0;i<width;i++) {
			for(int j=0;j<height;j++) {
				// Compound assignment on short wraps silently if the sum leaves the short range.
				basicGrid[i][j]+=gridA[i][j];
			}
		}
	}

	/**
	 * Relax around the cursor, walking from the last relaxed point so each step can use the
	 * half-ring shortcut in relaxRings.
	 */
	public final void moveCursorAndRelax() {
		// at very start, the last relax point will be -666
		if(lastX==-666) {
			relaxRings();
			lastX=cursorX;
			lastY=cursorY;
		} else if(lastX!=cursorX || lastY!=cursorY) {
			int targetX = cursorX,targetY = cursorY;
			cursorX=lastX;
			cursorY=lastY;
			// Step diagonally from the last relaxed point towards the target,
			// relaxing each of the intermediate points.
			while(Math.abs(cursorX-targetX)>1 && Math.abs(cursorY-targetY)>1) {
				if(cursorX>targetX) cursorX--;
				else if(cursorX<targetX) cursorX++;
				if(cursorY>targetY) cursorY--;
				else if(cursorY<targetY) cursorY++;
				relaxRings();
				lastX=cursorX;
				lastY=cursorY;
			}
			cursorX=targetX;
			cursorY=targetY;
			if(lastX!=cursorX || lastY!=cursorY) {
				relaxRings();
				lastX=cursorX;
				lastY=cursorY;
			}
		}
	}

	public final void allocDistCache() {
		int dcSize = gridA[0].length;
		if(dcSize < gridA.length) {
			dcSize = gridA.length;
		}
		// Row i holds i+1 entries indexed [major][minor]. A 320x200 grid gives 480 rows and 115440
		// shorts. Entries depend on craterSize, mode, ridgeSize and curveDepth, so a fresh cache
		// is needed whenever those change.
		distCache=new short[dcSize*3/2][];
		for(int i=0;i<distCache.length;i++) {
			distCache[i]=new short[i+1];
		} 
	}

}

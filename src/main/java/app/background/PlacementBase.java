/*
 * Places decoration sprites on the board and paints them, using "_sketch_img_id", a half-size
 * collision bitmap. refresh() collects tracks into sketches, creates that bitmap and strokes the
 * tracks in black over a solid fill. populateRandomly and populateGrid propose positions, reject
 * those whose box covers non-fill pixels, and can stamp accepted sprites into the sketch so later
 * ones avoid them. drawAll, under a lock shared by all instances, rebuilds the sketch with tracks,
 * depot and building sprites and a volcano label, re-tests every placed sprite, then draws them.
 * Any drawing into the sketch nulls pixelReader so the next test reopens it.
 */
package app.background;

import java.util.HashSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import noise.NoiseSource;
import noise.SimplexCache;
import game.boss.VolcanoHazard;
import sprite.Sprite;
import app.game.Analytics;
import app.game.BoardView;
import app.game.GameMode;
import app.game.Game;
import app.game.Tracks;
import app.track.RYTrack;
import app.util.Cursor;
import app.util.GraphicsContext;
import app.util.Point;
import app.util.RectInt;
import app.util.SeededRandom;

public abstract class PlacementBase {

	/**
	 * Tracks drawn into the sketch as obstacles; refresh() and BackgroundLayer add to it through
	 * collectTracks.
	 */
	public HashSet sketches = new HashSet();
	/**
	 * Noise sampled by the populate methods when noiseStart or noiseEnd is non-zero; it is not
	 * assigned here, so it must be set before such a call.
	 */
	public SimplexCache map;
	/**
	 * Image sizes keyed by image name, fetched from the graphics context once each.
	 */
	private TreeMap sizeCache = new TreeMap();
	private GameMode gameMode;
	public Game context;
	/**
	 * Placed sprites; as a TreeSet it iterates, and rejects duplicates, by MapSprite's ordering.
	 */
	public TreeSet images;
	public NoiseSource layout;
	private Vector pending;
	/**
	 * Static, so drawAll runs one at a time across every instance, whichever thread calls it.
	 */
	private static Object lock = new Object();

	public PlacementBase(TerrainLayer bgLayer) {
		context = bgLayer.host;
		gameMode = bgLayer.assets;
		images = new TreeSet();
		pending = new Vector();
	}

	/**
	 * Empty hooks that BackgroundLayer calls on a new day, on mode 10 and on mode 7.
	 */
	public static void onRefresh() {
	}

	public static void onEnter() {
	}

	public static void onExit() {
	}

	/**
	 * Coordinates and the line width, d/2, are halved because the sketch is half the board size.
	 * Shapes 4 and 5 draw a line between the endCoord values; shapes 0 to 3 draw a quarter arc
	 * inside computeRect's box, with starts 45, 45, -45, 135 and sweeps 90, -90, -90, 90 for
	 * shapes 0, 1, 2, 3. Other shapes add nothing.
	 */
	private void redrawSketch() {
		pixelReader = null;
		BoardView board = context.boardView;
		String sketchContext = Analytics.getThreadGraphics().setTarget("_sketch_img_id");
		Analytics.getThreadGraphics().fillRect(0, 0, board.boundRight, board.boundBottom, 0xFFFF0000); // _sketch_img_id
		Analytics.getThreadGraphics().setTarget(sketchContext);
		final int d = GraphicsContext.scale640(30);
		String im = Analytics.getThreadGraphics().setTarget("_sketch_img_id");
		RYTrack s;
		for (Object t : sketches) {
			s = ((RYTrack) t);
			Tracks tracks = context.railDrawer;
			GraphicsContext graphics = Analytics.getThreadGraphics();
			BoardView trackBoard = tracks.game.boardView;
			int x1 = trackBoard.endCoord(s, 0);
			int y1 = trackBoard.endCoord(s, 1);
			int w = trackBoard.endCoord(s, 2);
			int h = trackBoard.endCoord(s, 3);

			if (s.shape == 4) {
				graphics.drawLinePath(0xFF000000, d / 2, x1 / 2, y1 / 2, w / 2, h / 2);
			}
			else if (s.shape == 5) {
				graphics.drawLinePath(0xFF000000, d / 2, x1 / 2, y1 / 2, w / 2, h / 2);
			}
			else {
				RectInt p = new RectInt();
				trackBoard.computeRect(s, p);
				if (s.shape == 0) {
					graphics.strokeArc(0xFF000000, d / 2, p.x / 2, p.y / 2, p.width / 2, p.height / 2, 45, 90);
				}
				else if (s.shape == 2) {
					graphics.strokeArc(0xFF000000, d / 2, p.x / 2, p.y / 2, p.width / 2, p.height / 2, -45, -90);
				}
				else if (s.shape == 1) {
					graphics.strokeArc(0xFF000000, d / 2, p.x / 2, p.y / 2, p.width / 2, p.height / 2, 45, -90);
				}
				else if (s.shape == 3) {
					graphics.strokeArc(0xFF000000, d / 2, p.x / 2, p.y / 2, p.width / 2, p.height / 2, 135, 90);
				}
			}
		}
		Analytics.getThreadGraphics().setTarget(im);
	}

	private Point size;

	/**
	 * Returns a new Point each time, so callers such as intersects can halve x and y without
	 * altering the cached size.
	 */
	public final Point getSize(String layer) {
		Point dimension = (Point) sizeCache.get(layer);
		if (dimension == null) {
			dimension = Analytics.getThreadGraphics().getImageSize(layer);
			sizeCache.put(layer, dimension);
		}
		return new Point(dimension);
	}

	/**
	 * Must run before intersects, which clips against size; the sketch is created at half the
	 * board bounds, so bounds of 1280 by 720 give 640 by 360.
	 */
	public void refresh() {
		gameMode.collectTracks(sketches);
		BoardView board = context.boardView;
		Analytics.getThreadGraphics().ensureOpaqueBitmap("_sketch_img_id", board.boundRight / 2, board.boundBottom / 2);
		size = Analytics.getThreadGraphics().getImageSize("_sketch_img_id");
		redrawSketch();
	}

	private Cursor pixelReader;

	/**
	 * Tests a sprite's box on the sketch. Example: a 40x30 image, align "C", at 100,80 halves to
	 * 20x15, so left is -10+50=40 and top is -7+40=33 (Java rounds -15/2 to -7).
	 */
	private boolean intersects(MapSprite sprite) {
		if (sprite.name == null) return false;
		if (pixelReader == null) {
			pixelReader = Analytics.getThreadGraphics().openPixels("_sketch_img_id");
		}
		Point dimension = getSize(sprite.name);
		dimension.x /= 2;
		dimension.y /= 2;
		// Align letters set the anchor. "C" centres the box. L shifts it a full width left, R not
		// at all, and anything else half a width. T and B work the same way vertically.
		int left = !"C".equals(sprite.align) ? (sprite.align.contains("L")
				? (-dimension.x)
				: sprite.align.contains("R") ? 0 : (-dimension.x / 2)) : (-dimension.x / 2);
		int top = !"C".equals(sprite.align) ? (sprite.align.contains("T")
				? (-dimension.y)
				: sprite.align.contains("B") ? 0 : (-dimension.y / 2)) : (-dimension.y / 2);
		left = left + (sprite.x / 2);
		top = top + (sprite.y / 2);

		int yStep;
		// Here spanY holds the vertical extent and spanX the horizontal one, each rounded down to
		// a multiple of 4 (37 becomes 36).
		int spanY = (dimension.y / 4) << 2;
		int xStep;
		int spanX = (dimension.x / 4) << 2;
		// A box hanging past the top or left edge is cut: left -6 with spanX 20 becomes left 0
		// with spanX 14.
		if (left < 0) {
			spanX -= (-left);
			left = 0;
		}
		if (top < 0) {
			spanY -= (-top);
			top = 0;
		}
		if (spanX <= 0 || spanY <= 0) return false;
		if (left + spanX > this.size.x) {
			spanX = this.size.x - left;
		}
		if (top + spanY > this.size.y) {
			spanY = this.size.y - top;
		}
		if (spanX <= 0 || spanY <= 0) return false;

		// probe the ends of the first and last rows, then every fourth row, for pixels other than the red background
		for (int y = -2; ; ) {
			if (Thread.currentThread().isInterrupted()) return false;
			if (y == -2) {
				yStep = 0;
				xStep = spanX - 1;
			}
			else if (y == -1) {
				yStep = spanY - 1;
				xStep = spanX - 1;
			}
			else if (y == 0 || y == spanY - 4) {
				xStep = 4;
				yStep = y;
			}
			else {
				xStep = spanX - 1;
				yStep = y;
			}
			for (int x = 0; x < spanX; x += xStep) {
				try {
					final int pixel = pixelReader.getPixel(left + x, top + yStep);
					if (pixel != 0xFFFF0000) {
						return true;
					}
				}
				catch (Exception ex) { }
				// When spanX is 1, xStep is 0; probe once and stop.
				if (xStep == 0) break;
			}
			if (y < 0) { y++; }
			else { y += 4; }
			if (y >= spanY) return false;
		}
	}

	/**
	 * Makes at most count*2+10 attempts (count 5 gives 20) and stops after count placements. With
	 * count 0 the cap is never reached, so every attempt may place a sprite.
	 */
	public final void populateRandomly(final SpriteData data) {
		PerfTimer.start("POPULATE IMAGE RANDOMLY " + data.label);
		// Uses context.unsavedRandom for both positions and random flips.
		SeededRandom seededRandom = context.unsavedRandom;
		final int maxElem = data.count;
		int counter = 0;
		final short minNoise = data.noiseStart, maxNoise = data.noiseEnd;

		for (int attCounter = 0; attCounter < (maxElem << 1) + 10; attCounter++) {
			int x = seededRandom.nextInt(GraphicsContext.baseWidth),
					y = seededRandom.nextInt(GraphicsContext.baseHeight);
			// The colour filter applies only when noiseStart or noiseEnd is non-zero; the sample must
			// lie in [noiseStart, noiseEnd].
			if (data.noiseStart != 0 || data.noiseEnd != 0) {
				short noise = map.sample(x, y);
				if (noise < minNoise || noise > maxNoise) {
					continue;
				}
			}
			MapSprite sprite = new MapSprite(this);
			// Variant suffix cycles with the attempt number: variance 3 at attempt 7 gives "_2" (7
			// % 3 + 1).
			sprite.name =
					data.label + (data.variance > 1 ? ("_" + (attCounter % data.variance + 1)) : "");
			sprite.depth = data.zOrder;
			sprite.allowIntersection = data.allowIntersection;
			sprite.color = data.color;
			sprite.colorMode = data.colorMode;
			sprite.align = data.align;
			sprite.drawToSketch = data.drawToSketch;
			sprite.flipped = data.flipRandomly ? seededRandom.nextBoolean() : data.flipH;
			sprite.x = x;
			sprite.y = y;
			if (!sprite.allowIntersection) {
				PerfTimer.start("aaa hasIntersection");
				boolean has = intersects(sprite);
				PerfTimer.stop("aaa hasIntersection", true);
				if (has) {
					continue;
				}
			}
			// Stamping an accepted sprite into the sketch makes later candidates in this and later
			// calls treat it as an obstacle.
			if (data.drawToSketch) {
				PerfTimer.start("aaa draw to sketch");
				drawEntry(sprite); // draw image on _sketch
				PerfTimer.stop("aaa draw to sketch", true);
			}
			images.add(sprite);
			counter++;
			if (counter == maxElem) break;
		}
		PerfTimer.end("POPULATE IMAGE RANDOMLY " + data.label);
		PerfTimer.clearPrefix("aaa");
	}

	/**
	 * A positive x or y places one sprite at that position. Otherwise it fills a grid
	 * with step w on both axes, one cell past the base area, each point jittered by h. count caps
	 * the count, and 0 means no cap.
	 */
	public final void populateGrid(SpriteData data, int w, int h) {
		PerfTimer.start("POPULATE IMAGE " + data.label);
		if ((data.x > 0) || (data.y > 0)) {
			MapSprite sprite = new MapSprite(this);
			sprite.name = data.label;
			sprite.depth = data.zOrder;
			sprite.allowIntersection = data.allowIntersection;
			sprite.color = data.color;
			sprite.colorMode = data.colorMode;
			sprite.align = data.align;
			sprite.drawToSketch = data.drawToSketch;
			sprite.flipped = data.flipH;
			sprite.x = this.context.boardView.scaleX(data.x);
			sprite.y = this.context.boardView.scaleY(data.y);
			if (sprite.allowIntersection || !intersects(sprite)) {
				if (data.drawToSketch) drawEntry(sprite);
				images.add(sprite);
			}
		}
		else {
			// w must scale to a positive step or the loops never advance; both loops run to one
			// step past the base size, inclusive.
			w = GraphicsContext.scale640(w);
			h = GraphicsContext.scale640(h);
			SeededRandom seededRandom = context.unsavedRandom;
			int ids = 0, counter = 0;
			final short minNoise = data.noiseStart, maxNoise = data.noiseEnd;

			rows:
			for (int y = 0; y <= GraphicsContext.baseHeight + w; y += w) {
				for (int x = 0; x <= GraphicsContext.baseWidth + w; x += w) {
					// Counts every grid point, rejected ones too, so a cell's variant suffix
					// depends on its position, not on how many were placed.
					counter++;
					if (data.noiseStart != 0 || data.noiseEnd != 0) {
						short noise = map.sample(x, y);
						if (noise < minNoise || noise > maxNoise) {
							continue;
						}
					}
					MapSprite sprite = new MapSprite(this);
					sprite.name =
							data.label + (data.variance > 1 ? ("_" + (counter % data.variance + 1)) : "");
					sprite.depth = data.zOrder;
					sprite.allowIntersection = data.allowIntersection;
					sprite.color = data.color;
					sprite.colorMode = data.colorMode;
					sprite.align = data.align;
					sprite.drawToSketch = data.drawToSketch;
					sprite.flipped = data.flipRandomly ? seededRandom.nextBoolean() : data.flipH;

					if (h > 0) {
						// Jitter spans x-h to x+h-1: with h 10 and x 100, nextInt(20) gives 90 to
						// 109.
						sprite.x = seededRandom.nextInt(h << 1) + x - h;
						sprite.y = seededRandom.nextInt(h << 1) + y - h;
					}
					else {
						sprite.x = x;
						sprite.y = y;
					}
					if (!sprite.allowIntersection && intersects(sprite)) continue;
					if (data.drawToSketch) {
						drawEntry(sprite); // draw image on _sketch
					}
					images.add(sprite);
					ids++;
					if (data.count > 0 && ids == data.count) {
						break rows;
					}
				}
			}
			PerfTimer.end("POPULATE IMAGE " + data.label);
		}
	}

	/**
	 * Releases the pixel reader before freeing the bitmap it reads; BackgroundLayer.update calls
	 * this on teardown.
	 */
	public final void clearSketch() {
		if (pixelReader != null) {
			pixelReader.release();
		}
		pixelReader = null;
		Analytics.getThreadGraphics().freeBitmap("_sketch_img_id");
	}

	/**
	 * The sketch is about to change, so the cached reader is dropped and reopened by the next
	 * intersects call.
	 */
	private void drawEntry(MapSprite sprite) {
		pixelReader = null;
		String im = Analytics.getThreadGraphics().setTarget("_sketch_img_id");
		sprite.drawCentered(2);
		Analytics.getThreadGraphics().setTarget(im);
	}

	/**
	 * For each enabled pending entry, takes a Sprite from spriteBatch and copies position, image
	 * name and align with full alpha; BackgroundLayer calls this on mode 5.
	 */
	public final void updateMarkers() {
		for (MapSprite spr1 : (Vector<MapSprite>) pending) {
			if (spr1.enabled) {
				Sprite spr = context.spriteBatch.acquire();
				spr.x = spr1.x;
				spr.y = spr1.y;
				spr.originX = spr.x;
				spr.originY = spr.y;
				spr.imageName = spr1.name;
				spr.align = spr1.align;
				spr.alpha = 255;
			}
		}
	}

	public void drawAll() {
		synchronized (lock) {
			redrawSketch();
			// Each interrupt check returns at once, so BackgroundPainter sees the flag and skips
			// its id swap.
			if (Thread.currentThread().isInterrupted()) return;
			pixelReader = null;
			String im = Analytics.getThreadGraphics().setTarget("_sketch_img_id");
			for (Sprite sprite : context.spriteBatch.sprites) {
				if (sprite != null) {
					// Depot and building sprites are stamped into the sketch so decorations
					// overlapping them are caught by the re-test below.
					if (sprite.imageName.startsWith("depo_")) {
						sprite.draw(2, Analytics.getThreadGraphics());
					}

					if (sprite.imageName.startsWith("building_")) {
						sprite.draw(2, Analytics.getThreadGraphics());
					}
				}
			}

			Analytics.getThreadGraphics().setTarget(im);
			if (Thread.currentThread().isInterrupted()) return;
			VolcanoHazard volcano = (VolcanoHazard) context.moduleNamed("volcano");
			if (volcano != null) {
				im = Analytics.getThreadGraphics().setTarget("_sketch_img_id");
				volcano.renderLabel(2, Analytics.getThreadGraphics());
				Analytics.getThreadGraphics().setTarget(im);
			}
			if (Thread.currentThread().isInterrupted()) return;
			// Iterates a copy because lit sprites are removed from images inside the loop.
			TreeSet copy = new TreeSet(images);
			PerfTimer.start("REMOVING INTERSECTED");
			for (MapSprite spr1 : (TreeSet<MapSprite>) copy) {
				if (Thread.currentThread().isInterrupted()) return;
				if (!spr1.allowIntersection && intersects(spr1)) {
					// A colliding lit sprite is removed for good; an unlit one is only disabled
					// and is tested again on the next drawAll.
					if (spr1.lit) {
						images.remove(spr1);
					}
					else {
						spr1.enabled = false;
						continue;
					}
					spr1.enabled = false;
				}
				else {
					spr1.enabled = true;
				}
			}
			PerfTimer.end("REMOVING INTERSECTED");

			PerfTimer.start("DRAWING BGImages");
			// Draws into whatever target the caller set, bgImageId or tmpImageId; drawToSketch
			// sprites are stamped into the sketch too.
			for (MapSprite spr1 : (TreeSet<MapSprite>) images) {
				PerfTimer.start("DRAW SUM IMG " + spr1.name + " " + spr1.getClass());
				if (Thread.currentThread().isInterrupted()) return;
				spr1.draw();
				if (spr1.drawToSketch) drawEntry(spr1);
				PerfTimer.stop("DRAW SUM IMG " + spr1.name + " " + spr1.getClass(), true);
			}
			PerfTimer.end("DRAWING BGImages");

			PerfTimer.clearPrefix("DRAW SUM IMG");
			if (pixelReader != null) {
				pixelReader.release();
			}
			pixelReader = null;
		}
	}
}

/*
 * Lets the player edit the board palette on a private copy. The constructor copies
 * BoardView.paletteCopy into colors, adds OK, RESTORE and one button per entry in colorIndexes,
 * then calls load and show. load measures the nineteen track tiles once and registers one bitmap
 * per colour button. update redraws every bitmap with the current animation frame beside that
 * button's swatch. step advances tick, which drives the animation. onRemoved frees the bitmaps and
 * the tile composites.
 */
package app.menu;

import app.game.BoardView;
import app.ui.Button;
import app.ui.Menu;
import app.ui.TouchInput;
import app.util.GraphicsContext;
import app.util.Point;

/**
 * Color options screen. Edits the private copy in colors; BoardView.paletteCopy changes only when
 * SaveColorsAction runs.
 */
public final class ColorOptionsScreen extends Menu {
	/**
	 * Menu that onBack shows again after this screen detaches.
	 */
	OptionsScreen owner;
	private static int LENGTH = 19;
	private Point[] tiles;
	/**
	 * Largest width and height over all nineteen tiles, doubled once measuring ends; update uses
	 * them to place the tile and the swatch.
	 */
	private int maxTileWidth, maxTileHeight;
	/**
	 * Button size for which bitmaps were last registered; both start at 0, so the first load
	 * always registers them.
	 */
	private int width, height;
	public int[] colors;
	/**
	 * Frame counter read by update and advanced by step; being a char, it counts up to 65535 and
	 * then wraps to 0.
	 */
	private char tick;
	/**
	 * Palette slots that get a button; button i edits colors[colorIndexes[i]], so slot 6 has no
	 * button.
	 */
	static int[] colorIndexes = new int[] { 0, 1, 2, 3, 4, 5, 7, 8 };
	/**
	 * One button per entry in colorIndexes, in the same order.
	 */
	private Button[] buttons;

	public ColorOptionsScreen(OptionsScreen owner) {
		super(TouchInput.primary);
		this.owner = owner;
		menuId = "opts_colors";
		// Copy rather than share, so backing out through onBack leaves the live palette untouched.
		colors = new int[BoardView.paletteCopy.length];
		System.arraycopy(BoardView.paletteCopy, 0, colors, 0, colors.length);
		addButton("btn_ok", "OK", new SaveColorsAction(this));
		addButton("btn_rest", "RESTORE", new RestoreColorsAction(this));
		// The colour buttons must exist before load, which reads buttons[0].box and sets each
		// button's image name.
		buttons = new Button[colorIndexes.length];
		for (int i = 0; i < buttons.length; i++)
			buttons[i] = addButton("btn_" + i, "", new ColorButtonAction(this, i));
		// load runs before show, so the tile sizes, the button size and the image names are all
		// set before the screen appears.
		load();
		show();
	}

	public final void load() {
		// The size check below reads buttons[0].box, so it must come after the base load.
		super.load();
		// The image name is built from toString and the button index; ensureBitmap and freeBitmap
		// use the same string.
		for (int i = 0; i < buttons.length; i++)
			buttons[i].image = "+" + toString() + "+" + i;
		// Tile sizes are measured only once, even if load runs again.
		if (tiles == null) {
			tiles = new Point[LENGTH];
			for (int i = 1; i <= LENGTH; i++) {
				// Names run tr_14_01 to tr_14_19, zero-padded below 10.
				String image = i < 10 ? "tr_14_0" + i : "tr_14_" + i;
				// Each measured size is stored as a new Point in tiles[i - 1], so tile number i is
				// found at index i - 1.
				Point p = GraphicsContext.instance.getImageSize(image);
				tiles[i - 1] = new Point(p);
				if (maxTileWidth < p.x)
					maxTileWidth = p.x;
				if (maxTileHeight < p.y)
					maxTileHeight = p.y;
			}
			// Doubled because update draws each tile at twice its size.
			maxTileWidth <<= 1;
			maxTileHeight <<= 1;
		}
		// Button images are registered again only when the button size has changed.
		if (width != buttons[0].box.width || height != buttons[0].box.height) {
			width = buttons[0].box.width;
			height = buttons[0].box.height;
			for (int i = 0; i < buttons.length; i++)
				GraphicsContext.instance.ensureBitmap("+" + toString() + "+" + i, width, height);
		}
	}

	public final void update() {
		// Animation frames over tiles 1 to 19; a negative entry draws the same tile flipped.
		int[] indRange = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, -9, -8, -7, -6, -5, -4, -3, -2, -1, -11, -12, -13, -14, -15, -16, -17,
				-18, 19, 18, 17, 16, 15, 14, 13, 12, 11 };
		// tick grows once per layout, so the frame advances every third tick and the 36-frame
		// cycle spans 108 ticks.
		int ind = indRange[tick / 3 % indRange.length];
		boolean flipped = false;
		if (ind < 0) {
			ind = -ind;
			flipped = true;
		}
		String image = ind < 10 ? "tr_14_0" + ind : "tr_14_" + ind;
		// w and h are the point passed to drawSpriteEx: half the doubled widest tile plus a scaled
		// 6 across, and half the button height down.
		int w = maxTileWidth / 2 + GraphicsContext.scale320Nonzero(6);
		int h = height / 2;
		int m = GraphicsContext.scale320Nonzero(18);
		// From the 1-based tile number to an index into tiles.
		ind--;
		// Two-entry palette for drawSpriteEx; entry 1 is replaced per button with that button's
		// colour.
		int[] palette = new int[] { 0xffffffff, 0 };
		for (int i = 0; i < buttons.length; i++) {
			// The value read here is handed back to setTarget after drawing, so the two calls
			// stay paired.
			String saved = GraphicsContext.instance.setTarget(buttons[i].image);
			GraphicsContext.instance.clearBitmap(buttons[i].image);
			// The slot comes from colorIndexes, so button 6 shows colors[7].
			palette[1] = colors[colorIndexes[i]];
			// A negative indRange entry reaches the draw call only as the flag passed here, 1 for
			// flipped and 0 otherwise.
			GraphicsContext.instance.drawSpriteEx(image, "c", w, h, 0, palette, 255, tiles[ind].x << 1, tiles[ind].y << 1, flipped ? 1 : 0);
			// Swatch sits right of the tile with margin m on each side; width 200, maxTileWidth
			// 60, m 18 gives 104.
			GraphicsContext.instance.fillRect(maxTileWidth + m, m, width - (m << 1) - maxTileWidth, height - (m << 1), 0xff000000
					| palette[1]);
			// The outline covers the same rectangle as the swatch.
			GraphicsContext.instance.strokeRect(maxTileWidth + m, m, width - (m << 1) - maxTileWidth, height - (m << 1), -1, 1);
			GraphicsContext.instance.setTarget(saved);
		}
		super.update();
	}

	/**
	 * Closes without saving and returns to the owner screen.
	 */
	public final void onBack() {
		detach();
		owner.show();
	}

	public final void step() {
		super.step();
		tick++;
	}

	public final void onRemoved() {
		// These are the names that load registered with ensureBitmap.
		for (int i = 0; i < buttons.length; i++)
			GraphicsContext.instance.freeBitmap("+" + toString() + "+" + i);
		// The tile composites for every tr_14_ image are dropped along with the bitmaps.
		GraphicsContext.instance.dropComposites("tr_14_*");
	}
}

/*
 * Draws the level-selection screen for game mode "3". onFirstShow reads a color and an optional
 * image for each of twelve level slots from terrain configs, records the distinct image names, and
 * draws each image once into a throwaway 10x10 bitmap. drawLevelInfo renders one entry per index
 * from those arrays, using index modulo 12, so onFirstShow must have run before any drawing.
 * loadLevels keeps the selector at six entries beyond the real levels, and drawLevelInfo fades
 * those extra entries in green. onRemoved drops composites for the recorded image names.
 */
package game.train;

import com.google.ads.Utils;

import java.util.TreeSet;

import app.menu.LevelSelectScreen;
import app.ui.ListItem;
import app.util.ConfigFile;
import app.util.GraphicsContext;
import app.util.Point;
import app.util.PointInt;
import app.background.TerrainCache;
import app.ui.TouchInput;

public final class LevelButtonRenderer extends LevelSelectScreen {  
	private int[] levelColors;
	private String[] levelImages;
	/**
	 * Sorted, duplicate-free image names filled in onFirstShow and read back in onRemoved.
	 */
	private TreeSet imageKeys;

	public LevelButtonRenderer(TouchInput input) {
		super(input, "3");
		imageKeys = new TreeSet();
		selector.velocity = 0;
		// A scrollOffset of -1 means no scroll position yet. The default is the summed width of all
		// entries before the last level, or -1000 when there is at most one level.
		if (selector.scrollOffset == -1) {
			if (levelList.size() > 1) {
				selector.scrollOffset = 0;
				for(int i = 0; i < levelList.size() - 1; i++)
					selector.scrollOffset += ((ListItem)selector.items.get(i)).getWidth();
			} else
				selector.scrollOffset = -1000;
		}
	}

	@Override
	public final void drawLevelInfo(int x, int y, int width, int height, int index) {
		int border;
  	// Non-zero only for real levels; it later decides whether the price label is drawn.
  	int alpha = (index < levelList.size()) ? 0xff : 0;
  	border = GraphicsContext.scale640(8);

  	// The dark backdrop covers every real level plus the single entry at index ==
  	// levelList.size(), which is also the one that gets the pulsing frame below.
  	if (index <= levelList.size()) 
			GraphicsContext.instance.fillRect(x+border, y+border, width-(border<<1), height-(border<<1), 0x55000000);

  	int cx = GraphicsContext.scale640(150);
  	// Twelve slots are reused, so index 14 takes the color and image of slot 2.
  	int col = levelColors[index%12];
  	int darkCol = Utils.darken(col);
  	int lightCol = Utils.brighten(col);
  	int tx = x+(width-cx)/2;
  	int ty = y+(height-cx)/2;
  	// The shape is drawn three times: lighter copy offset up-left, darker copy down-right, then
  	// the base color on top, giving an embossed edge one scaled pixel wide.
  	int dxy = GraphicsContext.scale320Nonzero(1);
    // Indices 0, 3, 6, 9, 12 and so on get a square and all others a circle, matching the levels
    // that PriroRio builds on a fresh grid.
    if (PriroRio.isTntStep(index)) {
	  	GraphicsContext.instance.fillRect(tx-dxy, ty-dxy, cx, cx, lightCol);
	  	GraphicsContext.instance.fillRect(tx+dxy, ty+dxy, cx, cx, darkCol);
			GraphicsContext.instance.fillRect(tx, ty, cx, cx, col);
		} else {
	  	GraphicsContext.instance.fillOval(tx-dxy, ty-dxy, cx, cx, lightCol);
	  	GraphicsContext.instance.fillOval(tx+dxy, ty+dxy, cx, cx, darkCol);
			GraphicsContext.instance.fillOval(tx, ty, cx, cx, col);
		}
    String image = levelImages[index%12];
    if (image.length() > 0) {
      // The image is two fifths of the shape's size, for example 150 becomes 60.
      cx = (cx<<1)/5;
    	// The two offset copies get a tint array carrying the highlight or shadow color with its
    	// alpha bits cleared, repeating the emboss on the image.
    	GraphicsContext.instance.drawSpriteEx(image, "c", 
                      x + width/2-dxy, 
                      y + height/2-dxy, 
                      0,new int[] { -2, 0x00ffffff&lightCol }, 0xff, cx, cx, 0);
    	GraphicsContext.instance.drawSpriteEx(image, "c", 
                      x + width/2+dxy, 
                      y + height/2+dxy, 
                      0,new int[] { -2, 0x00ffffff&darkCol }, 0xff, cx, cx, 0);
      GraphicsContext.instance.drawSpriteEx(image, "c", 
      		x + width/2, y + height/2, 0, null, 0xff, cx, cx, 0);
			}
    
    cx = GraphicsContext.scale640(40) | 0x100;
  	String str = GraphicsContext.instance.readText("game_3_level_" + (index%12));
  	// Index 12 shows the label of slot 0 followed by "*".
  	if (index >= 12)
    	str += "*";
  	Point size = GraphicsContext.instance.measureLine(str, cx);
    GraphicsContext.instance.drawStringOutlined(x+width/2-size.x/2, y+height-size.y-GraphicsContext.scale640(30), 
		  str, 0xffffffff, cx, 0xff000000, 1);

    if (alpha != 0) {
    	cx = GraphicsContext.scale640(60) | 0x100;
    	PointInt pi = (PointInt)levelList.get(index);
    	// The price is the sum of the level entry's two coordinates.
    	str = "$" + (pi.x + pi.y);
    	size = GraphicsContext.instance.measureBlock(str, cx);
      GraphicsContext.instance.drawStringOutlined(x+width/2-size.x/2, y+border, 
		  	str, 0xffffff00, cx, 0xff000000, 1);
		}

    if (index == levelList.size()) {
  		// The alpha fades within each second: at 0 ms the factor is 1.0, at 500 ms 0.5, and near
  		// 999 ms almost 0.
  		int frameColor = Utils.scaleColor(0x5500ff00, (1000-System.currentTimeMillis()%1000)/1000d);
  		cx = GraphicsContext.scale640(10);
  		GraphicsContext.instance.strokeRoundRect(frameColor, cx, x+cx, y+cx, width-(cx<<1), height-(cx<<1), cx, cx);
  	}

  	border = GraphicsContext.scale640(8);
    cx = GraphicsContext.scale640(40);
  	int cy = GraphicsContext.scale640(40);
    GraphicsContext.instance.fillRect(x+border, y+border, cx, cy, 0x55000000);
		str = "" + (index+1);
		int font = GraphicsContext.scale320Nonzero(16) | 0x100;
    size = GraphicsContext.instance.measureLine(str, font);
    GraphicsContext.instance.drawString(x+border+(cx-size.x)/2, y+border+(cy-size.y)/2, str, 0xffffffff, font);

    // Only the padding entries after the pulsing one go on to the overlay.
    if (!(index > levelList.size())) return;

  	// With six padding entries, index size+3 gives 127 + 384/6 = 191 and size+5 gives 233, so
  	// deeper entries are covered more; the divisor is positive because index exceeds
  	// levelList.size().
  	alpha = ((index-levelList.size())<<7)/(selector.items.size() - levelList.size()) + 0x7f;
  	if (alpha > 255) alpha = 0xff;
		GraphicsContext.instance.fillRect(x, y, width, height, (alpha<<24)|0x69b532);
	}
	
  @Override
  public final void onFirstShow() {
    levelColors = new int[12];
    levelImages = new String[12];

    for(int i = 0; i < levelColors.length; i++) {
    	ConfigFile gc = TerrainCache.getConfig(3, i);
    	levelColors[i] = gc.getIntOr("draft_bg_color", 0xff997700);
    	levelImages[i] = gc.getStringOr("level_button_image", "");       
      if (levelImages[i].length() > 0) imageKeys.add(levelImages[i]);
    }      

		int i;
  	// The key includes this instance's toString, so each screen gets its own bitmap.
  	String key = "+preload" + toString();
  	GraphicsContext.instance.ensureOpaqueBitmap(key, 10, 10);
  	// setTarget returns the previous target, which is restored before the bitmap is freed.
  	String saved = GraphicsContext.instance.setTarget(key);
  	for(i = 0; i < levelImages.length; i++) {
  		if (levelImages[i].length() <= 0) continue;
    	GraphicsContext.instance.drawImage(levelImages[i], 0, 0);
		}
  	GraphicsContext.instance.setTarget(saved);
  	GraphicsContext.instance.freeBitmap(key);
  }

  @Override
  public final void onRemoved() {
    super.onRemoved();
    // Each distinct image name from onFirstShow is passed to dropComposites once.
    String[] imagesWeLoaded = (String[])imageKeys.toArray(new String[0]);
  	GraphicsContext g = GraphicsContext.instance;
  	for (int i=0; i<imagesWeLoaded.length; ++i) 
      g.dropComposites(imagesWeLoaded[i]); 
  }
	
  @Override
  public final void loadLevels() {

    super.loadLevels();

    // Exactly levelList.size()+6 items are kept, padding with selectorCallback or trimming from
    // the end.
    if (selector.items.size() < levelList.size() + 6) {
      while (selector.items.size() < levelList.size() + 6) 
        selector.items.add(selectorCallback);
    }
    else
    if (selector.items.size() > levelList.size() + 6) {
      while (selector.items.size() > levelList.size() + 6) 
        selector.items.remove(selector.items.size()-1);
    }
  }

  
}

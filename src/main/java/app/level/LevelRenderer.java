/*
 * Draws the level-select icons for mode "1". Each icon shows a planet image chosen by level % 10.
 * How many copies are drawn, and at what size, depends on which block of ten the level is in. A
 * text label is centred over the planet, a numbered badge with a shadow sits on the right, and
 * levels beyond the loaded list are covered by a darker overlay. onFirstShow draws every planet
 * once so the images are loaded in advance, onRemoved drops them, and loadLevels pads the selector
 * with extra entries.
 */
package app.level;

import app.menu.ScoredLevelScreen;
import app.ui.TouchInput;
import app.util.GraphicsContext;
import app.util.Point;

public final class LevelRenderer extends ScoredLevelScreen
{
	public LevelRenderer(TouchInput input)
	{
		super(input, "1");
	}
	
	/**
	 * Preload images.
	 */
	@Override
	public final void onFirstShow()
	{
		// The scratch bitmap key includes this object's toString, so the name belongs to this
		// instance.
		String preloadKey = "+preload" + this.toString();
		
		GraphicsContext.instance.ensureOpaqueBitmap(preloadKey, 10, 10);
		// setTarget returns the previous target. It is restored below so that later drawing goes
		// back to where it went before.
		String saved = GraphicsContext.instance.setTarget(preloadKey);
		
		for (int j = 0; j < 10; j++)
		{
			GraphicsContext.instance.drawImage("planet_" + j, 0, 0);
		}
		
		GraphicsContext.instance.setTarget(saved);
		GraphicsContext.instance.freeBitmap(preloadKey);
	}
	
	@Override
	public final void drawLevel(final int iconX, final int iconY, final int iconW, final int iconH, final int level)
	{
		String planet = "planet_" + (level % 10);
		Point planetSize = GraphicsContext.instance.getImageSize(planet);
		
		// Centres the full-size planet in the icon. For example, a 100-wide icon and a 60-wide
		// planet give planetX = iconX + 20.
		int planetX = iconX + (iconW - planetSize.x) / 2;
		int planetY = iconY + (iconH - planetSize.y) / 2;
		
		// draw one or several copies of the planet depending on the level range
		
		if (level < 10)
		{
			GraphicsContext.instance.drawImage(planet, planetX, planetY);
		}
		else if (level < 20)
		{
			// Levels 10-19 draw two copies: a 60% copy at the top-left, then an 80% copy offset by
			// 20%. For a 100 px planet the copies span 0-60 and 20-100, so both stay inside the
			// original box and the second overlaps the first.
			int w = planetSize.x * 6 / 10;
			int h = planetSize.y * 6 / 10;
			
			GraphicsContext.instance.drawImageAt(planet, planetX, planetY, w, h, 255);
			
			int x = planetX + 2 * planetSize.x / 10;
			int y = planetY + 2 * planetSize.y / 10;
			
			int scale2 = 8;
			w = planetSize.x * scale2 / 10;
			h = planetSize.y * scale2 / 10;
			
			GraphicsContext.instance.drawImageAt(planet, x, y, w, h, 255);
		}
		else if (level < 30)
		{
			// Levels 20-29 draw three half-size copies: two stacked on the left, and one on the
			// right starting a quarter of the height down.
			int w = planetSize.x / 2;
			int h = planetSize.y / 2;			
			int x = planetX;
			int y = planetY;

			GraphicsContext.instance.drawImageAt(planet, x, y, w, h, 255);

			y += planetSize.y / 2;			
			GraphicsContext.instance.drawImageAt(planet, x, y, w, h, 255);			

			x += planetSize.x / 2;
			y = planetY + planetSize.y / 4;			
			GraphicsContext.instance.drawImageAt(planet, x, y, w, h, 255);			
		}
		else if (level < 40)
		{
			// Levels 30-39 draw a 2x2 grid of half-size copies that covers the original box.
			int w = planetSize.x / 2;
			int h = planetSize.y / 2;			
			int x = planetX;
			int y = planetY;

			GraphicsContext.instance.drawImageAt(planet, x, y, w, h, 255);

			y = planetY + planetSize.y / 2;			
			GraphicsContext.instance.drawImageAt(planet, x, y, w, h, 255);			

			x = planetX + planetSize.x / 2;
			y = planetY;			
			GraphicsContext.instance.drawImageAt(planet, x, y, w, h, 255);			

			y += planetSize.y / 2;			
			GraphicsContext.instance.drawImageAt(planet, x, y, w, h, 255);			
		}
		else if (level < 50)
		{
			// Levels 40-49 draw four third-size copies, one in each corner. A 3/5-size copy offset
			// by 1/5 is drawn last, so it sits centred over them.
			int w = planetSize.x / 3;
			int h = planetSize.y / 3;			
			int x = planetX;
			int y = planetY;

			GraphicsContext.instance.drawImageAt(planet, x, y, w, h, 255);

			y = planetY + planetSize.y - h;			
			GraphicsContext.instance.drawImageAt(planet, x, y, w, h, 255);			

			x = planetX + planetSize.x - w;
			GraphicsContext.instance.drawImageAt(planet, x, y, w, h, 255);			

			y = planetY;			
			GraphicsContext.instance.drawImageAt(planet, x, y, w, h, 255);			
			
			x = planetX + planetSize.x / 5;
			y = planetY + planetSize.y / 5;
			w = planetSize.x * 3 / 5;
			h = planetSize.y * 3 / 5;			
			
			GraphicsContext.instance.drawImageAt(planet, x, y, w, h, 255);			
		}
		else
		{
			GraphicsContext.instance.drawImage(planet, planetX, planetY);
			
			// Level 50 and above show one planet plus "#n" in its bottom-right corner, where n =
			// level / 10 + 1. For example, level 57 shows "#6".
			String text = "#" + (level / 10 + 1);
			int coeff = 0x100;
			coeff |= GraphicsContext.scale640(44);
			Point wh = GraphicsContext.instance.measureLine(text, coeff);
			
			planetX = planetX + planetSize.x - wh.x;
			planetY = planetY + planetSize.y - wh.y;
			
			GraphicsContext.instance.drawString(planetX, planetY, text, 0xFF80FFFF, coeff);
		}
	
		// This is the same text LevelFactory.getLabel returns. It is measured so it can be centred
		// over the icon.
		String roman = GraphicsContext.instance.readText("game_1_level_" + level % 10);
		int coeffRoman = 0x100;
		coeffRoman |= GraphicsContext.scale640(60);
		Point wh = GraphicsContext.instance.measureLine(roman, coeffRoman);
		
		// center in area
		int romanX = iconX + (iconW - wh.x) / 2;
		int romanY = iconY + (iconH - wh.y) / 2;

		GraphicsContext.instance.drawStringOutlined(romanX, romanY, roman, 0xFFFFFFFF, coeffRoman, 0xFF000000, 1);
		
		// draw the level number badge with a shadow
		int shadowOffset = GraphicsContext.scale320Nonzero(2);
		int cornerRadius = dummyButton.arc;
		
		// The badge shows level + 1, so level 0 displays "1".
		String stext = "" + (level + 1);
		int scoeff = 0x100 | GraphicsContext.scale640(36);
		int textColor = dummyButton.textColor;
		
		wh = GraphicsContext.instance.measureLine(stext, scoeff);
		// Adding one text height to the width leaves half a height of padding on each side. offset
		// below uses that half to place the text.
		int areaW = wh.x + wh.y;
		int areaH = wh.y;
		
		// The badge is right-aligned with a scaled margin and placed a quarter of the icon height
		// down.
		int areaX = iconX + iconW - areaW - GraphicsContext.scale320Nonzero(10);  
		int areaY = iconY + iconH / 4;
		
		// The shadow is filled first in the button border colour, shifted by shadowOffset, and the
		// face is filled over it. Corners are rounded only when the button style has a positive
		// arc.
		if (cornerRadius > 0)
		{
			GraphicsContext.instance.fillRoundRect(areaX + shadowOffset, areaY + shadowOffset, areaW, areaH, cornerRadius, cornerRadius, 0xFF000000 | dummyButton.borderColor);
			GraphicsContext.instance.fillRoundRect(areaX, areaY, areaW, areaH, cornerRadius, cornerRadius, 0xFF000000 | dummyButton.backColor);
		}
		else
		{
			GraphicsContext.instance.fillRect(areaX + shadowOffset, areaY + shadowOffset, areaW, areaH, 0xFF000000 | dummyButton.borderColor);
			GraphicsContext.instance.fillRect(areaX, areaY, areaW, areaH, 0xFF000000 | dummyButton.backColor);
		}
		
		int offset = areaH / 2;

		// A black copy shifted by one acts as a text shadow under the coloured text.
		GraphicsContext.instance.drawString(areaX + offset + 1, areaY + 1, stext, 0xFF000000, scoeff);
		GraphicsContext.instance.drawString(areaX + offset, areaY, stext, 0xFF000000 | textColor, scoeff);			
				
		// darken levels past the loaded ones, more the further they are
		if (level > levelList.size())
		{
			// The overlay starts at 160 alpha and adds 25 for each further level, capped at 0xEE.
			// With 5 loaded levels, level 6 gets 160, level 9 gets 235, and level 10 is capped
			// from 260 to 238. Level 5 is not covered, because the test is strictly greater.
			int alpha = 160 + (level - levelList.size() - 1) * 25;
			alpha = alpha > 0xEE ? 0xEE : alpha;			
			GraphicsContext.instance.fillRect(iconX, iconY, iconW, iconH, alpha << 24);
		}		
	}
	
	/**
	 * Delete shared preloaded images.
	 */
	@Override
	public final void onRemoved()
	{
		super.onRemoved();
		// This releases the planet images loaded by onFirstShow and drawLevel.
		GraphicsContext.instance.dropSprites("planet_*");
	}
	
	@Override
	public final void loadLevels()
	{
		super.loadLevels();
		
		// Adds the same selectorCallback until there are six more entries than loaded levels.
		// Those extra slots draw as darkened icons.
		while (selector.items.size() < levelList.size() + 6)
		{
			selector.items.add(selectorCallback);
		}
	}
}

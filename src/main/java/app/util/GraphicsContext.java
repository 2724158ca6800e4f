/*
 * Abstract backend for drawing, resources, files and sound whose subclasses supply the primitives,
 * while final helpers here combine them into outlined text, aligned multi-line text, image and
 * sprite shorthands and size queries. The first object constructed becomes the static instance
 * that ConfigFile and TextLayout call. Static base dimensions drive the scale helpers, which
 * multiply sizes by baseHeight/320 or baseHeight/640. notifyListeners delivers named events to the
 * callbacks held in listeners.
 */
package app.util;

import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public abstract class GraphicsContext
{
	public static int baseWidth = 480;
	public static int baseHeight = 320;
	public static int screenWidth = 480;
	public static int screenHeight = 320;
	/**
	 * Milliseconds between frames; evaluates to 100.
	 */
	public static int frameDelay = 0xff * 100 / 255;
   /**
    * Set only by the first constructor call; objects built later leave it unchanged.
    */
   public static GraphicsContext instance;
	public static Vector listeners = new Vector(); // Vector<EventCallback>
	public int offsetX;
	public int offsetY;

	public GraphicsContext()
	{
		if (instance == null)
	   	instance = this;
	}

	public abstract GraphicsContext copy();

	public abstract byte[] readResource(String name);

	public abstract byte[] readFile(String name);

	public abstract String readText(String name);

	public abstract boolean hasImage(String name);

	public abstract void writeFile(String name, byte[] bytes);

	public abstract void freeBitmap(String name);

	public abstract void quit();

	public abstract void requestRedraw();

	public abstract void clearCaches();

	public abstract void drawImageAt(String name, int x, int y, int width, int height, int opacity);

	public abstract void drawImageEx(String name, int srcX, int srcY, int srcW, int srcH,
		int dstX, int dstY, int dstW, int dstH, int reserved);

	public abstract void strokeRect(int x, int y, int width, int height, int color, int strokeWidth);

	public abstract void fillRect(int x, int y, int w, int h, int color);

	public abstract void drawLinePath(int color, int strokeWidth, int x1, int y1, int x2, int y2);

	public abstract void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int color);

	public abstract void strokeArc(int color, int strokeWidth, int x, int y, int w, int h,
		int startAngle, int sweepAngle);

	public abstract void fillOval(int x, int y, int w, int h, int color);

	public abstract void drawLine(int color, int strokeWidth, int x1, int y1, int x2, int y2);

	public abstract void fillRoundRect(int x, int y, int w, int h, int cornerWidth, int cornerHeight, int color);

	public abstract void strokeRoundRect(int color, int strokeWidth, int x, int y, int w, int h,
		int cornerWidth, int cornerHeight);

	public abstract void drawString(int x, int y, String s, int color, int size);

	/**
	 * Draws bg at four diagonal offsets of one scaled unit, then adds eight-direction rings at two
	 * and three units when shadow exceeds 0 and 1. fg is drawn last so it sits on top; with
	 * baseHeight 640 the unit is 2, giving offsets 2, 4 and 6.
	 */
	public final void drawStringOutlined(int x, int y, String s, int fg, int size, int bg, int shadow)
	{
		int d1 = scale320Nonzero(1);
		drawString(x + d1, y + d1, s, bg, size);
		drawString(x + d1, y - d1, s, bg, size);
		drawString(x - d1, y + d1, s, bg, size);
		drawString(x - d1, y - d1, s, bg, size);
		int d2 = d1;
		if (shadow > 0) {
			d2 = d1 + scale320Nonzero(1);
			// draw shadow
			drawString(x + d2, y + d2, s, bg, size);
			drawString(x + d2, y - d2, s, bg, size);
			drawString(x - d2, y + d2, s, bg, size);
			drawString(x - d2, y - d2, s, bg, size);
			drawString(x, y + d2, s, bg, size);
			drawString(x, y - d2, s, bg, size);
			drawString(x + d2, y, s, bg, size);
			drawString(x - d2, y, s, bg, size);
		}
		if (shadow > 1) {
			int d3 = d2 + scale320Nonzero(1);
			// draw shadow
			drawString(x + d3, y + d3, s, bg, size);
			drawString(x + d3, y - d3, s, bg, size);
			drawString(x - d3, y + d3, s, bg, size);
			drawString(x - d3, y - d3, s, bg, size);
			drawString(x, y + d3, s, bg, size);
			drawString(x, y - d3, s, bg, size);
			drawString(x + d3, y, s, bg, size);
			drawString(x - d3, y, s, bg, size);
		}
		drawString(x, y, s, fg, size);
	}

	public abstract void measureText(final String s, int size, Point result);

	public abstract void measureImage(String name, Point result);

	public abstract boolean ensureBitmap(String name, int width, int height);

	public abstract boolean ensureOpaqueBitmap(String name, int width, int height);

	public abstract Cursor openPixels(String name);

	public abstract FontHandle loadSound(String name, int volume);

	public abstract Listener getMusicPlayer();

	public abstract boolean setAntiAlias(boolean on);

	public abstract void setClip(RectInt rect);

	/**
	 * Small and large are complementary around a baseHeight of 500.
	 */
	public static boolean isSmallScreen()
	{
		return baseHeight < 500;
	}

	public static boolean isLargeScreen()
	{
		return baseHeight >= 500;
	}

	/**
	 * Integer division truncates toward zero, but a nonzero n never returns 0: with baseHeight
	 * 200, scale320(1) computes 0 and returns 1; with baseHeight 480, scale320(3) is 1440/320 = 4.
	 */
	public static int scale320(int n)
	{
		int r = baseHeight * n / 320;
		if (r == 0 && n != 0)
			r = n > 0? 1 : -1;
		return r;
	}

	/**
	 * With baseHeight 320, scale640(1) computes 0 and returns 1.
	 */
	public static int scale640(int n)
	{
		int r = baseHeight * n / 640;
		if (r == 0 && n != 0)
			r = n > 0? 1 : -1;
		return r;
	}

	/**
	 * Computed exactly as scale320.
	 */
	public static int scale320Nonzero(int n)
	{
		int r = baseHeight * n / 320;
		if (r == 0 && n != 0)
			r = n > 0? 1 : -1;
		return r;
	}

	/**
	 * Computed exactly as scale640.
	 */
	public static int scale640Nonzero(int n)
	{
		int r = baseHeight * n / 640;
		if (r == 0 && n != 0)
			r = n > 0? 1 : -1;
		return r;
	}

	/**
	 * An even nonzero result is raised by one, so with baseHeight 640 a 2 becomes 3 and a -4
	 * becomes -3; a 0 from negative n stays 0.
	 */
	public static int scale320Odd(int n)
	{
		int r = baseHeight * n / 320;
		if (r == 0 && n > 0)
			r = 1;
		else if (r != 0 && r % 2 == 0)
			r++;
		return r;
	}

	/**
	 * Walks from last to first, so a listener that removes itself at index i leaves lower indexes
	 * intact; an exception, including a failed cast, is printed and the other listeners still run.
	 */
	public static void notifyListeners(String name, Object[] arg)
	{
		for (int i = listeners.size() - 1; i >= 0; i--) {
			try {
				((EventCallback)listeners.get(i)).onEvent(name, arg);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void drawImage(String name, int x, int y)
	{
		// Draws the named image at its own size (width and height 0) at full opacity.
		drawImageAt(name, x, y, 0, 0, 255);
	}

	public final void drawImage(String imageName, int x, int y, int opacity)
	{
		drawImageAt(imageName, x, y, 0, 0, opacity);
	}

	/**
	 * The shorthand overloads pass rotation 0 where none is given, no colors, opacity 255, and 0
	 * for width, height and flip.
	 */
	public final void drawSprite(String name, String align, int x, int y)
	{
		drawSpriteEx(name, align, x, y, 0, null, 255, 0, 0, 0);
	}

	public final void drawSprite(String name, String align, int x, int y, int rotation)
	{
		drawSpriteEx(name, align, x, y, rotation, null, 255, 0, 0, 0);
	}

	public final void drawSprite(String name, String align, int x, int y, int rotation, int[] colors)
	{
		drawSpriteEx(name, align, x, y, rotation, colors, 255, 0, 0, 0);
	}

	public abstract void drawSpriteEx(String name, String align, int x, int y, int rotation, int[] colors,
		int opacity, int width, int height, int flip);

	public final void drawSpriteEx(String name, String align, int x, int y, int rotation, int[] colors,
		int opacity, int width, int height, boolean flip)
	{
		drawSpriteEx(name, align, x, y, rotation, colors, opacity, width, height, flip ? 1 : 0);
	}

	public abstract String httpPost(String url, Map params);

	public abstract void clearBitmap(String name);

	public boolean saveJpeg(String bitmapName, String fileName)
	{
		return false;
	}

	public abstract String getTargetName();

	public final Point getImageSize(String name)
	{
		Point p = new Point();
		measureImage(name, p);
		return p;
	}

	public final Point measureLine(final String line, int size)
	{
		Point p = new Point();
		measureText(line, size, p);
		return p;
	}

	/**
	 * The tokenizer skips consecutive delimiters, so blank lines add no height; width is the
	 * widest line and height the sum of line heights, (0,0) for empty text.
	 */
	public final Point measureBlock(String text, int size)
	{
		Point blockSize = new Point();
		StringTokenizer st = new StringTokenizer(text, "\r\n", false);
		Point p;
		while (st.hasMoreTokens()) {
			p = measureLine(st.nextToken(), size);
			blockSize.y += p.y;
			if (blockSize.x < p.x)
				blockSize.x = p.x;
		}
		return blockSize;
	}

	/**
	 * Only the low two bits of align matter: 1 centers each line in the block's widest line, 2
	 * right-aligns to it, and 0 or 3 leave it at x. With a 100-wide block and a 60-wide line,
	 * centering draws at x+20 and right alignment at x+40.
	 */
	public final void drawTextAligned(int x, int y, int align, String text, int color, int fontSize)
	{
		int xoffs;
		Point p;
		Point blockSize = measureBlock(text, fontSize);
		StringTokenizer st = new StringTokenizer(text, "\r\n", false);
		while (st.hasMoreTokens()) {
			text = st.nextToken();
			p = measureLine(text, fontSize);
			xoffs = x;
			if ((align & 3) == 1)
				xoffs += (blockSize.x - p.x) / 2;
			if ((align & 3) == 2)
				xoffs = blockSize.x + x - p.x;
			drawString(xoffs, y, text, color, fontSize);
			y += p.y;
		}
	}

	public abstract void dropSprites(String pattern);

	public abstract void dropComposites(String pattern);

	public abstract String setTarget(String name);
}

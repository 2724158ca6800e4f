/*
 * setText splits text into typed tokens, and buildSegments measures each one into a parallel
 * segments list, where a height of -1 marks a line break. measureHeight and draw run the same
 * greedy wrapping loop over those measurements. draw hands each finished line to drawSegments,
 * which replays font tags to change size as it paints. setText must run first, since it fills both
 * lists and resets the cached height.
 */
package app.util;

import com.google.ads.Utils;

import java.util.Vector;

/**
 * Breaks a string into words and line breaks, and lays out text according to space available.
 */
public final class TextLayout
{
	// Vector<String>, each token begins with code{1=text;2=space;3=<> tag}
	private Vector tokens = new Vector();
	private Vector segments = new Vector();  // Vector<Point>
	private int baseSize = 32; // original default text size
	private int size;        // font size including bold/italic flags

	/**
	 * -1 means not yet computed; once set, it is returned for any availableWidth until setText
	 * runs.
	 */
	private int cachedHeight;
	/**
	 * Widest line found by measureHeight; draw never updates it.
	 */
	public int maxWidth;
	private int color;

	private void buildSegments()
	{
		size = baseSize;
		for (int i = 0; i < tokens.size(); i++) {
			String s = (String)tokens.get(i);
			char type = s.charAt(0);
			s = s.substring(1);
			Point p;
			switch (type) {
			case 1: // text
				p = GraphicsContext.instance.measureLine(s, size);
				break;
			case 2: // space
				// Flags are masked off: size 288 (bold, 32) gives a 16-by-32 space.
				p = new Point((size & 0xff) / 2, size & 0xff);
				break;
			case 3: // tag
				if (s.startsWith("img:")) {
					String name = s.substring(4);
					p = GraphicsContext.instance.getImageSize(name);
				}
				else if ("br".equals(s))
					p = new Point(0, -1);
				else if (s.startsWith("font:")) {
					applyFontTag(s.substring(5));
					// A font tag as the first token becomes the base size, so empty font tags and
					// each pass restart from it.
					if (segments.size() == 0)
						baseSize = size;
					p = new Point(0, 0);
				}
				else {
					Utils.log("[" + s + "]");
					throw new RuntimeException();
				}
				break;
			default:
				throw new RuntimeException();
			}
			segments.add(p);
		}
	}

	/**
	 * Each token is bottom-aligned at y + lineHeight - p.y, so smaller items sit on the line's
	 * lower edge.
	 */
	private void drawSegments(final int x, int y, int lineHeight, int start, int tokenIndex)
	{
		int xpos = x;
		for (int i = start; i < tokenIndex; i++) {
			String s = (String)tokens.get(i);
			Point p = (Point)segments.get(i);
			char type = s.charAt(0);
			s = s.substring(1);
			switch (type) {
			case 1: // text
				GraphicsContext.instance.drawString(xpos, y + lineHeight - p.y, s, color, size);
				break;
			case 3: // tag
				// A font tag at the first token is already in baseSize, so it is not applied again.
				if (s.startsWith("font:")) {
					if (i > 0)
						applyFontTag(s.substring(5));
				}
				else if (s.startsWith("img:")) {
					String name = s.substring(4);
					GraphicsContext.instance.drawImage(name, xpos, y + lineHeight - p.y);
				}
				break;
			}
			// A space at a line start takes no width, matching how lines are measured.
			if (!(type == 2 && xpos == x))
				xpos += p.x;
		}
	}

	/**
	 * "+b-2" on size 32 sets bit 256 and then subtracts 2 from the low byte, giving 286. An empty
	 * tag restores baseSize, and a leading digit sets an absolute size with the flags cleared.
	 * Leftover characters throw.
	 */
	private void applyFontTag(String s)
	{
		if (s.length() == 0)
			this.size = this.baseSize;
		else {
			s = s.toUpperCase();
			if (Character.isDigit(s.charAt(0)))
				this.size = Integer.parseInt(s);
			else {
				while (s.length() > 0 && (s.charAt(0) == '+' || s.charAt(0) == '-')) {
					boolean plus = s.charAt(0) == '+';
					s = s.substring(1);
					if (s.charAt(0) == 'B') {
						if (plus)
							this.size |= 256;
						else
							this.size &= ~256;
					}
					else if (s.charAt(0) == 'I') {
						if (plus)
							this.size |= 512;
						else
							this.size &= ~512;
					}
					else {
						int n = Integer.parseInt(s.substring(0, 1));
						if (!plus)
							n = -n;
						this.size = ((this.size) & 0xff00) | (((this.size & 0xff) + n));
					}
					s = s.substring(1);
				}
				if (s.length() != 0)
					throw new RuntimeException("" + s);
			}
		}
	}

	/**
	 * A token that would push a non-empty line past availableWidth starts a new line; one too wide
	 * for an empty line is placed anyway. With width 100, words of 60 and 50 and a 16 space
	 * overflow at 126, so the 50 opens line two.
	 */
	public final int measureHeight(int availableWidth)
	{
		if (cachedHeight != -1)
			return cachedHeight;
		if (segments.size() == 0)
			return 0;
		int lineWidth = 0;
		int textHeight = 0;
		int lineHeight = 0;
		int i = 0;
		size = baseSize;
		for ( ; ; i++) {
			String s = (String)tokens.get(i);
			char type = s.charAt(0);
			Point p = (Point)segments.get(i);
			if (lineWidth != 0 && lineWidth + p.x > availableWidth) {
				if (maxWidth < lineWidth)
					maxWidth = lineWidth;
				lineWidth = 0;
				textHeight += lineHeight;
				lineHeight = 0;
				// drop a space token that overflows the line
				if (i + 1 < tokens.size())
					if (type == 2)
						i++;
				// back up so the token will be processed again on the next line
				i--;
			}
			else if (p.y == -1) {
				if (maxWidth < lineWidth)
					maxWidth = lineWidth;
				lineWidth = 0;
				textHeight += lineHeight;
				lineHeight = 0;
			}
			else {
				if (!(lineWidth == 0 && type == 2))
					lineWidth += p.x;
				if (lineHeight < p.y)
					lineHeight = p.y;
				if (maxWidth < lineWidth)
					maxWidth = lineWidth;
			}
			// Checked after the step, so a token backed up by the overflow branch is revisited
			// before the loop ends.
			if (i == segments.size() - 1) {
				cachedHeight = textHeight + lineHeight;
				return cachedHeight;
			}
		}
	}

	public final void draw(int x, int y, int availableWidth, int color)
	{
		if (segments.size() == 0)
			return;
		this.color = color;
		int i = 0;
		int yoffs = 0;
		int lineWidth = 0;
		int lineHeight = 0;
		int segStart = 0;
		size = baseSize;
		for ( ; ; ) {
			String s = (String)tokens.get(i);
			char type = s.charAt(0);
			Point p = (Point)segments.get(i);
			// A dropped space becomes the first token of the next line, where drawSegments gives
			// it no width.
			if (lineWidth != 0 && lineWidth + p.x > availableWidth) {
				drawSegments(x, y + yoffs, lineHeight, segStart, i);
				segStart = i;
				lineWidth = 0;
				yoffs += lineHeight;
				lineHeight = 0;
				// drop a space token that overflows the line
				if (i + 1 < tokens.size())
					if (type == 2)
						i++;
				// back up so the token will be processed again after the break
				i--;
			}
			else if (p.y == -1) {
				drawSegments(x, y + yoffs, lineHeight, segStart, i);
				// Starts the next line after the br token itself.
				segStart = i + 1;
				lineWidth = 0;
				yoffs += lineHeight;
				lineHeight = 0;
			}
			else {
				if (!(lineWidth == 0 && type == 2))
					lineWidth += p.x;
				if (lineHeight < p.y)
					lineHeight = p.y;
			}
			if (i == segments.size() - 1)
				break;
			i++;
		}
		// flush last line
		drawSegments(x, y + yoffs, lineHeight, segStart, i + 1);
	}

	/**
	 * Each run of whitespace after the first token becomes one empty space token, and leading and
	 * trailing whitespace is dropped, so "Hi  there " yields "Hi", a space, "there". An empty or
	 * unclosed tag throws.
	 */
	public final void setText(String text, int baseSize)
	{
		tokens.clear();
		segments.clear();
		this.baseSize = baseSize;
		size = 0;
		cachedHeight = -1;
		maxWidth = 0;
		color = 0;
		StringBuffer token = new StringBuffer();
		int tokenType = -1;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '<') {    // tag start
				if (tokenType != -1) {
					token.insert(0, (char)tokenType);
					tokens.add(token.toString());
					token.setLength(0);
					tokenType = -1;
				}
				do {
					if (++i < text.length()) {
						c = text.charAt(i);
						if (c == '>') {
							if (token.length() == 0)
								throw new RuntimeException();
							token.insert(0, (char)3);
							tokens.add(token.toString());
							token.setLength(0);
							break;
						}
						token.append(c);
					}
					if (i == text.length())
						throw new RuntimeException();
				}
				while (true);
			}
			else if (!Character.isWhitespace(c)) {  // word
				if (tokenType == -1 || tokenType == 1) {
					token.append(c);
					tokenType = 1;
				}
				else {   // tokenType==2
					token.insert(0, (char)tokenType);
					tokens.add(token.toString());
					token.setLength(0);			   
					token.append(c);
					tokenType = 1;
				}
			}
			else {  // space
				if (tokenType == -1 || tokenType == 2)
				{
					if (tokens.size() > 0)
					tokenType = 2;
					// discard consecutive or leading whitespace
				}
   			else {
					token.insert(0, (char)tokenType);
					tokens.add(token.toString());
					token.setLength(0);
					tokenType = 2;
				}
			}
		}
		// The length test drops a pending space token, whose buffer is always empty.
		if (tokenType != -1 && token.length() > 0) {
			token.insert(0, (char)tokenType);
			tokens.add(token.toString());
		}
		buildSegments();
	}
}

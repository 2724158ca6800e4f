package app.ui;

import app.util.GraphicsContext;
import app.util.Point;
import app.util.RectInt;

// Text/image widget abstract class. This is a base class for all
// widgets that have either text or an image drawn within them.

public abstract class Widget {

	   public Menu screen;
	   public String name;
	   public RectInt box;
	   public boolean visible;
	   public boolean clickable = true;
	   public boolean passive;
	   public int font; // font number

	   public int textColor; // base color of text
	   public int textAlpha;
	   public String text;
	   // Text box relative to the widget: x,y,cx,cy
	   // cx<=0 means to set implicitly
	   // cx<0 also means to decrease inferred size by this value
	   public RectInt textRect;
	   // Alignment letters: C (centered), V, B (vertical), H, R (horizontal).
	   private String textAlign = "";
	   // image name, if any
	   public String image;
	   // For implicit image width, see comments on textRect. This is the same.
	   public RectInt imageRect;
	   // image alignment, same as text's; "F" tiles the image over the box
	   public String imageAlign = "";
	   public int imageAlpha;
	   public int arc;
	   // background (fill) color of text & image
	   public int backColor;
	   public int backAlpha; // [0..255]
	   // Drawn around the box, shrinking the background. 0 means "none".
	   public int borderWidth;
	   // Color of border, if width != 0. In border mode 1 the inner
	   // lines of the border use the second color.
	   public int borderColor;
	   public int borderColor2;
	   public int borderAlpha;
	    public boolean laidOut;
	    // Margins taken from negative text sizes, subtracted from the inferred ones.
	    public int textOverflowX, textOverflowY;
	    // Same, for image.
	    private int imageOverflowX, imageOverflowY;
	    // Widget box border
	    // 0 = single color, rounded if arc > 0
	    // 1 = two colors
	    public int borderMode;
	    
	    // Reused for measuring the image.
	    private Point imageSize = new Point();
	    
	    public Widget (String name, Menu screen) {
	        this.visible = true;
	        this.screen = screen;
	        this.name = name;
	        this.box = new RectInt();
	        // Width and height -1 make layout infer the size less a 1-pixel margin, so a box width
	        // of 100 at x 0 gives an image width of 99.
	        this.imageRect = new RectInt (0, 0, -1, -1);
	        this.textRect = new RectInt (0, 0, -1, -1);
	        // Every part starts fully opaque; draw skips any part whose alpha is below 5.
	        this.backAlpha = this.textAlpha = this.borderAlpha = this.imageAlpha = 255;
	        this.font = GraphicsContext.scale320 (16);
	        // Colors use the low 24 bits: 0xC0C0C0 here and 0xFFFFFF for the border. Alphas are
	        // kept apart and joined by the get...Argb methods.
	        this.backColor = 192 << 8 | 192 << 16 | 192;
	        this.textColor = 0x00;
	        this.borderColor = 255 << 8 | 255 << 16 | 255;
	        this.borderColor2 = 0;
	    }

	    public void setAttribute (String a, String s) {
	        if ("x".equals (a)) {
	            this.box.x = parseWidth (s);
	        }
	        else if ("y".equals (a)) {
	            this.box.y = parseHeight (s);
	        }
	        else if ("cx".equals (a)) {
	            this.box.width = parseWidth (s);
	        }
	        else if ("cy".equals (a)) {
	            this.box.height = parseHeight (s);
	        }
	        // Image position & size relative to the widget.
	        else if ("img_x".equals (a)) {
	            this.imageRect.x = parseWidth (s);
	        }
	        else if ("img_y".equals (a)) {
	            this.imageRect.y = parseHeight (s);
	        }
	        else if ("img_cx".equals (a)) {
	            this.imageRect.width = parseWidth (s);
	        }
	        else if ("img_cy".equals (a)) {
	            this.imageRect.height = parseHeight (s);
	        }
	        else if ("text_x".equals (a)) {
	            this.textRect.x = parseWidth (s);
	        }
	        else if ("text_y".equals (a)) {
	            this.textRect.y = parseHeight (s);
	        }
	        else if ("text_cx".equals (a)) {
	            this.textRect.width = parseWidth (s);
	        }
	        else if ("text_cy".equals (a)) {
	            this.textRect.height = parseHeight (s);
	        }
	        else if ("text_color".equals (a)) {
	            // Colors and alphas are hex without a prefix, so "ff" gives 255 and "C0C0C0" gives
	            // 0xC0C0C0. bord_mode and bord_width are decimal.
	            this.textColor = Integer.parseInt (s, 16);
	        }
	        else if ("back_color".equals (a)) {
	            this.backColor = Integer.parseInt (s, 16);
	        }
	        else if ("bord_color".equals (a)) {
	            this.borderColor = Integer.parseInt (s, 16);
	        }
	        else if ("bord_color2".equals (a)) {
	            this.borderColor2 = Integer.parseInt (s, 16);
	        }
	        else if ("text_alpha".equals (a)) {
	            this.textAlpha = Integer.parseInt (s, 16);
	        }
	        else if ("back_alpha".equals (a)) {
	            this.backAlpha = Integer.parseInt (s, 16);
	        }
	        else if ("bord_alpha".equals (a)) {
	            this.borderAlpha = Integer.parseInt (s, 16);
	        }
	        else if ("img_alpha".equals (a)) {
	            this.imageAlpha = Integer.parseInt (s, 16);
	        }
	        else if ("arc".equals (a)) {
	            this.arc = parseWidth (s);
	        }
	        else if ("bord_mode".equals (a)) {
	            this.borderMode = Integer.parseInt (s);
	        }
	        else if ("bord_width".equals (a)) {
	            // Border width of zero is "none"; any other value scales to at least 1.
	            int bw = Integer.parseInt (s);
	            if (bw != 0) {
	                // Scaled by height like other vertical sizes. A nonzero width that truncates
	                // to 0 becomes 1, so a thin border is kept on any screen. A negative width
	                // that scales to nonzero stays negative.
	                int scaled = GraphicsContext.baseHeight * bw / this.screen.screenHeight;
	                bw = scaled != 0 ? scaled : 1;
	            }
	            this.borderWidth = bw;
	        }
	        else if ("vis".equals (a)) {
	            // Only the exact string "0" hides the widget; any other value, including "false",
	            // shows it.
	            this.visible = s.equals ("0") ? false : true;
	        }
	        else if ("font".equals (a)) {
	            // Scaled like a height, so a negative value stays negative; layout turns it into
	            // its magnitude with bit 0x100 set.
	            this.font = parseHeight (s);
	        }
	        else if ("img".equals (a)) {
	            this.image = s;
	        }
	        else if ("text_align".equals (a)) {
	            // Upper-cased so lower-case letters still match the checks in draw.
	            this.textAlign = s.toUpperCase();
	        }
	        else if ("img_align".equals (a)) {
	            this.imageAlign = s.toUpperCase();
	        }
	        else if ("text".equals (a)) {
	            // s must not be empty, since charAt(0) throws StringIndexOutOfBoundsException on
	            // "". Text without a leading '~' goes through Menu.trimLines instead.
	            if (s.charAt(0) == '~') {
	                // Literal text: '_' stands for a space, "\n" for a line break.
	                this.text = s.substring(1).replace ('_', ' ').replace ("\\n", "\n");
	            }
	            else {
	                this.text = Menu.trimLines (s);
	            }
	        }
	    }

	    private int parseWidth (String value) {
	        // The value must be a decimal integer; anything else throws NumberFormatException.
	        int v = Integer.parseInt (value);
	        if (this.screen.screenWidth == GraphicsContext.baseWidth) {
	            return v;
	        }
	        // Scales from the screen width to the base width with integer division, which
	        // truncates toward zero. For example, with base 640 and screen 1280, 1 becomes 0
	        // (raised to 1 below) and -3 becomes -1.
	        int v2 = GraphicsContext.baseWidth * v / this.screen.screenWidth;
	        // Preserve 0 and < 0 - don't splash everything to +
	        if (v2 == 0 && v > 0) v2 = 1;
	        if (v2 == 0 && v < 0) v2 = -1;
	        return v2;
	    }

	    private int parseHeight (String value) {
	        int v = Integer.parseInt (value);
	        if (this.screen.screenHeight == GraphicsContext.baseHeight) {
	            return v;
	        }
	        int v2 = GraphicsContext.baseHeight * v / this.screen.screenHeight;
	        // Preserve 0 and < 0 - don't splash everything to +
	        if (v2 == 0 && v > 0) v2 = 1;
	        if (v2 == 0 && v < 0) v2 = -1;
	        return v2;
	    }

	    // Hooks for subclasses; empty by default.
	    public void onPress() {}
	    public void onActivate() {}
	    public void onDrag() {}
	    public void onRelease() {}
	    public void onCancel() {}

	    // Clears the laidOut flag and all rectangles.
	    public void reset() {
	        this.laidOut = false;
	        // Overflow margins, font, colors and text are left as they are, so a later layout
	        // reads these zero sizes as implicit and subtracts the earlier margins.
	        this.box.x = this.box.y = this.box.width = this.box.height = 0;
	        this.textRect.x = this.textRect.y = this.textRect.width = this.textRect.height = 0;
	        this.imageRect.x = this.imageRect.y = this.imageRect.width = this.imageRect.height = 0;
	    }

	    // Resolves placeholder values and implicit sizes.
	    public void layout() {
	        // An empty image name means no image.
	        if (this.image != null) {
	            if (this.image.length() == 0) {
	                this.image = null;
	            }
	        }
	        if (this.image != null) {
	            // '*' also means no image.
	            if (this.image.equals ("*")) {
	                this.image = null;
	            }
	        }
	        if (this.textAlign != null && this.textAlign.equals ("*")) {
	            this.textAlign = "";
	        }
	        if (this.imageAlign != null && this.imageAlign.equals ("*")) {
	            this.imageAlign = "";
	        }
	        if (this.font < 0) {
	            // For example, -20 becomes 20 | 0x100 = 276. Positive fonts are kept, so running
	            // layout again leaves them unchanged.
	            this.font = (-this.font) | 0x100;
	        }
	        // Pick up explicit negative size settings as margins.
	        if (this.textRect.width < 0) {
	            // This must run before the inference below, which overwrites the negative sizes;
	            // the margin survives in the overflow field.
	            this.textOverflowX = -this.textRect.width;
	        }
	        if (this.textRect.height < 0) {
	            this.textOverflowY = -this.textRect.height;
	        }
	        if (this.imageRect.width < 0) {
	            this.imageOverflowX = -this.imageRect.width;
	        }
	        if (this.imageRect.height < 0) {
	            this.imageOverflowY = -this.imageRect.height;
	        }

	        // Width and height of image or text not set explicitly are inferred
	        // from the box size, less the offset and margin.
	        if (this.textRect.width <= 0) {
	            // For example, box width 100, text x 10 and margin 4 give 86. A negative result is
	            // clamped to 0, and an explicit positive width is kept as is.
	            this.textRect.width = this.box.width - this.textRect.x - this.textOverflowX;
	            if (this.textRect.width < 0) this.textRect.width = 0;
	        }
	        if (this.textRect.height <= 0) {
	            this.textRect.height = this.box.height - this.textRect.y - this.textOverflowY;
	            if (this.textRect.height < 0) this.textRect.height = 0;
	        }
	        if (this.imageRect.width <= 0) {
	            this.imageRect.width = this.box.width - this.imageRect.x - this.imageOverflowX;
	            if (this.imageRect.width < 0) this.imageRect.width = 0;
	        }
	        if (this.imageRect.height <= 0) {
	            this.imageRect.height = this.box.height - this.imageRect.y - this.imageOverflowY;
	            if (this.imageRect.height < 0) this.imageRect.height = 0;
	        }
	    }

	    /**
	     * Expects the color in the low 24 bits and alpha in 0..255. For example, 0xC0C0C0 with
	     * alpha 192 gives 0xC0C0C0C0. Alpha bits above the eighth are shifted out of the int.
	     */
	    public int getTextColorArgb() { return this.textColor | (this.textAlpha << 24); }
	    public int getBackColorArgb() { return this.backColor | (this.backAlpha << 24); }
	    public int getBorderColorArgb() { return this.borderColor | (this.borderAlpha << 24); }
	    public int getBorderColor2Argb() { return this.borderColor2 | (this.borderAlpha << 24); }

	    // Draws background, image, text and border with the current settings.
	    public void draw() {
	        drawBackground();
	        Point s;
	        int ix, iy;
	        boolean forTile = false;
	        s = null;
	        // Alpha below 5 counts as invisible, so nothing is measured or drawn.
	        if (this.image != null && this.imageAlpha >= 5) {
	            ix = this.imageRect.x;
	            iy = this.imageRect.y;
	            int diw = this.imageRect.width, dih = this.imageRect.height;
	            // Align image if there's an image alignment.
	            if (this.imageAlign != null && this.imageAlign.length() > 0) {
	                s = this.imageSize;
	                GraphicsContext.instance.measureImage (this.image, s);
	                String ia = this.imageAlign;
	                if (ia.equals ("F")) {
	                    forTile = true;
	                    diw = dih = 0;
	                }
	                else {
	                    // C overrides any other letters. V wins over B, and H wins over R; without
	                    // either, the offset from imageRect is kept.
	                    if (ia.indexOf ("C") != -1) ia = "VH";
	                    // For example, imageRect y 0, height 40 and image height 16 give 12. An
	                    // image taller than the rect gets a negative offset.
	                    if (ia.indexOf ("V") != -1) iy = this.imageRect.y + (this.imageRect.height - s.y) / 2;
	                    else if (ia.indexOf ("B") != -1) iy = this.imageRect.y + this.imageRect.height - s.y;
	                    if (ia.indexOf ("H") != -1) ix = this.imageRect.x + (this.imageRect.width - s.x) / 2;
	                    else if (ia.indexOf ("R") != -1) ix = this.imageRect.x + this.imageRect.width - s.x;
	                    // Aligned images are placed by their measured size and pass 0 as the size;
	                    // unaligned ones pass imageRect's size.
	                    diw = dih = 0;
	                }
	            }
	            // Make the image box absolute.
	            ix += this.box.x;
	            iy += this.box.y;

	            if (forTile) {
	                // Tile the image over the whole box, clipped to it.
	                GraphicsContext.instance.setClip (this.box);
	                // Tiling starts at the image offset inside the box and steps by the measured
	                // image size, which must be positive for the loops to end. setClip(box)
	                // keeps tiles inside the box, and setClip(null) restores the default.
	                for (; iy < this.box.y + this.box.height; iy += s.y) {
	                    for (int ix2 = ix; ix2 < this.box.x + this.box.width; ix2 += s.x) {
	                        GraphicsContext.instance.drawImage (this.image, ix2, iy);
	                    }
	                }
	                GraphicsContext.instance.setClip (null);
	            }
	            else {
	                GraphicsContext.instance.drawImageAt (this.image, ix, iy, diw, dih,
	                    this.imageAlpha);
	            }
	        }
	        if (this.text != null && this.text.length() != 0 && this.textAlpha >= 5) {
	            ix = this.textRect.x;
	            iy = this.textRect.y;
	            // The alignment code is passed to drawText together with the computed position.
	            int align = 0; // 0 = left, 1 = centered, 2 = right
	            if (this.textAlign != null && this.textAlign.length() > 0) {
	                s = GraphicsContext.instance.measureBlock (this.text, this.font);
	                String ta = this.textAlign;
	                // Same letter rules as for the image: C means VH, V wins over B, and H wins
	                // over R.
	                if (ta.indexOf ("C") != -1) ta = "VH";
	                if (ta.indexOf ("V") != -1) iy = this.textRect.y + (this.textRect.height - s.y) / 2;
	                else if (ta.indexOf ("B") != -1) iy = this.textRect.y + this.textRect.height - s.y;
	                if (ta.indexOf ("H") != -1) {
	                    ix = this.textRect.x + (this.textRect.width - s.x) / 2;
	                    align = 1;
	                }
	                else if (ta.indexOf ("R") != -1) {
	                    ix = this.textRect.x + this.textRect.width - s.x;
	                    align = 2;
	                }
	            }
	     
	            ix += this.box.x;
	            iy += this.box.y;

	            int argb = this.getTextColorArgb();
	            GraphicsContext.instance.drawTextAligned (ix, iy, align, this.text, argb, this.font);
	        } // If this.text not null but empty, no action
	     
	        if (this.borderWidth != 0 && this.borderAlpha >= 5) {
	            // Only modes 0 and 1 draw a border; any other mode draws none.
	            if (this.borderMode == 0) {
                    // The rounded border line is centered on the box edge, inset by half the
                    // width. Even widths grow the size by 1: a box width of 100 with border 4
                    // gives x+2 and width 97, while border 3 gives x+1 and width 98.
                    if (arc > 0) {
                        int argb = getBorderColorArgb();
                        int arc = this.arc;
                        int half = this.borderWidth / 2;
                        int bx = this.box.x + half;
                        int by = this.box.y + half;
                        int bcx = this.box.width - (half << 1);
                        int bcy = this.box.height - (half << 1);
                        if (this.borderWidth % 2 == 0) {
                            bcx++;
                            bcy++;
                        }
                        // Antialiasing is switched on for the drawing call and its previous
                        // value restored afterwards.
                        boolean lastAntiAlias = GraphicsContext.instance.setAntiAlias (true);
                        GraphicsContext.instance.strokeRoundRect (argb, this.borderWidth, bx, by, bcx, bcy, arc, arc);
                        GraphicsContext.instance.setAntiAlias (lastAntiAlias);
                    }
                    else {
                        // Passing the same color twice makes drawBorder stop after its first pass.
                        drawBorder(getBorderColorArgb(), getBorderColorArgb());
                    }
                }
                else if (this.borderMode == 1) {
                    drawBorder (this.getBorderColorArgb(), this.getBorderColor2Argb());
                }
            }
	     
	    } // draw()
	   
	    // Hook for subclasses; empty by default.
	    public void step() {
	    }


	    private void drawBorder(int borderColor1, int borderColor2) {
	        int x = this.box.x;
	        int y = this.box.y;
	        int cx = this.box.width;
	        int cy = this.box.height;

	        // The border line is centered on the box edge inset by half its width.
	        int x2 = x + (this.borderWidth / 2), y2 = y + (this.borderWidth / 2);
	        // Odd widths lose one more pixel: a box width of 100 with border 3 gives x+1 and width
	        // 97, while border 4 gives x+2 and width 96.
	        int cx2 = cx - ((this.borderWidth / 2) << 1), cy2 = cy - ((this.borderWidth / 2) << 1);
	        if (this.borderWidth % 2 != 0) {   
	            cx2--;
	            cy2--;
	        }
	        boolean lastAntiAlias = GraphicsContext.instance.setAntiAlias (true);
	        GraphicsContext.instance.strokeRect (x2, y2, cx2, cy2, borderColor1, this.borderWidth);
	        // With a single color, antialiasing is restored before the early return, just as at
	        // the end.
	        if (borderColor2 == borderColor1) {
	            GraphicsContext.instance.setAntiAlias (lastAntiAlias);
	            return;
	        }
	        
	        // Draw single-pixel lines of the second color, each clipped to its inner area.
	        for (int i=0; i < this.borderWidth; i++) {
	            GraphicsContext.instance.setClip (new RectInt (this.box.x + i + 1, this.box.y + i + 1,
	                    this.box.width - (i << 1) - 1, this.box.height - (i << 1) - 1));
	            GraphicsContext.instance.strokeRect (this.box.x + i, this.box.y + i, this.box.width - (i << 1) - 1,
	                    this.box.height - (i << 1) - 1, borderColor2, 1);
	        }
	        GraphicsContext.instance.setClip (null);
	        GraphicsContext.instance.setAntiAlias (lastAntiAlias);
	    }

	    // Paints the rectangular background in our box, taking into account that the box
	    // is shrunken if border width >0.
	    public final void drawBackground() {
	        // Background alpha below 5 skips the fill, like the alpha checks in draw.
	        if (this.backAlpha < 5) return;
	     
	        int x = this.box.x, y = this.box.y;
            int cx = this.box.width, cy = this.box.height;
            // The fill is inset by the full border width on every side, so a box width of 100 with
            // border 3 gives x+3 and width 94. A zero or negative border width leaves the box as
            // is.
            if (this.borderWidth > 0) {
                x += this.borderWidth; y += this.borderWidth;
                cx -= this.borderWidth << 1; cy -= this.borderWidth << 1;
            }
            // If there's no round corners, just fill the rectangle.
            if (this.arc < 2) {
                GraphicsContext.instance.fillRect (x, y, cx, cy, getBackColorArgb());
            }
            else {
                // Rounded rectangle; grown by one pixel under borders wider than 1.
                int arc = this.arc;
                // For example, with border 3 and box width 100 this gives x+2 and width 96, so the
                // rounded fill reaches under the border's inner edge.
                if (this.borderWidth > 1) { x--; y--; cx += 2; cy += 2; }
                boolean lastAntiAlias = GraphicsContext.instance.setAntiAlias (true);
                GraphicsContext.instance.fillRoundRect (x, y, cx, cy, arc, arc, getBackColorArgb());
                GraphicsContext.instance.setAntiAlias (lastAntiAlias);
            }
	    } // drawBackground()

}

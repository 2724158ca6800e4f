/*
 * Base for overlay menus that sit on top of another menu and hand control back to it when closed.
 * addLabel creates text widgets in the shared balloon colours, setWidth sizes a widget to its
 * text, and positionTooltip computes an Anchor triangle from a label box toward a pointer. update
 * records when the first frame ran, and handleRelease uses that time to swallow releases during
 * the first 333 ms. Both handleRelease and onBack detach this menu and show screen again.
 */
package app.ui;

import app.util.GraphicsContext;

// Base class for menus shown over another menu, with helpers
// for tooltip labels and their anchor lines.
public abstract class BalloonLayer extends Menu {

    /**
     * Shared with Anchor.draw, so the bubble and its pointer use one colour.
     */
    public static int defaultColor = 16777215; // white
    /**
     * Background alpha for labels and pointers, on a scale of 0 to 255.
     */
    public static int defaultAlpha = 192;
    
    // Menu shown again when this one closes.
    public Menu screen;
    
    // UI state
    private long startTime;

    /**
     * The overlay is built on the same host as the menu it covers.
     */
    public BalloonLayer (Menu screen) {
        // screen must not be null, since its host is read here.
        super (screen.host);
        // Kept so that onBack and handleRelease can show this menu again when the overlay closes.
        this.screen = screen;
        this.bgColor = 1<<31;
    }
    
    // Resizes the text widget to the given width, then narrows it to at most
    // 50 pixels wider than its laid-out text, and sets its height from the text.
    // Does not install to the menu.
    public static void setWidth (TextWidget w, int width) {
        
        // The box width is set before the first layout, so that layout uses the requested width.
        w.box.width = width;
        // This first layout yields textLayout.maxWidth, which the narrowing step below depends on.
        w.layoutText();

        // Caps the width at 50 past the laid-out text. For example, width 300, textLayout.maxWidth 120,
        // textRect.x 0 and margin 1 give 171. layoutText runs again because the first pass used
        // the wider box.
        if (w.box.width > (w.textLayout.maxWidth + w.textRect.x + w.textOverflowX + 50)) {
            w.box.width = w.textLayout.maxWidth + w.textRect.x + w.textOverflowX + 50;
            w.layoutText();
        }
        
        // The height comes from textHeight (the laid-out text height) plus the text offset and
        // margin, so this must follow the last layoutText.
        w.box.height = w.textHeight + w.textRect.y + w.textOverflowY;
    }


    // Computes the anchor line from the tooltip box towards the pointer
    // at (px, py), with the point pulled back by DIST.
    // If the pointer is inside the box, the anchor is left unchanged.
    public static void positionTooltip (TextWidget w, Anchor anchor, int px, int py, int DIST) {
        
        // Box edges shared by every branch below; right is x + width and bottom is y + height.
        int top = w.box.y;
        int bottom = w.box.y + w.box.height;
        int left = w.box.x;
        int right = w.box.x + w.box.width;
        
        int MARG  = GraphicsContext.scale320 (10), // A margin for tt pointer being too close to border
            INSIDE  = GraphicsContext.scale320 (20); // Anchor line length inside bbl area
        
        {
            // A pointer exactly on the top edge counts as above, and one on the bottom edge as
            // below. Between them, a pointer with left <= px <= right is inside and nothing is set.
            if (py <= top) {
                // Point is above bubble. Select closest corner or point.
                // Use x selector to find which of both.
                if (px < left) {
                    // Point is left of the box. Compare vertical and horizontal distance.
                    if (Math.abs (py - top) < Math.abs (px - left)) {
                        // Anchor on the left side.
                        anchor.x1 = left;
                        anchor.x2 = left;
                        // DIST pulls the tip back from the pointer toward the box: rightward here,
                        // downward for pointers above, upward for pointers below.
                        anchor.pointX = px + DIST;
                        // The side line starts MARG below the top corner and runs INSIDE further
                        // down, so top 50 gives 60 to 80.
                        anchor.y1 = top + MARG;
                        anchor.y2 = anchor.y1 + INSIDE;
                        anchor.pointY = py;
                    }
                    else {
                        // Anchor on the top side.
                        anchor.x1 = left + MARG;
                        anchor.x2 = anchor.x1 + INSIDE;
                        anchor.pointX = px;
                        // The top-side line starts MARG right of the left corner, so left 40 gives
                        // 50 to 70.
                        anchor.y1 = top;
                        anchor.y2 = top;
                        // Above the box, DIST moves the tip downward, back toward the top edge.
                        anchor.pointY = py + DIST;
                    }
                }
                else if (px > right) {
                    // As on the left, a strictly smaller vertical distance picks the side; ties go
                    // to the top or bottom side.
                    if (Math.abs (py - top) < Math.abs (px - right)) {
                        anchor.x1 = right;
                        anchor.x2 = anchor.x1;
                        // On the right, DIST moves the tip leftward, back toward the box.
                        anchor.pointX = px - DIST;
                        // Same corner offsets as in the left case, on the right edge.
                        anchor.y1 = top + MARG;
                        anchor.y2 = anchor.y1 + INSIDE;
                        anchor.pointY = py;
                    }
                    else {
                        anchor.x1 = right - MARG;
                        // The right-corner anchor runs leftward from the corner margin. For
                        // example, right edge 200, MARG 10 and INSIDE 20 give x1 190 and x2 170.
                        anchor.x2 = anchor.x1 - INSIDE;
                        anchor.pointX = px;
                        anchor.y1 = top;
                        anchor.y2 = top;
                        anchor.pointY = py + DIST;
                    }
                }
                // Point is above middle of tooltip. Or just touches it on the side.
                else {
                    // Centered on the pointer, so INSIDE 20 and px 100 give a line from 90 to
                    // 110.
                    anchor.x1 = px - INSIDE / 2;
                    anchor.x2 = anchor.x1 + INSIDE;
                    anchor.pointX = px;
                    anchor.y1 = top;
                    anchor.y2 = top;
                    anchor.pointY = py + DIST;
                    
                    // Keep the anchor line away from the corners.
                    if (anchor.x1 < left + MARG) {
                        // The shift keeps the line's length. Only one of the two shifts applies,
                        // so in a box narrower than INSIDE + 2*MARG the line can still pass the
                        // far margin.
                        int d = left + MARG - anchor.x1;
                        // With left 40, MARG 10, INSIDE 20 and px 45, x1 starts at 35 and moves 15
                        // to 50, and x2 moves to 70.
                        anchor.x1 += d;
                        anchor.x2 += d;
                    }
                    else if (anchor.x2 > right - MARG) {
                        // With right 200, MARG 10, INSIDE 20 and px 195, x2 starts at 205 and
                        // moves 15 to 190, so the line runs 170 to 190.
                        int d = anchor.x2 - (right - MARG);
                        anchor.x1 -= d;
                        anchor.x2 -= d;
                    }
                }
            }
            else if (py >= bottom) {
                // Point is below bubble. Select closest corner or point.
                // Use x selector to find which of both.
                if (px < left) {
                    // Point is left of the box. Compare vertical and horizontal distance.
                    if (Math.abs (py - bottom) < Math.abs (px - left)) {
                        // Anchor on the left side.
                        anchor.x1 = left;
                        anchor.x2 = left;
                        anchor.pointX = px + DIST;
                        anchor.y1 = bottom - MARG;
                        // Lower-corner anchors run upward from the bottom margin. For example,
                        // bottom 300, MARG 10 and INSIDE 20 give y1 290 and y2 270.
                        anchor.y2 = anchor.y1 - INSIDE;
                        anchor.pointY = py;
                    }
                    else {
                        // Anchor on the bottom side.
                        anchor.x1 = left + MARG;
                        // The bottom-side line runs right from the left corner margin, as the
                        // top-side one does.
                        anchor.x2 = anchor.x1 + INSIDE;
                        anchor.pointX = px;
                        anchor.y1 = bottom;
                        anchor.y2 = bottom;
                        // Below the box, DIST moves the tip upward, back toward the bottom edge.
                        anchor.pointY = py - DIST;
                    }
                }
                else if (px > right) {
                    if (Math.abs (py - bottom) < Math.abs (px - right)) {
                        // Right of the box and nearer vertically, the line sits on the right edge
                        // and runs up from the bottom margin.
                        anchor.x1 = right;
                        anchor.x2 = right;
                        anchor.pointX = px - DIST;
                        anchor.y1 = bottom - MARG;
                        anchor.y2 = anchor.y1 - INSIDE;
                        anchor.pointY = py;
                    }
                    else {
                        // Otherwise it sits on the bottom edge and runs left from the right corner
                        // margin.
                        anchor.x1 = right - MARG;
                        anchor.x2 = anchor.x1 - INSIDE;
                        anchor.pointX = px;
                        anchor.y1 = bottom;
                        anchor.y2 = bottom;
                        anchor.pointY = py - DIST;
                    }
                }
                // Point is below middle of tooltip. Or just touches it on the side.
                else {
                    // Same centring and corner shifts as in the case above the box, applied on the
                    // bottom edge.
                    anchor.x1 = px - INSIDE / 2;
                    anchor.x2 = anchor.x1 + INSIDE;
                    anchor.pointX = px;
                    anchor.y1 = bottom;
                    anchor.y2 = bottom;
                    anchor.pointY = py - DIST;
                    
                    // Keep the anchor line away from the corners.
                    if (anchor.x1 < left + MARG) {
                        int d = left + MARG - anchor.x1;
                        anchor.x1 += d;
                        anchor.x2 += d;
                    }
                    else if (anchor.x2 > right - MARG) {
                        int d = anchor.x2 - (right - MARG);
                        anchor.x1 -= d;
                        anchor.x2 -= d;
                    }
                }
            }
            
            // Point is between the upper and lower border, exclusive.
            // The anchor line goes on the left or right side.
            else {
                if (px < left) {
                    // Position: Spread out to the right
                    anchor.x1 = left;
                    anchor.x2 = left;
                    // Left of the box, DIST moves the tip rightward, back toward the box.
                    anchor.pointX = px + DIST;
                    // Centred on the pointer, so py 100 with INSIDE 20 gives 90 to 110 before it
                    // is shifted inside the margins.
                    anchor.y1 = py - INSIDE / 2;
                    anchor.y2 = anchor.y1 + INSIDE;
                    anchor.pointY = py;
                    
                    // Keep the anchor line away from the top and bottom corners.
                    if (anchor.y1 < top + MARG) {
                        // With top 40, MARG 10 and py 45, y1 starts at 35 and moves 15 to 50, and
                        // y2 moves to 70.
                        int d = top + MARG - anchor.y1;
                        anchor.y1 += d;
                        anchor.y2 += d;
                    }
                    else if (anchor.y2 > bottom - MARG) {
                        // With bottom 200, MARG 10 and py 195, y2 starts at 205 and moves 15, so
                        // the line runs 170 to 190.
                        int d = anchor.y2 - (bottom - MARG);
                        anchor.y1 -= d;
                        anchor.y2 -= d;
                    }
                }
                else if (px > right) {
                    // Position: Spread out to the left
                    anchor.x1 = right;
                    anchor.x2 = right;
                    // Right of the box, DIST moves the tip leftward, back toward the box.
                    anchor.pointX = px - DIST;
                    anchor.y1 = py - INSIDE / 2;
                    anchor.y2 = anchor.y1 + INSIDE;
                    anchor.pointY = py;
                    
                    // Keep the anchor line away from the top and bottom corners.
                    if (anchor.y1 < top + MARG) {
                        int d = top + MARG - anchor.y1;
                        anchor.y1 += d;
                        anchor.y2 += d;
                    }
                    else if (anchor.y2 > bottom - MARG) {
                        int d = anchor.y2 - (bottom - MARG);
                        anchor.y1 -= d;
                        anchor.y2 -= d;
                    }
                }
            }
        }
    }
    
    @Override
    public final void update() {
        super.update();
        // Records the time of the first update, after super.update; handleRelease uses it to
        // ignore releases that come too soon.
        if (this.startTime == 0) startTime = System.currentTimeMillis();
    }

    /**
     * Minimum age in ms, counted from the first update, before a release may close the overlay.
     */
    private static long idleTimeoutMs = 333;
    
    // Adds a label widget with the default colors and the given text.
    public final TextWidget addLabel (String text) {
        TextWidget w;
        // Added to widgets with an empty box; callers set the size and position, for example
        // through setWidth and positionTooltip.
        this.widgets.add (w = new TextWidget ("", this));
        w.name = "l" + w.hashCode();
        // White background at alpha 192 behind black text.
        w.backColor = BalloonLayer.defaultColor;
        w.textColor = 0;
        w.backAlpha = BalloonLayer.defaultAlpha;
        // The text is only stored here; it is laid out when setWidth calls layoutText.
        w.text = text;
        return w;
    } // addLabel()
    

    @Override
    public final void onBack() {
        // Showing this panel detaches it and shows screen in its place.
        detach();
        this.screen.show();
    }
    
    @Override
    public final boolean handleRelease() {
        // A release before the first update, or at least 333 ms after it, closes this panel and
        // shows screen. Earlier releases are swallowed. Both cases return true.
        if (this.startTime == 0 || System.currentTimeMillis() - this.startTime >= idleTimeoutMs) {
            // This path does the same as onBack: detach, then show the covered menu.
            detach();
            screen.show();
            return true;
        }
        return true; // always consumed
    }

}

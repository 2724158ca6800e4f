/*
 * Draws a level-selection screen of 15 picture tiles and passes "2" to the scored screen base.
 * onFirstShow draws every state picture once into a scratch bitmap so the pictures are loaded
 * before drawLevel paints them, and onRemoved drops those sprites again. drawLevel builds each
 * tile from its rectangle: a centred photo, two offset rounded outlines, a name on one or two
 * lines, a number flag, and a dark overlay for some indices. loadLevels pads or trims the selector
 * to 15 items, and drawBackground fills the area below the title widget with three bands.
 */
package app.level2;

import app.menu.ScoredLevelScreen;
import app.ui.TouchInput;
import app.ui.Widget;
import app.util.GraphicsContext;
import app.util.Point;

public final class IndiaLevel extends ScoredLevelScreen {
    public IndiaLevel(TouchInput ui) {
        super(ui, "2");
    }
    
    @Override
    public final void onFirstShow() {
        // Appending toString gives each screen instance its own scratch bitmap name; a 10x10
        // bitmap is enough because only the side effect of drawing each picture matters.
        final String preloadMsg = "+preload" + this.toString();
        GraphicsContext.instance.ensureOpaqueBitmap(preloadMsg, 10, 10);
        // setTarget returns the previous target, which is restored before the scratch bitmap is
        // freed so later drawing goes back where it was.
        final String msg = GraphicsContext.instance.setTarget(preloadMsg);
        // Preload state photos
        for( int i = 0; i < 15; ++i) {
            GraphicsContext.instance.drawImage("india_state_"+i, 0,0);
        }
        GraphicsContext.instance.setTarget(msg);
        GraphicsContext.instance.freeBitmap(preloadMsg);
    }
    
    @Override
    public final void drawLevel(int x, int y, int w, int h, int index) {
        // Anti-aliasing is switched on for the tile, and the setting returned here is restored at
        // the end of the method.
        boolean prevSoundOn = GraphicsContext.instance.setAntiAlias(true);
        // Draw level tile picture
        
        int state_photo_w = GraphicsContext.scale640Nonzero(196);
        int state_photo_h = GraphicsContext.scale640Nonzero(196);
        // Centres the photo in the tile; for example, w=300 with a 196-wide photo gives an offset
        // of 52.
        int state_photo_x = x + (w - state_photo_w)/2;
        int state_photo_y = y + (h - state_photo_h)/2;
        
        // index%15 wraps tile indices onto the 15 preloaded pictures, so index 17 shows picture 2.
        GraphicsContext.instance.drawImageAt(
        		"india_state_" + index%15, 
        		state_photo_x, state_photo_y, 
        		state_photo_w, state_photo_h, 255);
        
        // Draw picture outline
        int frame_border_width = GraphicsContext.scale320Nonzero(1);
        int frame_shadow_radius = GraphicsContext.scale320Nonzero(3);
        // The frame grows the photo by the border width on every side.
        int frame_border_x = state_photo_x - frame_border_width;
        int frame_border_y = state_photo_y - frame_border_width;
        int frame_border_w = state_photo_w + 2*frame_border_width;
        int frame_border_h = state_photo_h + 2*frame_border_width;
        int blur_radius = GraphicsContext.scale320Odd(5);
        int round_r = GraphicsContext.scale320Nonzero(20);
        GraphicsContext.instance.strokeRoundRect(
        		0xFF000000, blur_radius, 
        		frame_border_x, frame_border_y, 
        		frame_border_w, frame_border_h, round_r, round_r);
        
        // The orange outline is the same size but shifted up and left by the shadow radius, so the
        // black outline behind it shows as a shadow at the lower right.
        GraphicsContext.instance.strokeRoundRect(
        		0xFFFF8800, blur_radius, 
        		frame_border_x - frame_shadow_radius, 
        		frame_border_y - frame_shadow_radius, 
        		frame_border_w, frame_border_h, round_r, round_r);
        
        final int COLOR_HL = 0xFFFF8800;
        
        // Draw level name
        final String levelName = GraphicsContext.instance.readText(
        		"game_2_level_" + index%15).trim();
        
        // split levelName into two strings by the first space
        int spaceIndex = levelName.indexOf(' ');
        if (spaceIndex == -1) {
        	final int font_name = GraphicsContext.scale640(50) | 0x100;
        	
        	// Using one string
        	final Point name_size = 
        		GraphicsContext.instance.measureLine(levelName, font_name);
        	
        	int label_x = x + ((w - name_size.x)/2);
        	int label_y = y + ((h - name_size.y)/2);

        	GraphicsContext.instance.drawStringOutlined(
        			label_x, label_y, levelName, 
        			COLOR_HL, font_name, 0xFF000000, 1);
        } else {
            // Using two strings
            final String first_name = levelName.substring( 0, spaceIndex );
            // Everything after the first space goes on the second line, so "A B C" becomes "A" and
            // "B C".
            final String second_name = levelName.substring( spaceIndex + 1, levelName.length());
            
            final int font_name = GraphicsContext.scale640(50) | 0x100;
        	
            final Point name_size1 = 
        		GraphicsContext.instance.measureLine(first_name, font_name);
            final Point name_size2 = 
        		GraphicsContext.instance.measureLine(second_name, font_name);
        	
        	// The two lines are centred vertically as one block, and each line is centred
        	// horizontally on its own width.
        	int label_y = y + ((h - name_size1.y - name_size2.y)/2);
        	int label_x = x + ((w - name_size1.x)/2);

        	GraphicsContext.instance.drawStringOutlined(
        			label_x, label_y, first_name, 
        			COLOR_HL, font_name, 0xFF000000, 1);
        	
        	// The second line starts right under the first, using the first line's measured
        	// height.
        	label_y += name_size1.y;
        	label_x = x + ((w - name_size2.x)/2);
        	
        	GraphicsContext.instance.drawStringOutlined(
        			label_x, label_y, second_name, 
        			COLOR_HL, font_name, 0xFF000000, 1);
        }
        
        // Draw level number
        final int font_number = GraphicsContext.scale640(36) | 0x100;
        String number_string = "" + (index + 1);
        
        Point number_size = 
    		GraphicsContext.instance.measureLine(number_string, font_number);
        
        // The flag starts at the frame's right edge, a third of the way down the tile, and is one
        // text height wider than the number, leaving half a height of padding on each side.
        int flag_x1 = frame_border_x + frame_border_w;
        int flag_y1 = y + (h/3);
        GraphicsContext.instance.fillRect(
        		flag_x1, flag_y1, 
        		number_size.x + number_size.y, number_size.y, 
        		0xFF000000);
        
        // Shifted like the outline, so the black rectangle drawn first shows as a shadow.
        flag_x1 -= frame_shadow_radius;
        flag_y1 -= frame_shadow_radius;
        GraphicsContext.instance.fillRect(
        		flag_x1, flag_y1, 
        		number_size.x + number_size.y, number_size.y, COLOR_HL);
        
        // The number is drawn in black one pixel down and right, then in white over it, which
        // gives a drop shadow.
        GraphicsContext.instance.drawString(
        		flag_x1 + 1 + number_size.y/2, flag_y1 + 1, 
        		number_string, 
        		0xFF000000, font_number);
        
        GraphicsContext.instance.drawString(
        		flag_x1 + number_size.y/2, flag_y1, 
        		number_string, 
        		0xFFFFFFFF, font_number);
        
        // Tiles whose index is greater than the level list size are dimmed with a translucent
        // black fill.
        if (index > levelList.size()) {
        	GraphicsContext.instance.fillRect(x, y, w, h, 0x99000000);
        }
        
        GraphicsContext.instance.setAntiAlias(prevSoundOn);
    }
    
    @Override
    public final void drawBackground() {
    	Widget title = findWidget("title");
    	// The bands start at the bottom edge of the title widget's box.
    	int title_y = title.box.y + title.box.height;
    	
    	// The height below the title is split into thirds, and the last band takes the remainder
    	// so integer division leaves no gap; for example, 100 rows give bands of 33, 33 and 34.
    	int h = (GraphicsContext.baseHeight - title_y)/3;
    	
    	GraphicsContext.instance.fillRect(
        		0, title_y, 
        		GraphicsContext.baseWidth, h, 0xFFEE7700);
    	
    	GraphicsContext.instance.fillRect(
        		0, title_y + h, 
        		GraphicsContext.baseWidth, h, 0xFFFFFFFF);
    	
    	GraphicsContext.instance.fillRect(
        		0, title_y + 2*h, 
        		GraphicsContext.baseWidth, GraphicsContext.baseHeight - title_y - h*2, 
        		0xFF00CC00);
    }
    
    @Override
    public final void onRemoved() {
        super.onRemoved();
        
        // Releases the pictures that onFirstShow preloaded, matched by wildcard.
        GraphicsContext.instance.dropSprites("india_state_*");
    }
    
    @Override
    public final void loadLevels() {
        // The base loading runs first, then the counts are forced to 15.
        super.loadLevels();
        
        // Keep exactly 15 level buttons
        while (selector.items.size() < 15) {
            // The same selectorCallback object fills every padded slot.
            selector.items.add(selectorCallback);
        }
        // Removes items from the end, so only the first 15 remain.
        while (selector.items.size() > 15) {
            selector.items.remove(selector.items.size() - 1);
        }
        if (levelList.size() > 15) {
            // The level list is cut to the same 15 entries.
            levelList.setSize( 15 );
        }
    }

}

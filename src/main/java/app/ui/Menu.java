/*
 * Menus keep a static registry: tick updates the platform, then updates every registered menu in
 * order, and keeps a window of frame timestamps for the average frame time. An active menu draws
 * its background, then its visible widgets, then an optional fade-in. load turns the text resource
 * into widget attributes in passes: @ declarations, $ defines, . styles, then named widget lines.
 * It applies them to widgets found by name and lays every widget out. Press, drag and release are
 * routed through the focused field. show registers a menu and makes it the host's screen, and
 * detach undoes both.
 */
package app.ui;

import com.google.ads.Utils;

import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import app.util.GraphicsContext;
import app.util.Platform;
import app.util.Point;

/**
 * Base class for menu screens. A menu's background, screen size, fade and
 * widget attributes are loaded from the text resource "menu_" + menuId.
 */
public class Menu {
	
	// approximate average frame duration in milliseconds
	public static long frameTime;
	
	/**
	 * Holds the last ten tick timestamps, newest at the end; unfilled slots stay 0.
	 */
	private static long[] frameTimes = new long[10];
	/**
	 * Registered menus in tick order: later entries are updated, and so drawn, after earlier ones.
	 */
	private static Vector menus = new Vector();
	
	/**
	 * Order matters: widgets are drawn first to last but hit-tested last to first, so a later
	 * widget sits on top.
	 */
	public Vector widgets = new Vector();
	
	// Menu background colour
	public int bgColor;
	
	/**
	 * Widget that took the current press; drag and release go to it, and it is cleared by a new
	 * press, a release or load.
	 */
	public Widget focused;
	public String menuId;
	public String stretchImage;
	/**
	 * Only active menus draw in update; deactivateAll clears this for all registered menus.
	 */
	public boolean active;
	public int screenWidth;
	public int screenHeight;
	
	// Duration of the fade in from black, in milliseconds (0 disables it)
	public int fade;
	
	// Time of the first update, start of the fade
	private long shownAt;
	
	// Texture to be used on a tile pattern as the background
	private String tileImage;
	/**
	 * Supplies the press and drag coordinates and holds the menu that is its current screen.
	 */
	public TouchInput host;
	
	/**
	 * Reads the text through GraphicsContext. Multi-line text has each line trimmed and blank lines
	 * dropped, joined with '\n', so " a \r\n\r\n b" becomes "a\nb". Single-line text is returned
	 * as read, untrimmed.
	 */
	public static String trimLines(String text) {
		text = GraphicsContext.instance.readText(text);
		
		if(text.indexOf('\n') != -1) {
			StringBuffer result = new StringBuffer();
			// Splitting on both '\r' and '\n' without returning delimiters makes "\r\n" a single
			// break, because empty tokens are skipped.
			StringTokenizer st = new StringTokenizer(text, "\r\n", false);
			
			while(st.hasMoreTokens()) {
				String token = st.nextToken().trim();
				
				if(token.length() != 0) {
					if(result.length() > 0) {
						result.append('\n');
					}
					result.append(token);
				}
			}
			text = result.toString();
		}
		return text;
	}
	
	public static void stepAllFor(TouchInput inp) {
		// Walks backwards and rechecks the size because onHostStep may remove menus from the
		// list.
		for(int i = menus.size() - 1; i >= 0; i-- ) {
			if(i < menus.size()) {
				Menu m = (Menu) menus.get(i);
				// Only menus bound to the given input are stepped.
				if(m.host == inp) {
					m.onHostStep();
				}
			}
		}
	}
	
	/**
	 * Averages the newest count intervals, walking back from the end; count 2 averages t9-t8 and
	 * t8-t7. count must be between 1 and 9, and 0 divides by zero.
	 */
	public static long averageFrameTime(int count) {
		long all = 0;
		for(int i = 0; i < count; i++) {
			long dif = frameTimes[frameTimes.length - 1 - i] - frameTimes[frameTimes.length - 2 - i];
			all += dif;
		}
		return all / count;
	}
	
	
	public Menu(TouchInput host) {
		this.host = host;
	}
	
	public static void tick() {
		Platform.instance.update();
		for(int i = 0; i < menus.size(); i++) {
			((Menu) menus.get(i)).update();
		}
		
		// Drops the oldest timestamp so the newest can go in the last slot.
		System.arraycopy(frameTimes, 1, frameTimes, 0, frameTimes.length - 1);
		
		frameTimes[frameTimes.length - 1] = System.currentTimeMillis();
		
		// The first slot is nonzero only after ten ticks, so frameTime stays unset until then. The
		// sum telescopes to (t9 - t0) / 9, so ticks 16 ms apart give 144 / 9 = 16.
		if(frameTimes[0] != 0) {
			long all = 0;
			for(int i = 0; i < frameTimes.length - 1; i++) {
				long dif = frameTimes[i + 1] - frameTimes[i];
				all += dif;
			}
			frameTime = all / (frameTimes.length - 1);
		}
	}
	
	public static void deactivateAll() {
		for(int i = menus.size() - 1; i >= 0; i-- ) {
			((Menu) menus.get(i)).active = false;
		}
	}
	
	public static void init() {
	}
	
	public final Button addButton(String id, String text, Runnable code) {
		// The widget is appended last, so it is hit first, and load can style it later by id.
		Button res = new Button(id, this);
		res.text = text;
		res.callback = code;
		
		widgets.add(res);
		
		return res;
	}
	
	public final Panel addLabel(String id, String text) {
		Panel result = new Panel(id, this);
		result.text = text;

		widgets.add(result);
		return result;
	}
	
	public void load() {
		Utils.log("id " + menuId);
		byte[] bs = GraphicsContext.instance.readResource("menu_" + menuId);
		// A missing or empty resource returns before anything is reset, so the previous background
		// and widget state stay as they were.
		if(bs == null || bs.length == 0) {
			return;
		}
		// fade and the screen size are not reset here and keep any earlier values unless the
		// resource sets them again.
		bgColor = 0;
		stretchImage = null;
		tileImage = null;
		
		String s = new String(bs);
		
		focused = null;
		for(Widget w : (Vector<Widget>) widgets) {
			w.reset();
		}
		
		// Any exception ends the remaining passes after the trace is printed, so widgets may be
		// left reset but not laid out.
		try {
			
			StringBuffer sb = new StringBuffer();

			Vector t = Utils.splitToVector(s, "\n\r");
			
			//trim all lines
			for(int i = 0; i < t.size(); i++) {
				t.set(i, ((String) t.get(i)).trim());
			}
			
            //load support for @ declarations - color, stretch_img, tile_img, screen, include, fade
			TreeSet includes = new TreeSet();
			// Each @ line is removed from t, and i-- keeps the loop on the line that moves up into
			// its place.
			for(int i = 0; i < t.size(); i++) {
				String st = (String) t.get(i);
				
				if(st.length() == 0 || st.charAt(0) != '@') {
					continue;
				}
				t.remove(i);
				i--;
				
				String[] toks;
                // A declaration must split into exactly two tokens, as in "@screen 480x320";
                // anything else is dropped silently.
                toks = Utils.split(st.substring(1), " \t#");
                
                if(toks.length != 2) {
                	continue;
                }
                if(toks[0].equals("color")) {
                	// Parsing as long lets eight-digit ARGB values above the int range through,
                	// and the cast keeps their bits.
                	bgColor = (int) Long.parseLong(toks[1], 16);
                }
                if(toks[0].equals("stretch_img")) {
                	stretchImage = toks[1];
                }
                if(toks[0].equals("tile_img")) {
                	tileImage = toks[1];
                }
 
                if(toks[0].equals("screen")) {
                	String[] dims = Utils.split(toks[1], "x");
                	screenWidth = Integer.parseInt(dims[0]);
                	screenHeight = Integer.parseInt(dims[1]);
                }
                if(toks[0].equals("include")) {
                	 String id = toks[1];
                	 // The includes set lets each id be included only once per load, which stops
                	 // include cycles.
                	 if(!includes.contains(id)) {
                		 try {
							includes.add(id);
							// A null resource makes this throw; the local catch prints it and
							// loading goes on.
							String xs = new String(GraphicsContext.instance.readResource(id));
							
							Vector t2 = Utils.splitToVector(xs, "\n\r");
							for(int j = 0; j < t2.size(); j++) {
								// Because of the earlier i--, index i + 1 is where the @include
								// line was, so the included lines are scanned next by this same
								// loop, nested includes too. They skip the trim pass, which has
								// already run.
								t.insertElementAt(t2.get(j), i + 1 + j);
							}
                		 }
                		 catch(Exception e) {
                			 e.printStackTrace();
                		 }
                	 }
                }
                if(toks[0].equals("fade")) {
                	fade = Integer.parseInt(toks[1]);
                }
			}
			//load support for $ definitions - expand them with # -> ' ' replacement
			TreeMap defines = new TreeMap();
			// "$font Sans#Bold" stores key "$font" (with the '$') and value "Sans Bold"; a
			// repeated key keeps the last value.
			for(int i = 0; i < t.size(); i++) {
				String st = (String)(t.get(i));
				
				if(st.length() == 0 || st.charAt(0) != '$') {
					continue;
				}
				
				int idx = Utils.indexOfAny(st, " \t");
				if(idx != -1) {
					String key = st.substring(0, idx);
					String value = st.substring(idx + 1, st.length()).trim().replace('#', ' ').trim();
                		defines.put(key, value);								
				}
			}
			

			// ".big width=100 height=40" splits into big, width, 100, height, 40, and the pairs
			// after the name merge into style "big" across lines.
			TreeMap styles = new TreeMap();
			for(int i = 0; i < t.size(); i++) {
				String st = (String)(t.get(i));
				if(st.length() == 0 || st.charAt(0) != '.') {
					continue;
				}
				
				st = st.substring(1);
				if(st.length() == 0) {
					continue;
				}
				
				String[] toks = Utils.split(st, " \t:=#");
				if(toks.length < 3) {
					continue;
				}
				
				
				TreeMap m = (TreeMap) styles.get(toks[0]);
				if(m == null) {
					m = new TreeMap();
					styles.put(toks[0], m);
				}
				
				for(int j = 1; j < toks.length; j += 2) {
					String key = toks[j];
					String value = toks[j + 1];
					
					// A '$' value is swapped for its define, and an unknown define gives null.
					if(value.charAt(0) == '$') {
						value = (String) defines.get(value);
					}

					m.put(key, value);
				}
				
			}

			// A line that starts with a letter names a widget, followed by key/value pairs. All
			// lines for the same name merge.
			TreeMap widgetLines = new TreeMap();
			for(int i = 0; i < t.size(); i++) {
				String st = (String)(t.get(i));
				
				if(st.length() == 0 || !Character.isLetter(st.charAt(0))) {
					continue;
				}
				
				String[] toks = Utils.split(st, " \t:=#");
				if(toks.length < 3) {
					continue;
				}
			
				TreeMap m = (TreeMap) widgetLines.get(toks[0]);
				if(m == null) {
					m = new TreeMap();
					widgetLines.put(toks[0], m);
				}
				
				int startIndex = 1;
				// With "class" as the first key, the style's attributes are copied first so the
				// line's own pairs override them; "ok class big width 120" gives width 120. An
				// unknown style is null here and ends the load.
				if("class".equals(toks[1])) {
					TreeMap baseMap = (TreeMap) styles.get(toks[2]);
					Iterator iter = baseMap.keySet().iterator();
					while(iter.hasNext()) {
						String k = (String)(iter.next());
						m.put(k, baseMap.get(k));
					}
					startIndex = 3;
				}
				
				for(int j = startIndex; j < toks.length; j += 2) {
					String key = toks[j];
					String value = toks[j + 1];
					
					if(value.charAt(0) == '$') {
						value = (String) defines.get(value);
					}

					m.put(key, value);	
				}
			}
			
			// Both maps are TreeMaps, so widgets get their attributes in name order and each
			// widget's keys in sorted order, not file order.
			Iterator iter = widgetLines.keySet().iterator();
			while(iter.hasNext()) {
				String name = (String)(iter.next());
				
				Widget w = findWidget(name);
				// Lines naming no existing widget are ignored.
				if(w == null) {
					continue;
				}
				
				TreeMap m = (TreeMap) widgetLines.get(name);
				
				Iterator iter2 = m.keySet().iterator();
				while(iter2.hasNext()) {
					String key = (String)(iter2.next());
					String val = (String)(m.get(key));
					
					w.setAttribute(key, val);
				}
			}
			for(Widget w : (Vector<Widget>) widgets) {
				w.layout();
			}
		}
		catch(Exception e) {
		
			e.printStackTrace();
		}
	}
	
	public final void switchTo(Menu m) {
		// Detaching first takes this menu out of the registry and off the host before the next one
		// is shown.
		detach();
		m.show();
	}
	
	public final Widget findWidget(String id) {
		Widget result = null;
		// Returns the first widget in list order whose name matches, or null; id must not be null.
		for(Iterator iter = widgets.iterator(); iter.hasNext();) {
			Widget w = (Widget)(iter.next());
			
			if(id.equals(w.name)) {
				result = w;
				break;
			}
		}
		return result;
	}

	public void update() {
		if(active) {
			// The fade clock starts on the first active update, not on show; this class never
			// clears shownAt, so it fades in once per instance.
			if(shownAt == 0) {
				shownAt = System.currentTimeMillis();
			}
			drawBackground();

			for(Widget w : (Vector<Widget>)widgets) {
				if(w.visible) {
					// Only widgets whose laidOut flag was cleared are laid out again; the flag is
					// set again afterwards.
					if(!w.laidOut) {
						w.layout();
					}
					w.laidOut = true;
					
					w.draw();
				}
			}
			
			if(fade != 0) {
				long elapsed = System.currentTimeMillis() - shownAt;
				if(elapsed <= fade) {
					// black overlay whose alpha goes from 255 down to 0 over the fade time
					int color = (255 - (int) (elapsed * 255L / fade)) << 24;
					GraphicsContext.instance.fillRect(0, 0, GraphicsContext.baseWidth, GraphicsContext.baseHeight, color);
				}
			}
		}
	}
	
	public void onHostStep() {
	}
	
	/**
	 * Layers are drawn in order: color fill, then tiles, then the stretched image on top. A
	 * bgColor of 0 means no fill.
	 */
	public void drawBackground() {
		if(bgColor != 0) {
			GraphicsContext.instance.fillRect(0, 0, GraphicsContext.baseWidth, GraphicsContext.baseHeight, bgColor);
		}
		if(tileImage != null) {
			Point size = GraphicsContext.instance.getImageSize(tileImage);
			// Tiles step by the image size from the origin, and the last row and column may run
			// past the screen edge.
			for(int i = 0; i < GraphicsContext.baseWidth; i += size.x) {
				for(int j = 0; j < GraphicsContext.baseHeight; j += size.y) {
					
					GraphicsContext.instance.drawImage(tileImage, i, j);
				}
			}
		}
		if(stretchImage != null) {
			GraphicsContext.instance.drawImageAt(stretchImage, 0, 0, GraphicsContext.baseWidth, GraphicsContext.baseHeight, 255);
		}
	}

	public void detach() {
		// The host's screen is cleared, and onDetach called, only when this menu is the current
		// screen. Removal and onRemoved happen either way.
		if(host != null && host.screen == this) {
			host.screen = null;
			onDetach();
		}
		menus.remove(this);
		onRemoved();
	}

	public void onBack() {
	}

	public void resetWidgets() {
		focused = null;
		for(Widget w : (Vector<Widget>) widgets) {
			w.onActivate();
		}
	}

	public void onAppPause() {
	}

	public void onDetach() {
	}

	public boolean handlePress() {
		focused = null;
		
		int x = host.startX;
		int y = host.startY;
		
		// The box test includes the right and bottom edges, and the last widget wins. An invisible
		// or passive widget lets the press through, while a non-clickable one takes it without
		// focus.
		for(int i = widgets.size() - 1; i >= 0; i--) {
			Widget w = (Widget) widgets.get(i);
			
			if(!w.visible || w.passive) {
				continue;
			}
			
			if(w.box.x <= x && w.box.y <= y &&
			   (w.box.x + w.box.width) >= x && (w.box.y + w.box.height) >= y) {
			

				if(!w.clickable) {
					return true;
				}
				focused = w;
				w.onPress();
				return true;
			}
			
		}
		return false;
	}
	
	public boolean handleDrag() {
		if(focused != null) {
			// A focused widget removed from the list since the press drops focus, and the event
			// counts as unhandled.
			if(!widgets.contains(focused)) {
				focused = null;
				return false;
			}
			focused.onDrag();
			return true;
		}
		return false;
	}
	
	public boolean handleRelease() {
		if(focused != null) {
			if(!widgets.contains(focused)) {
				focused = null;
				return false;
			}
			focused.onRelease();
			focused = null;
			return true;
		}
		return false;
	}
	
	public boolean onHover() {
		return false;
	}

	public void step() {
		for(int i = 0; i < widgets.size(); i++) {
			Widget w = (Widget) widgets.get(i);

			w.step();
		}
	}
	
	public void onRemoved() {
		
	}

	public int getFrameTime() {
		return 100;
	}

	public final void show() {
		// Registers before the host switches screens; with no host the menu is only registered.
		register();
		if(host != null) {
			host.setScreen(this);
		}
	}
	
	public final void register() {
		if(!menus.contains(this)) {
			menus.add(this);
		}
	}

	public final void bringToFront() {
		int index = menus.indexOf(this);
		// Unregistered menus and the menu already at the end are left alone; otherwise moving it
		// last makes it update and draw last.
		if(index == -1) {
			return;
		}
		if(index == menus.size() - 1) {
			return;
		}
		menus.remove(this);
		menus.add(this);
	}
}

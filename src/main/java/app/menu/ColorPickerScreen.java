/*
 * Edits one entry of a ColorOptionsScreen's colors array with three sliders that work either as
 * red/green/blue (0–255) or as hue/saturation/brightness (0–1000). The constructor copies the
 * entry into color, builds the widgets and sets the sliders from it. Each slider event rebuilds
 * color from all three sliders and repaints the preview, while origColor shows the
 * BoardView.PALETTE entry at the same index. toggleHsb swaps ranges and labels and re-derives
 * slider positions from color. confirm writes color back; onBack returns without writing.
 */
package app.menu;

import app.game.BoardView;
import app.ui.Button;
import app.ui.Menu;
import app.ui.Panel;
import app.ui.Slider;
import app.ui.TouchInput;
import app.util.EventCallback;
import app.util.GraphicsContext;
import com.google.ads.Utils;

public final class ColorPickerScreen extends Menu
		implements EventCallback
{
	private Slider sliders[];
	private Button switchButton;
	private Panel preview;
	private Panel origColor;
	private ColorOptionsScreen colorsScreen;
	private int colorIndex;
	private int color;
	private boolean hsbMode;

	public ColorPickerScreen(ColorOptionsScreen screen, int index)
	{
		super(TouchInput.primary);
		sliders = new Slider[3];
		menuId = "one_color";
		colorsScreen = screen;
		colorIndex = index;
		// color is an int copy of the entry, so the options screen only changes when confirm
		// stores it back.
		color = colorsScreen.colors[colorIndex];
		int initialColor = color;
		preview = addLabel("preview", "");
		origColor = addLabel("orig_color", "");
		sliders[0] = addSlider("r", GraphicsContext.instance.readText("prefs_red"));
		sliders[1] = addSlider("g", GraphicsContext.instance.readText("prefs_green"));
		sliders[2] = addSlider("b", GraphicsContext.instance.readText("prefs_blue"));
		updateSliders();
		switchButton = addButton("switch", GraphicsContext.instance.readText("prefs_btn_to_hsb"),
			new ColorSwitchAction(this));
		addButton("ok", "OK",
			new ColorOkAction(this));
		addButton("cancel", GraphicsContext.instance.readText("cancel"),
			new ColorCancelAction(this));
		load();
		show();
	}

	private Slider addSlider(String name, String label)
	{
		Slider slider = new Slider(name, this);
		slider.listener = this;
		slider.text = label;
		slider.font = GraphicsContext.scale320Nonzero(20) | 256;
		slider.maxValue = 255;
		widgets.add(slider);
		return slider;
	}

	private void updateSliders()
	{
		// HSB components from Utils.rgbToHsb are scaled by 1000 and truncated to fit the 0–1000
		// range; e.g. a saturation of 0.5 becomes 500.
		if (hsbMode) {
			float hsv[] =
			Utils.rgbToHsb(color);
			sliders[0].value = (int)(hsv[0] * 1000F);
			sliders[1].value = (int)(hsv[1] * 1000F);
			sliders[2].value = (int)(hsv[2] * 1000F);
		}
		else {
			// Unpacks 0xRRGGBB; for 0x336699 the sliders get 51, 102 and 153, and the masks drop
			// any alpha byte.
			sliders[0].value = color >>> 16 & 0xff;
			sliders[1].value = color >>> 8 & 0xff;
			sliders[2].value = color & 0xff;
		}
	}

	public final void load()
	{
		// Sliders are measured before the base load runs.
		sliders[0].measure();
		sliders[1].measure();
		sliders[2].measure();
		super.load();
		preview.backColor = color;
		origColor.backColor = BoardView.PALETTE[colorIndex];
	}

	public final void onEvent(String action, Object args[])
	{
		// Both slider event names rebuild the whole color from all three slider values, not just
		// the one that moved; other actions are ignored.
		if (action.equals("seek_set") || action.equals("seek_pos")) {
			int index = ((Integer)args[1]).intValue();
			if (hsbMode) {
				// Slider values are divided by 1000 back to 0–1 components; e.g. 500 gives 0.5.
				color = Utils.hsbToRgb((float)(sliders[0].value * 0.001), (float)(sliders[1].value * 0.001),
					(float)(sliders[2].value * 0.001));
			}
			else {
				// Packs 0xRRGGBB with a zero top byte; e.g. 51, 102 and 153 give 0x336699.
				color = sliders[0].value << 16 | sliders[1].value << 8 | sliders[2].value;
			}
			preview.backColor = color;
		}
	}

	public final void onBack()
	{
		detach();
		colorsScreen.show();
	}

	/**
	 * Only ranges, labels and the button text change; color is left as is, and updateSliders then
	 * places the sliders for the new mode.
	 */
	public final void toggleHsb()
	{
		if (!hsbMode) {
			hsbMode = true;
			switchButton.text = GraphicsContext.instance.readText("prefs_btn_to_rgb");
			sliders[0].maxValue = 1000;
			sliders[1].maxValue = 1000;
			sliders[2].maxValue = 1000;
			sliders[0].text = GraphicsContext.instance.readText("prefs_hue");
			sliders[1].text = GraphicsContext.instance.readText("prefs_saturation");
			sliders[2].text = GraphicsContext.instance.readText("prefs_brightness");
		}
		else {
			hsbMode = false;
			switchButton.text = GraphicsContext.instance.readText("prefs_btn_to_hsb");
			sliders[0].maxValue = 255;
			sliders[1].maxValue = 255;
			sliders[2].maxValue = 255;
			sliders[0].text = GraphicsContext.instance.readText("prefs_red");
			sliders[1].text = GraphicsContext.instance.readText("prefs_green");
			sliders[2].text = GraphicsContext.instance.readText("prefs_blue");
		}
		updateSliders();
	}

	public final void confirm()
	{
		colorsScreen.colors[colorIndex] = color;
		// Index 8 is mirrored into index 9, so those two entries are equal after a confirm at
		// index 8.
		if (colorIndex == 8) {
			colorsScreen.colors[9] = color;
		}
		detach();
		colorsScreen.show();
	}
}

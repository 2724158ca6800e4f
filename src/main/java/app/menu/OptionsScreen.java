/*
 * Preferences form opened over another menu; its seek bars and checkboxes are bound to
 * PrefsStore.instance under their row names. Which rows appear depends on the opener's type: music
 * volume only over a GameScreen, the menu music theme only over a LevelSelectScreen. The colors
 * row opens a ColorOptionsScreen, and back detaches the form and reshows the opener.
 */
package app.menu;

import app.game.GameScreen;
import app.ui.Form;
import app.ui.Menu;
import app.ui.Slider;
import app.util.GraphicsContext;
import app.util.PrefsStore;

public final class OptionsScreen extends Form
{
	private Menu parent;

	public OptionsScreen(Menu opener)
	{
		super(opener.host);
		parent = opener;
		fade = 100;
		addSeekBar("game_speed", GraphicsContext.instance.readText("prefs_game_speed"), null, PrefsStore.instance);
		if (parent instanceof GameScreen) {
			addSeekBar("music_volume", GraphicsContext.instance.readText("prefs_music_volume"), null, PrefsStore.instance);
		}
		if (parent instanceof LevelSelectScreen) {
			// The stored theme index (default 2) picks the shown option, so a stored value outside
			// 0–2 makes options[selTheme] throw.
			int selTheme = PrefsStore.instance.getInt("sound_in_menu", 2);
			Slider sldr = addSeekBar("sound_in_menu",
				GraphicsContext.instance.readText("prefs_menu_music_theme"),
				null,
				PrefsStore.instance);
			// Three choices, so slider positions run from 0 to 2.
			sldr.maxValue = 2;
			sldr.value = 0;
			sldr.options = (new String[] {
				"None", "Theme#1", "Theme#2"
			});
			sldr.currentOption = sldr.options[selTheme];
		}
		addCheckbox("sound", GraphicsContext.instance.readText("prefs_sound"),
			null, PrefsStore.instance,
			null).checkable = true;
		addCheckbox("colors", GraphicsContext.instance.readText("prefs_colors"),
			null,
			PrefsStore.instance, new OpenColorsAction(this));
		load();
		show();
	}

	public final void onBack()
	{
		detach();
		parent.show();
	}
}

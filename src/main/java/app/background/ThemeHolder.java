/*
 * Builds the layer's PlacementBase from the layoutConfig string "theme", which defaults to
 * "default": that value gives MineGrassSketch, "custom" gives ConfiguredSketch, and any other name
 * throws RuntimeException. theme stays null until loadTheme runs.
 */
package app.background;

import app.game.Game;

public final class ThemeHolder {

	private Game context;
	private TerrainLayer owner;
	public PlacementBase theme;

	public ThemeHolder(TerrainLayer bgLayer) {
		this.owner = bgLayer;
		context = bgLayer.host;
	}

	public final void loadTheme() {
		String theme = context.layoutConfig.getStringOr("theme", "default");
		PlacementBase newTheme;
		if ("default".equals(theme)) { newTheme = new MineGrassSketch(owner); }
		else if ("custom".equals(theme)) { newTheme = new ConfiguredSketch(owner); }
		else throw new RuntimeException("Theme [" + theme + "] not found!");
		this.theme = newTheme;
	}
}

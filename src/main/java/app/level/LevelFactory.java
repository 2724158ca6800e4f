/*
 * Registers mode "1" behaviour: labels and subtitle image names repeat every ten levels through
 * level % 10, play creates a LevelScreen and the info menu is a LevelRenderer.
 */
package app.level;

import app.game.GameMode;
import app.game.ModeRegistry;
import app.ui.Menu;
import app.ui.TouchInput;
import app.util.GraphicsContext;

final class LevelFactory extends ModeRegistry
{
	@Override
	public final String getLabel(int level)
	{
		// For example, level 23 reads the text key game_1_level_3.
		return GraphicsContext.instance.readText("game_1_level_" + level % 10);
	}
	
	@Override
	public final GameMode createMode(TouchInput app, int level)
	{
		return new LevelScreen(app);
	}
	
	@Override
	public final Menu buildInfo(TouchInput app)
	{
		return new LevelRenderer(app);
	}
	
	/**
	 * @return planet image name
	 */
	@Override
	public final String getSubtitle(int level)
	{
		return "planet_" + level % 10;
	}
}

/*
 * Registered under mode "3" by PriroRio.register. It creates a PriroRio for any level and a
 * LevelButtonRenderer as the info menu, and labels levels the same way the buttons do: level 13
 * shows slot 1's text plus "*". There is no subtitle.
 */
package game.train;

import app.game.GameMode;
import app.game.ModeRegistry;
import app.ui.Menu;
import app.ui.TouchInput;
import app.util.GraphicsContext;

final class PriroRioFactory extends ModeRegistry {

  @Override
  public final String getLabel(int level) {
    String base = GraphicsContext.instance.readText("game_3_level_" + (level%12));
    if (level >= 12) base += "*"; 
    return base;
  }

  @Override
  public final GameMode createMode(TouchInput input, int level) {
    return new PriroRio(input);
  }

  @Override
  public final Menu buildInfo(TouchInput input) {
    return new LevelButtonRenderer(input);
  }

  @Override
  public final String getSubtitle(int level) {
    return null;
  }
}

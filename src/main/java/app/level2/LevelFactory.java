/*
 * Maps a mode "2" level number to its label, subtitle and mode object, folding level numbers
 * modulo 15 for text keys.
 */
package app.level2;

import app.game.GameMode;
import app.game.ModeRegistry;
import app.ui.Menu;
import app.ui.TouchInput;
import app.util.GraphicsContext;

final class LevelFactory extends ModeRegistry {
    @Override
    public final String getLabel(int level) {
        return GraphicsContext.instance.readText("game_2_level_" + (level % 15));
    }

    @Override
    public final GameMode createMode(TouchInput host, int level) {
        BaseLevel instance;
        // Levels 2, 5, 8 and so on are crazy levels. Every other level is a PriroRio.
        switch (level % 3) {
            case 2 -> instance = new CrazyLevel(host);
            default -> instance = new PriroRio(host);
        }

        return instance;
    }

    @Override
    public final Menu buildInfo(TouchInput host) {
        // The info menu is the same IndiaLevel for every level.
        return new IndiaLevel(host);
    }

    @Override
    public final String getSubtitle(int level) {
        return "india_state_" + (level % 15);
    }
}

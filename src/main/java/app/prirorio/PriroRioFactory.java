package app.prirorio;

import app.game.GameMode;
import app.game.ModeRegistry;
import app.ui.Menu;
import app.ui.TouchInput;

/**
 * Factory registered under "9". It creates PriroRio and returns null for label and subtitle; as
 * mode 9 has no level list, its info menu is the main menu.
 */
final class PriroRioFactory extends ModeRegistry {

    @Override
    public final String getLabel(int difficulty) {
        return null;
    }

    @Override
    public final GameMode createMode(TouchInput input, int unused) {
        return new PriroRio(input);
    }

    @Override
    public final Menu buildInfo(TouchInput input) {
        return new app.menu.MainMenu(input);
    }

    @Override
    public final String getSubtitle(int unused) {
        return null;
    }
}

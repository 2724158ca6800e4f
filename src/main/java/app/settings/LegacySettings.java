/*
 * A ConfigFile subclass whose constructor takes a game but ignores it.
 */
package app.settings;

import app.game.Game;
import app.util.ConfigFile;

public final class LegacySettings extends ConfigFile {
	
	public LegacySettings(Game game) {
	}

}

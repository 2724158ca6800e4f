package app.settings;

import app.game.GameSession;
import app.util.ConfigFile;

public final class LegacySettings extends ConfigFile {
	
	/**
	 * Same as DefaultSettings: the session argument is neither kept nor used.
	 */
	public LegacySettings(GameSession h) {
	}

}

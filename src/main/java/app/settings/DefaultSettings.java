package app.settings;

import app.game.GameSession;
import app.util.ConfigFile;

public final class DefaultSettings extends ConfigFile {

	/**
	 * The session argument is not kept; this class adds nothing to ConfigFile.
	 */
	public DefaultSettings(GameSession h) {
	}

}

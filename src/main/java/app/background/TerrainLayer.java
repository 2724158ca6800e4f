/*
 * Base for terrain layers: each constructor publishes itself as the static instance, stores the
 * game as both session and host, and joins the session's modules. The Persistable hooks do
 * nothing, and writeState and readState are final, so layers save and restore no state.
 */
package app.background;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import app.game.GameMode;
import app.game.Game;
import app.game.Persistable;

// Base terrain layer; registers itself as a module of the session.
public abstract class TerrainLayer implements Persistable {

	public static TerrainLayer instance;

	public Game session;

	public Game host;

	public GameMode assets;
	
	public TerrainLayer(Game game) {
		instance = this;
		session = game;
		host = session;
		assets = session.host;

		session.modules.add(this);
	}

	@Override
	public void update() {
	}
	
	@Override
	public void reset() {
	}
	
	@Override
	public final void writeState(DataOutputStream dos) {
	}
	
	@Override
	public final void readState(DataInputStream dis) {
	}

	@Override
	public void setProperty(String key,Object value) {
	}

	public static void launch(Game session,boolean fromSave) {
		new BackgroundLayer(session,fromSave);
	}

}

package app.background;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import app.game.GameMode;
import app.game.Game;
import app.game.Persistable;

// Base terrain layer; registers itself as a module of the session.
public abstract class TerrainLayer implements Persistable {

	public static TerrainLayer instance;

	public Game gm;

	public Game host;

	public GameMode assets;
	
	public TerrainLayer(Game h) {
		// The static instance is the last layer constructed.
		instance = this;
		gm = h;
		host = gm;
		assets = gm.host;

		// The layer is registered from the base constructor, before subclass fields are
		// initialized.
		gm.modules.add(this);
	}

	@Override
	public void update() {
	}
	
	@Override
	public void reset() {
	}
	
	/**
	 * Final and empty, so subclasses cannot persist state.
	 */
	@Override
	public final void writeState(DataOutputStream dos) {
	}
	
	@Override
	public final void readState(DataInputStream dis) {
	}

	@Override
	public void setProperty(String k,Object obj) {
	}

	public static void launch(Game session,boolean compact) {
		new BackgroundLayer(session,compact);
	}

}

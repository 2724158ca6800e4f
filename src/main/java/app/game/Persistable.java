package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Object whose state can be written to and read from a data stream.
 */
public interface Persistable {
	void reset();

	String getName();

	void setMode(int m);

	/**
	 * Should read fields in the same order and format writeState writes them.
	 */
	void readState(DataInputStream in) throws IOException;

	void writeState(DataOutputStream out) throws IOException;

	void setProperty(String key, Object value);

	void update();
}

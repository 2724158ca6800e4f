/*
 * Sends stats, clears statThread and keeps ids of 10 or more.
 */
package app.game;

final class SessionSaveTask implements Runnable {
	@Override
	public final void run() {
		int id = Analytics.sendStats();
		Analytics.statThread = null;
		if (id >= 10) {
			Analytics.statSlot = id;
		}
	}
}

/*
 * Runs queued Runnables in order on one minimum-priority thread, stopping before the next task
 * once interrupted. Tasks must be added before thread.start(), as the Vector is iterated directly.
 * The finally block calls Analytics.removeThreadGraphics for this thread, even if a task throws.
 */
package app.background;

import java.util.Vector;

import com.google.ads.Utils;

import app.game.Analytics;

public final class TaskThread implements Runnable {

	private Vector tasks = new Vector();
	public Thread thread;

	public TaskThread(BackgroundLayer host) {
		this.thread = new Thread(this);
		this.thread.setPriority(Thread.MIN_PRIORITY);
	}

	public final void addTask(Runnable task) {
		tasks.add(task);
	}

	@Override
	public final void run() {
		try {
			for (Runnable task : (Vector<Runnable>) this.tasks) {
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				task.run();
			}
		}
		finally {
			try {
				Analytics.removeThreadGraphics();
			}
			catch (Exception ex) {
			}
			Utils.log("THREAD EXITING..");
		}
	}
}

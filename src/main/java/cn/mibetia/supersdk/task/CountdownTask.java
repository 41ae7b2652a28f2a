/*
 * A Runnable for a worker thread that posts a countdown to a Handler; the handler can be replaced
 * while the count runs.
 */
package cn.mibetia.supersdk.task;

import android.os.Handler;

/**
 * Counts down once a second. Each tick sends the handler a message with the given what and the
 * seconds left in arg1: first the full count, last 0. An interrupt ends the count early.
 */
public class CountdownTask implements Runnable {

	/**
	 * Volatile, so a handler set through setHandler on another thread is used from the next tick
	 * on.
	 */
	private volatile Handler handler;
	private final int seconds;
	private final int what;

	public CountdownTask(Handler handler, int seconds, int what) {
		this.handler = handler;
		this.seconds = seconds;
		this.what = what;
	}

	/**
	 * Ticks after this call go to the new handler.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		// With seconds 3 it sends 3, 2, 1 and 0 with one-second sleeps between them, which is
		// seconds + 1 messages over about 3 s. No sleep follows 0, and a negative count sends
		// nothing.
		for (int left = seconds; left >= 0; left--) {
			handler.obtainMessage(what, left, 0).sendToTarget();
			if (left > 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}

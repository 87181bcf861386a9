/*
 * Counts down whole seconds on a java.util.Timer background thread, starting after a one-second
 * delay. It calls the listener once the count reaches zero.
 */
package com.ixveza.freeringtones.data;

import java.util.Timer;

public class CountdownTimer {

	CountdownListener listener = null;
	Timer timer = null;
	int remaining = 0;
	private boolean running;

	public CountdownTimer(int remaining, CountdownListener listener) {
		this.remaining = remaining;
		this.listener = listener;
	}

	/**
	 * Does nothing if already running or if the count is not positive, so repeated calls schedule
	 * only one task.
	 */
	public synchronized void start() {
		if (!running && remaining > 0) {
			running = true;
			timer = new Timer();
			timer.schedule(new CountdownTask(this), 1000, 1000);
		}
	}

	public synchronized void stop() {
		if (running) {
			running = false;
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
	}

}

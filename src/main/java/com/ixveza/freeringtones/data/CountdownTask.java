/*
 * Per-second tick of a CountdownTimer that decrements its remaining count and, at zero, cancels
 * the timer and notifies the listener on the Timer thread.
 */
package com.ixveza.freeringtones.data;

import java.util.Timer;
import java.util.TimerTask;

class CountdownTask extends TimerTask {

	final CountdownTimer countdown;

	CountdownTask(CountdownTimer countdown) {
		this.countdown = countdown;
	}

	@Override
	public void run() {
		countdown.remaining--;

		if (countdown.remaining == 0) {
			Timer timer = countdown.timer;
			if (timer != null) {
				timer.cancel();
			}
			if (countdown.listener != null) {
				countdown.listener.onFinished();
			}
		}
	}

}

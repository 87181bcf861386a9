package com.ixveza.freeringtones.data;

import java.util.TimerTask;

class CountdownTask extends TimerTask {

	final CountdownTimer countdown;

	CountdownTask(CountdownTimer countdown) {
		this.countdown = countdown;
	}

	@Override
	public void run() {
		// This runs on the Timer thread, so onFinished is called there and not on the UI thread.
		countdown.remaining--;

		if (countdown.remaining == 0) {
			if (countdown.timer != null) {
				countdown.timer.cancel();
			}
			if (countdown.listener != null) {
				countdown.listener.onFinished();
			}
		}
	}

}

/*
 * Checks that the timer, built with a length of 2 and a finish callback, pauses on stop and
 * resumes on start. After 1.5 s running, 1 s stopped and 2.5 s more, the callback must have run
 * exactly once.
 */
package com.ixveza.freeringtones.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

public class CountdownTimerTest {

	@Test
	public void stopPausesAndStartResumesUntilOneFinish() throws Exception {
		AtomicInteger finished = new AtomicInteger();
		CountdownTimer timer = new CountdownTimer(2, finished::incrementAndGet);
		timer.start();
		Thread.sleep(1500);
		timer.stop();
		Thread.sleep(1000);
		// Without the pause, 2.5 s would have passed here, enough for a length of 2 to run out.
		assertEquals(0, finished.get());
		timer.start();
		Thread.sleep(2500);
		assertEquals(1, finished.get());
	}
}

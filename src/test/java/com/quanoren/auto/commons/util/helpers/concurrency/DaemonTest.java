/*
 * Drives a Daemon that keeps running a 30 ms task. It checks that pause returns only after the
 * current run finishes, that no run happens while paused, and that resume restarts the task. It
 * also checks that stop leaves no task running and no further runs.
 */
package com.quanoren.auto.commons.util.helpers.concurrency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class DaemonTest {

	/**
	 * The timeout turns a pause or stop that never returns into a failure instead of a hang.
	 */
	@Test(timeout = 20000)
	public void eachPauseWaitsForTheRunningTaskAndStopEndsIt() throws Exception {
		final AtomicInteger runs = new AtomicInteger();
		final AtomicBoolean running = new AtomicBoolean();
		Daemon daemon = new Daemon(new Runnable() {
			@Override
			public void run() {
				running.set(true);
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
				}
				runs.incrementAndGet();
				running.set(false);
			}
		});
		daemon.start();

		for (int i = 0; i < 3; i++) {
			Thread.sleep(100);
			daemon.pause();
			// running stays true for the whole task body, so false here means pause waited for any
			// run in progress.
			assertFalse("pause " + i + " returned while the task ran", running.get());
			int paused = runs.get();
			Thread.sleep(100);
			assertEquals(paused, runs.get());
			daemon.resume();
		}
		Thread.sleep(100);
		daemon.stop();
		assertFalse(running.get());
		int stopped = runs.get();
		Thread.sleep(100);
		assertEquals(stopped, runs.get());
		// About 400 ms of running time with 30 ms runs must give more than three completed runs.
		assertTrue(stopped > 3);
	}
}

/*
 * Coordinates a worker loop and its callers through volatile flags. pause and stop set the flags
 * and then block, rechecking each second, until the worker calls donePausing or doneStopping. They
 * then clear that signal, so the next request waits for a fresh one. resume clears paused only
 * while no pause or stop is in progress.
 */
package com.quanoren.auto.commons.util.helpers.concurrency;

public class PauseResume {

	private volatile boolean stopped = false;
	private volatile boolean paused = false;
	private volatile boolean waiting = false;

	private volatile boolean donePausing = false;
	private volatile boolean doneStopping = false;

	public void resume() {
		if (!waiting) {
			paused = false;
		}
	}

	public synchronized void stop() {
		waiting = true;

		stopped = true;
		// paused is set as well, so that a worker inside its run loop leaves that loop and reaches
		// the stop check.
		paused = true;

		while (!doneStopping) {
			try {
				// wait releases this monitor, which lets the worker's synchronized done call get
				// in and set the flag.
				wait(1000);
			} catch (InterruptedException e) {
			}
		}

		waiting = false;
		doneStopping = false;
	}

	public synchronized void pause() {
		waiting = true;

		paused = true;

		while (!donePausing) {
			try {
				wait(1000);
			} catch (InterruptedException e) {
			}
		}

		waiting = false;
		donePausing = false;
	}

	public boolean stopped() {
		return stopped;
	}

	public boolean paused() {
		return paused;
	}

	public synchronized void donePausing() {
		donePausing = true;
		notifyAll();
	}

	public synchronized void doneStopping() {
		doneStopping = true;
		notifyAll();
	}

	@Override
	public String toString() {
		return "paused: " + paused + " waiting: " + waiting + " donePausing: " + donePausing + " doneStopping: " + doneStopping;
	}
}

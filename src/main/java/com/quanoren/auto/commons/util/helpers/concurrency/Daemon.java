/*
 * Runs a task over and over on its own thread and passes pause, resume and stop through a shared
 * PauseResume. While not paused, the task repeats with no delay. A pause makes the loop signal
 * donePausing, and a stop makes it signal doneStopping. start must come first, since pause and
 * stop block until those signals arrive.
 */
package com.quanoren.auto.commons.util.helpers.concurrency;

public class Daemon implements Runnable {

	private final PauseResume pauseResume = new PauseResume();
	private final Thread thread = new Thread(this);
	private final Runnable task;

	public Daemon(Runnable task) {
		this.task = task;
	}

	public void start() {
		thread.start();
	}

	@Override
	public void run() {
		while (!pauseResume.stopped()) {
			while (!pauseResume.paused())
				task.run();

			pauseResume.donePausing();

			// Waits out the pause, so donePausing is called once for each pause.
			while (pauseResume.paused() && !pauseResume.stopped()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}
		}

		pauseResume.doneStopping();
	}

	public void resume() {
		pauseResume.resume();
	}

	public void pause() {
		pauseResume.pause();
	}

	public void stop() {
		pauseResume.stop();
	}

}

/*
 * Runs retry() in a loop until it returns or the subclass's shouldStop says to give up, sleeping
 * waitTimeSeconds after each failure that is not the last. Other exceptions are wrapped in
 * RetryableException, and the last one is rethrown. start runs once per call to run, and startRun
 * and finishRun bracket each attempt.
 */
package com.quanoren.auto.commons.util.helpers.retry;

import com.quanoren.auto.commons.util.logging.HDSLog;

public abstract class Retryable<T> {

	private int waitTimeSeconds;
	private boolean logFullStack;

	public Retryable(int waitTimeSeconds) {
		this.waitTimeSeconds = waitTimeSeconds;
	}

	public T run() throws RetryableException {
		start();

		while (true) {
			startRun();
			try {
				return retry();
			} catch (RetryableException e) {
				failed(e);
			} catch (Exception e) {
				failed(new RetryableException(e));
			} finally {
				// Runs after every attempt, including the one that returns or rethrows, and only
				// after the sleep done in failed.
				finishRun();
			}
		}

	}

	private void sleep() {
		try {
			Thread.sleep(waitTimeSeconds * 1000);
		} catch (InterruptedException e) {
			// An interrupt during the wait ends retrying with an unchecked exception rather than a
			// RetryableException.
			throw new RuntimeException("This should never happen.", e);
		}
	}

	private void failed(RetryableException e) throws RetryableException {
		if (logFullStack) HDSLog.getActiveLogger().exception(e);

		// Checked after the attempt, so attempts of 3 give three tries with two sleeps between
		// them.
		if (shouldStop()) {
			HDSLog.getActiveLogger().warning("Retry failed for last time. Stopping.");
			throw e;
		}

		HDSLog.getActiveLogger().finer("Retry attempt failed with error %s. Waiting %s seconds.", e.getMessage(), waitTimeSeconds);

		sleep();
	}

	/**
	 * Log the full exception stack trace?
	 */
	public Retryable<T> logFullStack() {
		this.logFullStack = true;
		return this;
	}

	protected void start() {

	}

	protected void startRun() {

	}

	protected void finishRun() {

	}

	protected abstract boolean shouldStop();

	protected abstract T retry() throws Exception;
}

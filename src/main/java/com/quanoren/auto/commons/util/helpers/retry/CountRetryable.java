/*
 * Gives up after a fixed number of tries: startRun counts each attempt, and shouldStop turns true
 * once the count reaches attempts, so attempts 0 and 1 both allow exactly one try.
 */
package com.quanoren.auto.commons.util.helpers.retry;

public abstract class CountRetryable<T> extends Retryable<T> {

	private int attempts;
	private int runSoFar = 0;

	public CountRetryable(int attempts, int waitTimeSeconds) {
		super(waitTimeSeconds);

		this.attempts = attempts;
	}

	@Override
	protected void startRun() {
		runSoFar++;
	}

	@Override
	protected boolean shouldStop() {
		return runSoFar >= attempts;
	}

}

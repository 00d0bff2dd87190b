/*
 * Gives up by elapsed time: start stamps the clock when run begins, and after a failure retrying
 * stops once timeoutSeconds have passed, e.g. 30 becomes 30000 ms.
 */
package com.quanoren.auto.commons.util.helpers.retry;

public abstract class TimeoutRetryable<T> extends Retryable<T> {

	private final long timeoutMillis;
	private long start;

	public TimeoutRetryable(long timeoutSeconds, int waitTimeSeconds) {
		super(waitTimeSeconds);

		this.timeoutMillis = timeoutSeconds * 1000;
	}

	@Override
	protected void start() {
		this.start = System.currentTimeMillis();
	}

	@Override
	protected boolean shouldStop() {
		return System.currentTimeMillis() - start >= timeoutMillis;
	}
}

/*
 * Turns a boolean check into a retried operation. throwIfFailed raises a RetryableException with
 * the error text when run returns false. retry and timeout repeat it through CountRetryable or
 * TimeoutRetryable, sleeping wait seconds between tries, until it passes or the limit throws.
 */
package com.quanoren.auto.commons.util.helpers.retry;

public abstract class Retry {

	private final String error;

	public Retry(String error) {
		this.error = error;
	}

	public Retry() {
		this("Retry failed");
	}

	private Void throwIfFailed() {
		if (!run()) throw new RetryableException(error);
		return null;
	}

	public abstract boolean run();

	public static void retry(final Retry retry, int count, int wait) {
		new CountRetryable<Void>(count, wait) {

			@Override
			protected Void retry() throws Exception {
				return retry.throwIfFailed();
			}
		}.run();
	}

	public static void timeout(final Retry retry, long duration, int wait) {
		new TimeoutRetryable<Void>(duration, wait) {

			@Override
			protected Void retry() throws Exception {
				return retry.throwIfFailed();
			}
		}.run();
	}
}

package com.quanoren.auto.commons.util.helpers.retry;

/**
 * Thrown by a retried action that failed, and by the retry loop once it gives up.
 */
public class RetryableException extends RuntimeException {

	/**
	 * Unchecked, so it passes through lambdas and interfaces without throws clauses.
	 */
	public RetryableException(String message) {
		super(message);
	}

	public RetryableException(Throwable cause) {
		super(cause);
	}
}

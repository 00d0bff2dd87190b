package com.quanoren.auto.commons.s3.exception;

/**
* This exception is thrown when a calculated hash does not match the expected value. 
*/

public class HashMissMatchException extends Exception {

	/**
	 * Checked exception, so callers that compare hashes must either catch it or declare it.
	 */
	public HashMissMatchException() {
		super();
	}

	public HashMissMatchException(String message) {
		super(message);
	}

	public HashMissMatchException(String message, Throwable cause) {
		super(message, cause);
	}

	public HashMissMatchException(Throwable cause) {
		super(cause);
	}

	/**
	 * Protected so only subclasses can turn off suppression or the stack trace; every public
	 * constructor keeps both enabled.
	 */
	protected HashMissMatchException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

}

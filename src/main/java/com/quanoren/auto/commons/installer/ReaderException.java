/*
 * Signals a failed progress read; Reader throws it when the stream ends with neither DONE nor
 * ERROR.
 */
package com.quanoren.auto.commons.installer;

public class ReaderException extends Exception {

	private static final long serialVersionUID = 1L;

	public ReaderException(Throwable t) {
		super(t);
	}

	public ReaderException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public ReaderException(String msg) {
		super(msg);
	}

}

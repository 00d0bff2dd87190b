/*
 * Checked exception for failures while talking to the directory; the three constructors take a
 * message, a cause, or both, as Exception does.
 */
package com.quanoren.auto.commons.activedirectory;

/**
 * An exception occurred while communicating with AD
 */
public class ActiveDirectoryException extends Exception {
	private static final long serialVersionUID = 5711354945366093392L;

	public ActiveDirectoryException(String msg) {
		super(msg);
	}
	
	public ActiveDirectoryException(Throwable cause) {
		super(cause);
	}
	
	public ActiveDirectoryException(String msg, Throwable cause) {
		super(msg, cause);
	}
}

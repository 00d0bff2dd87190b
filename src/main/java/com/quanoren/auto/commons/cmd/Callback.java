/*
 * A task with no arguments or result that may throw any exception.
 */
package com.quanoren.auto.commons.cmd;

public interface Callback {
	void call() throws Exception;
}

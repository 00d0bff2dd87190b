/*
 * Logger that discards everything: every logging method ignores its input and getOutputStream
 * returns a stream that drops all bytes. The class also holds the process-wide active logger in a
 * static field, which HDSLog's static accessors share. getActiveLogger installs a BaseLogger the
 * first time no logger is set, so callers such as ResponseObj can log without checking for null.
 */
package com.quanoren.auto.commons.util.logging;

import com.google.common.io.ByteStreams;

import java.io.OutputStream;
import java.util.logging.Level;

public class BaseLogger implements LoggingInterface {


	public BaseLogger(final String loggerName) {
	}

	@Override
	public void log(Level level, String msg) {
	}

	@Override
	public void test(String format, Object... args) {		
	}

	@Override
	public void severe(String format, Object... args) {
	}

	@Override
	public void warning(String format, Object... args) {
	}

	@Override
	public void info(String format, Object... args) {
	}

	@Override
	public void fine(String format, Object... args) {
	}

	@Override
	public void finer(String format, Object... args) {
	}

	@Override
	public void finest(String format, Object... args) {
	}

	@Override
	public void exception(Throwable e) {
	}

	@Override
	public void exception(Throwable e, Level level) {
	}

	/**
	 * Shared by every caller. Calling setActiveLogger(null) clears it, and the next
	 * getActiveLogger then installs a fresh discarding logger.
	 */
	static LoggingInterface activeLogger = null;

	public static void setActiveLogger(LoggingInterface logger) {
		activeLogger = logger;
	}

	public static LoggingInterface getActiveLogger() {
		if (activeLogger == null) {
			setActiveLogger(new BaseLogger("defaultLogger"));
		}
		return activeLogger;
	}

	@Override
	public OutputStream getOutputStream(Level level) {
		// Guava's null stream accepts writes and drops the bytes.
		return ByteStreams.nullOutputStream();
	}

	@Override
	public void test(String message) {
	}

	@Override
	public void severe(String message) {
	}

	@Override
	public void warning(String message) {
	}

	@Override
	public void info(String message) {
	}

	@Override
	public void fine(String message) {
	}

	@Override
	public void finer(String message) {
	}

	@Override
	public void finest(String message) {
	}

}

package com.quanoren.auto.commons.util.logging;

import java.util.logging.Level;

/**
 * A wrapper around a logging handler enabling usage of a logging framework with uncaught
 * exception handling within threads. This class can be provided to
 * Thread.setDefaultUncaughtExceptionHandler in order to log uncaught exceptions.
 *
 */

public class LogUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Level level;

    private Thread.UncaughtExceptionHandler forward;

    public LogUncaughtExceptionHandler(Level level) {
        this.level = level;
    }

    public void setForwardToHandler(Thread.UncaughtExceptionHandler handler) {
        this.forward = handler;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Logs before forwarding, so the exception is recorded even if the forwarded handler
        // throws.
        HDSLog.getActiveLogger().exception(e, level);

        // Forwarding is optional; with no handler set, the exception is only logged.
        if(forward != null) {
            forward.uncaughtException(t, e);
        }
    }
}

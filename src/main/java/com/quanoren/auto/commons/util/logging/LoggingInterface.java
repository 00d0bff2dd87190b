/*
 * Declares a logging contract with one method per java.util.logging level plus a test level, each
 * in a plain form and a format-argument form, along with exception logging and an OutputStream per
 * level.
 */
package com.quanoren.auto.commons.util.logging;

import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public interface LoggingInterface {
    /**
     * Interface fields are implicitly static and final, so activeLogger is a constant null that no
     * implementation can set.
     */
    public final Logger activeLogger = null;

    public void test(String message, Object... args);

    public void severe(String message, Object... args);

    public void warning(String message, Object... args);

    public void info(String message, Object... args);

    public void fine(String message, Object... args);

    public void finer(String message, Object... args);

    public void finest(String message, Object... args);

    public void exception(Throwable t);

    public void exception(Throwable t, Level l);

    public void log(Level l, String message);

    public OutputStream getOutputStream(Level l);

    public void test(String message);

    public void severe(String message);

    public void warning(String message);

    public void info(String message);

    public void fine(String message);

    public void finer(String message);

    public void finest(String message);
}

/*
 * Checked exception for log-verification failures, built from a message, a cause, or both.
 */
package com.quanoren.auto.commons.util.logging;

public class SystemLoggingException extends Exception {

    private static final long serialVersionUID = -3997113233584913314L;

    public SystemLoggingException(String message) {
        super(message);
    }

    public SystemLoggingException(Throwable t) {
        super(t);
    }

    public SystemLoggingException(String message, Throwable t) {
        super(message, t);
    }

}

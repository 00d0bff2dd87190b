package com.quanoren.auto.commons.exceptions;

/**
 * This is the base class to represent some kind of checked exception.
 *
 */
public class HDSCheckedException extends Exception {


    /**
     * Both constructors with no cause leave getCause() null, so callers must not assume a wrapped
     * exception is present.
     */
    public HDSCheckedException() {
        super();
    }

    public HDSCheckedException(String message) {
        super(message);
    }

    public HDSCheckedException(Throwable cause) {
        super(cause);
    }

    public HDSCheckedException(String message, Throwable cause) {
        super(message, cause);
    }

}

package com.quanoren.auto.commons.exceptions;

/**
 * Used to represent a need to cease retrying and bubble up this exception.
 *
 */
public class StopRetryingException extends HDSCheckedException {


    /**
     * Throwing this from a retried action signals the retry loop to give up at once and pass it
     * upward.
     */
    public StopRetryingException(Throwable cause) {
        super(cause);
    }

    public StopRetryingException(String message) {
        super(message);
    }

    public StopRetryingException(String message, Throwable cause) {
        super(message, cause);
    }

}

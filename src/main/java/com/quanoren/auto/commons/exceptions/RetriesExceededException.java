package com.quanoren.auto.commons.exceptions;

/**
 * This exception represents that a retry operation has been performed and the operation retry limit was met
 * without success.
 *
 */
public class RetriesExceededException extends HDSCheckedException {

    protected final int tries;
    protected final Object actionResult;

    /**
     * actionResult may be null; it holds whatever the last attempt returned, and tries is the
     * count the caller reports, not checked here.
     */
    public RetriesExceededException(String message, Throwable cause, Object actionResult, int tries) {
        super(message, cause);

        this.actionResult = actionResult;
        this.tries = tries;
    }

    public RetriesExceededException(String message, Object actionResult, int tries) {
        super(message);

        this.actionResult = actionResult;
        this.tries = tries;
    }

    public Object getActionResult() {
        return this.actionResult;
    }

    public int getTries() {
        return tries;
    }

    @Override
    public String toString() {
        // Appends the try count so logs show how many attempts were made, e.g. "... retries: 3".
        return super.toString() + " retries: " + getTries();
    }

}

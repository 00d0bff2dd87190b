package com.quanoren.auto.commons.s3.threaded;

/**
 * Custom expected Exception class for S3MultipartWrite methods that simulate failure.
 *
 * If your device is set to simulate failures then your variable thrown from the threaded methods may be of this type.
 */
public class S3MultipartWriteExpectedException extends S3MultipartWriterException {

    /**
     * The default constructor.
     */
    public S3MultipartWriteExpectedException() {
        // Extends S3MultipartWriterException, so a catch of the base type also catches this
        // simulated failure; callers wanting to tell them apart must catch this type first.
        super();
    }

    /**
     * Construct a new exception with the specified detail message.
     *
     * @param message The detail message.
     */
    public S3MultipartWriteExpectedException(String message) {
        // start() rethrows this type as is when it is the cause of a worker failure, rather than
        // wrapping it, so callers see the simulated failure directly.
        super(message);
    }

    /**
     * Construct a new exception with the specified detail message and cause.
     *
     * @param message The detail message.
     * @param cause The Throwable that caused this exception.
     */
    public S3MultipartWriteExpectedException(String message, Throwable cause) {
        // The cause is passed to the base class unchanged; this class adds no state of its own.
        super(message, cause);
    }

    /**
     * Construct a new exception with the specified cause.
     *
     * @param cause The Throwable that caused this exception.
     */
    public S3MultipartWriteExpectedException(Throwable cause) {
        super(cause);
    }

    /**
     * Construct a new exception with the specified detail message, cause, suppression enabled or disabled,
     * and writable stack trace enabled or disabled.
     *
     * @param message The detail message.
     * @param cause The Throwable that caused this exception.
     * @param enableSuppression Whether or not suppression is enabled or disabled.
     * @param writableStackTrace Whether or not the stack trace should be writable.
     */
    protected S3MultipartWriteExpectedException(String message, Throwable cause, boolean enableSuppression,
            boolean writableStackTrace) {
        // Protected, so only subclasses can turn off suppression or stack trace capture.
        super(message, cause, enableSuppression, writableStackTrace);
    }
}

package com.quanoren.auto.commons.s3.threaded;

/**
 * Base exception class for S3MultipartWriter methods.
 *
 * This class exists separate from a traditional Exception because in order to generically catch 2 classes
 * it has to catch their common parent which would be Exception anyway that much earlier. This class helps simplify
 * signatures and catches.
 */
public class S3MultipartWriterException extends Exception {

    /**
     * The default constructor.
     */
    public S3MultipartWriterException() {
        // Checked exception, so every method that throws it must declare it or handle it.
        super();
    }

    /**
     * Construct a new exception with the specified detail message.
     *
     * @param message The detail message.
     */
    public S3MultipartWriterException(String message) {
        super(message);
    }

    /**
     * Construct a new exception with the specified detail message and cause.
     *
     * @param message The detail message.
     * @param cause The Throwable that caused this exception.
     */
    public S3MultipartWriterException(String message, Throwable cause) {
        // start() builds this type with the worker's message and cause, keeping the original
        // failure reachable through getCause().
        super(message, cause);
    }

    /**
     * Construct a new exception with the specified cause.
     *
     * @param cause The Throwable that caused this exception.
     */
    public S3MultipartWriterException(Throwable cause) {
        // With only a cause, the message comes from the cause's toString(), as in Exception.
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
    protected S3MultipartWriterException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        // Protected, so only subclasses such as S3MultipartWriteExpectedException can control
        // suppression and stack trace capture.
        super(message, cause, enableSuppression, writableStackTrace);
    }
}

package com.quanoren.auto.commons.exceptions;

import java.io.IOException;

/**
 * Thrown when a key resource, such as an SSH key, can't be found.
 *
 */
public class NoSuchKeyException extends IOException {

    /**
     * Being an IOException, it is caught by any handler of I/O failures.
     */
    public NoSuchKeyException(String message) {
        super(message);
    }

}

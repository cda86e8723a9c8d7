package com.valdanor.basiccomponent.iris.exception;

import java.io.IOException;

/**
 * The download waited or downloaded too long.
 */
public class IrisTimeoutException extends IOException {

    /**
     * Being an IOException, it is caught by any IOException handler placed before its own.
     */
    public IrisTimeoutException(String message) {
        super(message);
    }
}

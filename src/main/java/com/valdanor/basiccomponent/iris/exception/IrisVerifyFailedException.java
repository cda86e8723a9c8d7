package com.valdanor.basiccomponent.iris.exception;

import java.io.IOException;

/**
 * The download failed its checksum.
 */
public class IrisVerifyFailedException extends IOException {

    /**
     * As an IOException, it must be caught before a general IOException handler to be told apart.
     */
    public IrisVerifyFailedException(String message) {
        super(message);
    }
}

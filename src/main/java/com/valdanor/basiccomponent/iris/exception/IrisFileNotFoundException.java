package com.valdanor.basiccomponent.iris.exception;

import java.io.IOException;

/**
 * The download lost its file.
 */
public class IrisFileNotFoundException extends IOException {

    /**
     * An IOException, so a general IOException catch also takes it; catch it first to handle it on
     * its own.
     */
    public IrisFileNotFoundException(String message) {
        super(message);
    }
}

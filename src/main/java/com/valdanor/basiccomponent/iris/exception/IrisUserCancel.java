package com.valdanor.basiccomponent.iris.exception;

import java.io.IOException;

/**
 * The download was cancelled by its caller.
 */
public class IrisUserCancel extends IOException {

    /**
     * Extends IOException; a cancel reaches IOException handlers unless caught earlier.
     */
    public IrisUserCancel(String message) {
        super(message);
    }
}

package com.valdanor.basiccomponent.titan.api.exception;

/**
 * A kind of TitanApiException that TitanUtil turns into its own error code.
 */
public class TitanHasNotInitException extends TitanApiException {
    public TitanHasNotInitException(String message) {
        super(message);
    }
}

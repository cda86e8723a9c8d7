package com.valdanor.basiccomponent.titan.api.exception;

/**
 * A kind of TitanApiException that TitanUtil turns into its own error code.
 */
public class TitanServiceNotReadyException extends TitanApiException {
    public TitanServiceNotReadyException(String message) {
        super(message);
    }
}

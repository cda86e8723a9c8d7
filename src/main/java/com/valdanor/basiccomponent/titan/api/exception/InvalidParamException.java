package com.valdanor.basiccomponent.titan.api.exception;

/**
 * A kind of TitanApiException that TitanUtil turns into its own error code.
 */
public class InvalidParamException extends TitanApiException {
    public InvalidParamException(String message) {
        super(message);
    }
}

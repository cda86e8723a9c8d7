package com.valdanor.basiccomponent.titan.api.exception;

/**
 * Why a long-link API call could not be made; TitanUtil turns each kind into an error code.
 */
public class TitanApiException extends Exception {
    /**
     * Only a message is kept; subclasses that need a cause set it themselves.
     */
    public TitanApiException(String message) {
        super(message);
    }
}

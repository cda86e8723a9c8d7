package com.valdanor.basiccomponent.titan.api.exception;

public class TitanServiceRemoteExeption extends TitanApiException {
    public TitanServiceRemoteExeption(String message, Throwable cause) {
        super(message);
        // super(message) leaves the cause unset, so this first initCause succeeds; a second would
        // throw.
        initCause(cause);
    }
}

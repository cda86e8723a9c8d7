package com.melvetor.android.common.util;

/**
 * Unchecked exception for reflection failures, with the four standard RuntimeException
 * constructors: message, message with cause, no arguments, and cause alone.
 */
public class Reflect$ReflectException extends RuntimeException {

    private static final long serialVersionUID = -6213149635297151442L;

    public Reflect$ReflectException(String message) {
        super(message);
    }

    public Reflect$ReflectException(String message, Throwable cause) {
        super(message, cause);
    }

    public Reflect$ReflectException() {
        super();
    }

    public Reflect$ReflectException(Throwable cause) {
        super(cause);
    }

}

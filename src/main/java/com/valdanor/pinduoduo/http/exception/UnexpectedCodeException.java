/*
 * Checked exception for an HTTP response whose status code was not expected, keeping the code and
 * the server's message separate.
 */
package com.valdanor.pinduoduo.http.exception;

public class UnexpectedCodeException extends Exception {
    public static final int THRESHOLD_CODE = 400;
    private final int responseCode;
    private final String message;
    private static final String EXCEPTION_MESSAGE = "Unexpected response code: ";

    public UnexpectedCodeException(int code, String message) {
        super(EXCEPTION_MESSAGE + code + ", message: " + message);
        this.responseCode = code;
        this.message = message;
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    public int getResponseCode() {
        return this.responseCode;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("UnexpectedCodeException{responseCode=");
        builder.append(responseCode);
        builder.append(", message='");
        builder.append(message).append('\'').append('}');
        return builder.toString();
    }
}

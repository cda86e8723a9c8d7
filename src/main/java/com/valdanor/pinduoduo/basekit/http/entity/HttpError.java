package com.valdanor.pinduoduo.basekit.http.entity;

/**
 * The error part of an HTTP response body.
 */
public class HttpError {
    /**
     * These carry no SerializedName, so renaming them breaks parsing by field name.
     */
    public int error_code;

    public String error_msg;

    public int getError_code() {
        return error_code;
    }
}

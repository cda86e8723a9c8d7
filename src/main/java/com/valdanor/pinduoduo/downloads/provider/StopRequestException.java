/*
 * Checked exception carrying an int final status, set by both constructors alongside the message
 * and an optional cause.
 */
package com.valdanor.pinduoduo.downloads.provider;

public class StopRequestException extends Exception {
    public int mFinalStatus;

    public StopRequestException(int finalStatus, String message) {
        super(message);
        this.mFinalStatus = finalStatus;
    }

    public StopRequestException(int finalStatus, String message, Throwable throwable) {
        super(message, throwable);
        this.mFinalStatus = finalStatus;
    }
}

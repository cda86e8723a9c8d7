package com.valdanor.pinduoduo.arch.quickcall;

/**
 * Thrown by a business parser when it has handled the response itself and the quick call must end
 * without a callback.
 */
public class NeedReturnException extends Exception {
    /**
     * Only the message is carried; no cause is kept.
     */
    public NeedReturnException(String message) {
        super(message);
    }
}

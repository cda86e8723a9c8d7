package com.valdanor.basiccomponent.cdn;

/**
 * Thrown instead of a fetch failure when the device has no network, so that no retry is made.
 */
public class NetDisconnectedException extends Exception {

    /**
     * The original failure is kept as the cause, so it still shows in stack traces.
     */
    public NetDisconnectedException(Throwable cause) {
        super(cause);
    }
}

package com.valdanor.basiccomponent.titan.push;

/**
 * Receives the binary long-link pushes of one business type; true when the message was handled.
 */
public interface ITitanPushBinaryHandler {
    /**
     * A delegate that wraps no handler reports every message as handled.
     */
    boolean handleMessage(TitanPushBinaryMessage msg);
}

package com.valdanor.basiccomponent.titan.push;

/**
 * Receives the long-link pushes of one business type; true when the message was handled.
 */
public interface ITitanPushHandler {
    boolean handleMessage(TitanPushMessage msg);
}

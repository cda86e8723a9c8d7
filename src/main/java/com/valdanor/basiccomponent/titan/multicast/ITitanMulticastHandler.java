package com.valdanor.basiccomponent.titan.multicast;

import com.valdanor.basiccomponent.titan.jni.DataStructure.TitanMulticastMsg;

/**
 * Receives the messages of the multicast groups of one business type.
 */
public interface ITitanMulticastHandler {
    /**
     * The delegate answers true for every message when it wraps no handler.
     */
    boolean handleMessage(TitanMulticastMsg msg);
}

package com.valdanor.basiccomponent.titan;

import androidx.annotation.Nullable;

/**
 * Told of the status of one of Titan's links (main, multicast, ...): the link type, its status and
 * the ip it is connected to.
 */
public interface ITitanMultiConnectStatusListener {
    /**
     * Implementations must accept a null ip.
     */
    void onConnectionChange(int type, int status, @Nullable String ip);
}

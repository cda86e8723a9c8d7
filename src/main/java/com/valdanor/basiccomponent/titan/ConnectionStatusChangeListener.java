package com.valdanor.basiccomponent.titan;

/**
 * Told of the long link's status (one of Titan's LONGLINK_STATUS_* values) and, once connected, of
 * the local socket it uses.
 */
public interface ConnectionStatusChangeListener {
    void onConnectionChanged(int status);

    /**
     * localPort is an int here, unlike the String remote port of the info listener.
     */
    void onLocalSocketChanged(String localIp, int localPort);
}

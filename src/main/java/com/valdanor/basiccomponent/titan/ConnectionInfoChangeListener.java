package com.valdanor.basiccomponent.titan;

/**
 * A connection status listener that also wants both ends of the long link's socket.
 */
public interface ConnectionInfoChangeListener extends ConnectionStatusChangeListener {
    /**
     * remotePort is a String, while localPort is an int.
     */
    void onInfoChanged(String localIp, int localPort, String remoteIp, String remotePort);
}

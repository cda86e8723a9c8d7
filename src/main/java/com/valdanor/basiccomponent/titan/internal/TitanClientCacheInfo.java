/*
 * Process-wide cache of the long connection's state: a connected flag, an integer status, and the
 * remote and local IP and port of the long link. Setters overwrite these plain fields and getters
 * read them back. isSessionDone instead queries TitanLogic live and only logs the answer.
 */
package com.valdanor.basiccomponent.titan.internal;

import com.valdanor.basiccomponent.titan.jni.TitanLogic;
import com.valdanor.core.log.Logger;

public class TitanClientCacheInfo {
    private static final String TAG = "Titan.SharedClientInfo";

    /**
     * The holder class is initialised on the first call, so the single instance is created lazily,
     * and JVM class initialisation runs that creation once even with concurrent callers.
     */
    public static final TitanClientCacheInfo getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static class SingletonHolder {
        private static final TitanClientCacheInfo INSTANCE = new TitanClientCacheInfo();

        private SingletonHolder() {}
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private TitanClientCacheInfo() {

    }

    private boolean connected = false;

    public int getConnectStatus() {
        return connectStatus;
    }

    public String getLongLinkRemoteIp() {
        return longLinkRemoteIp;
    }

    public String getLongLinkRemotePort() {
        return longLinkRemotePort;
    }

    public String getlonglinkLocalIp() {
        return longlinkLocalIp;
    }

    public String getlonglinkLocalPort() {
        return longlinkLocalPort;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isSessionDone(String from) {
        // The second argument is always false, and the answer is not stored in this object.
        boolean isReady = TitanLogic.IsSessionReady(from, false);
        Logger.d("session：%s host:%s", String.valueOf(isReady), from);
        return isReady;
    }

    private int connectStatus = 0;

    /**
     * Ports are kept as strings, exactly as the setters receive them, and are never parsed into
     * numbers.
     */
    private String longLinkRemoteIp;
    private String longLinkRemotePort;

    private String longlinkLocalIp;
    private String longlinkLocalPort;

    public void setConnectStatus(int status) {
        Logger.v(TAG, "setConnectStatus %d", status);
        this.connectStatus = status;
    }

    public void setConnected(boolean connected) {
        Logger.v(TAG, "setConnected %s", connected);
        this.connected = connected;
    }


    public void setLongLinkRemoteIp(String longLinkRemoteIp) {
        this.longLinkRemoteIp = longLinkRemoteIp;
    }

    public void setLongLinkRemotePort(String longLinkRemotePort) {
        this.longLinkRemotePort = longLinkRemotePort;
    }

    public void setlonglinkLocalIp(String longlinkLocalIp) {
        this.longlinkLocalIp = longlinkLocalIp;
    }

    public void setlonglinkLocalPort(String longlinkLocalPort) {
        this.longlinkLocalPort = longlinkLocalPort;
    }
}

/*
 * Holds the local and remote address and port of a long-lived connection as strings, each starting
 * empty rather than null; toString renders them as local:(ip:port), remote:(ip:port).
 */
package com.valdanor.basiccomponent.titan.jni.DataStructure;

import androidx.annotation.Keep;

@Keep
public class LongLinkInfo {
    /**
     * 本地ip
     */
    public String localIP = "";
    /**
     * 本地端口
     */
    public String localPort = "";
    /**
     * 对端ip
     */
    public String remoteIP = "";
    /**
     * 对端端口
     */
    public String remotePort = "";

    @Override
    public String toString() {
        return "local:(" + this.localIP + ":" + this.localPort + "), remote:(" + this.remoteIP + ":" + this.remotePort + ")";
    }
}

/*
 * Public-field holder for one TCP probe request, giving the target ip and port plus task
 * identifiers.
 */
package com.valdanor.basiccomponent.probe.jni.DataStructure;

import androidx.annotation.Keep;

@Keep
public class TcpRequest {
    public String ip;
    public long startTs;
    public long taskId;
    public int seq;
    public int port;
    public int probeRequestType;
}

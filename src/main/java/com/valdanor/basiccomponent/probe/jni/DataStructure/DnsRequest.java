/*
 * Public-field holder for one DNS probe request, kept whole by @Keep.
 */
package com.valdanor.basiccomponent.probe.jni.DataStructure;

import androidx.annotation.Keep;

@Keep
public class DnsRequest {
    public String domain;
    public long startTs;
    public long taskId;
    public int seq;
    public int probeRequestType;
}

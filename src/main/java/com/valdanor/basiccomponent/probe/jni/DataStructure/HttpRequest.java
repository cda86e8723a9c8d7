/*
 * Plain holder for one HTTP probe request, with public fields, matching getters and a no-argument
 * constructor. Fields stay null or zero until they are assigned, and @Keep stops shrinkers
 * removing or renaming it.
 */
package com.valdanor.basiccomponent.probe.jni.DataStructure;

import androidx.annotation.Keep;

@Keep
public class HttpRequest {
    public String url;
    public long startTs;
    public long taskId;
    public int seq;
    public int probeRequestType;
    public String defaultIp;

    public HttpRequest() {
    }

    public String getUrl() {
        return url;
    }

    public long getStartTs() {
        return startTs;
    }

    public long getTaskId() {
        return taskId;
    }

    public int getSeq() {
        return seq;
    }

    public int getProbeRequestType() {
        return probeRequestType;
    }

    public String getDefaultIp() {
        return defaultIp;
    }
}

package com.valdanor.pinduoduo.fastweb;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Timing and outcome of one fast-web page request, attached to the request as a tag and reported
 * by FastWebRequestMonitor. A primary request and its backup share the timeout flag; the first
 * of them to complete sets completed.
 */
public class FastWebModel {
    public long startTime;
    public long endTime;
    public int statusCode;
    public String errorMessage;
    public String scheme;
    public String host;
    public String path;
    public boolean validReport;
    public boolean backupRetry;
    public boolean isBackup;
    public boolean finished;
    public String multiActiveRedirectHost;
    public Map<String, String> extraFields;
    public Map<String, Long> extraValues;
    public AtomicBoolean completed = new AtomicBoolean(false);
    /**
     * Non-final, which lets the primary and its backup hold the same flag object.
     */
    public AtomicBoolean timeoutFlag = new AtomicBoolean(false);

    @NonNull
    @Override
    public String toString() {
        // Leaves out scheme, host, path, redirect host and the extra maps.
        return "FastWebModel{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", statusCode=" + statusCode +
                ", errorMessage='" + errorMessage + '\'' +
                ", isBackup=" + isBackup +
                ", finished=" + finished +
                '}';
    }
}

/*
 * Mutable state for one report upload that ReportRequestManager passes between sendRequest, its
 * callbacks and RetryTask. toString feeds the manager's log lines.
 */
package com.valdanor.pinduoduo.pmm.request;

import androidx.annotation.NonNull;

public class ReportRequest {
    /**
     * 0 means path is a full URL and 2 means the fixed beacon host. 3 marks a makeRequest batch,
     * which falls back to the CMT backup host; other values use the PMM backup host.
     */
    public int requestType;
    public long requestId;
    /**
     * Raised by retryReportRequest; once it reaches 2, the request is not retried.
     */
    public int retryCount;

    public Object data;

    public String path;
    public int responseCode;
    /**
     * Set by sendRequest to the host actually used for this attempt.
     */
    public String host;
    public String requestInfo;
    public String dataDesc;

    public ReportRequest(int requestType, Object data, long requestId, String path, String dataDesc) {
        this.requestType = requestType;
        this.data = data;
        this.requestId = requestId;
        this.path = path;
        this.retryCount = 0;
        this.dataDesc = dataDesc;
    }

    @NonNull
    @Override
    public String toString() {
        return "{" +
                "requestType=" + requestType +
                ", requestId=" + requestId +
                ", retryCount=" + retryCount +
                ", path='" + path + '\'' +
                ", responseCode=" + responseCode +
                ", host='" + host + '\'' +
                ", requestInfo='" + requestInfo + '\'' +
                ", dataDesc='" + dataDesc + '\'' +
                '}';
    }
}

/*
 * Sends one component download or patch status report to the server. The constructor fills a
 * DownloadReportRequest. run serializes that request to JSON and posts it as a string body to the
 * report path on the provider host. QuickCall carries the request asynchronously, and both
 * callbacks only write to the log.
 */
package com.valdanor.pinduoduo.arch.vita.inner;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.quickcall.QuickCall;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.network.quickcall.QuickResponse;
import com.valdanor.pinduoduo.foundation.util.JsonUtils;

import java.io.IOException;
import java.io.Serializable;

public class ReportDownloadTask implements Runnable {
    private static final String REPORT_API_PATH = "/api/app/v1/component/report";
    /**
     * These are status codes that callers can pass to the constructor. Each value is sent
     * unchanged in the status field.
     */
    public static final int STATUS_DOWNLOAD_FAILURE = 3;
    public static final int STATUS_PATCH_FAILURE = 6;
    public static final int STATUS_PATCH_SUCCESS = 5;
    private static final String TAG = "Vita.ReportDownloadTask";

    /**
     * The constructor always assigns this field, so the null check in run only guards the declared
     * nullability.
     */
    @Nullable
    private final DownloadReportRequest request;

    public ReportDownloadTask(int status, long deployId, String cpntId, String privateProperties) {
        DownloadReportRequest downloadReportRequest = new DownloadReportRequest();
        this.request = downloadReportRequest;
        downloadReportRequest.status = status;
        downloadReportRequest.deployId = deployId;
        downloadReportRequest.cpntId = cpntId;
        downloadReportRequest.privateProperties = privateProperties;
    }

    @Override
    public void run() {
        DownloadReportRequest downloadReportRequest = this.request;
        if (downloadReportRequest == null) {
            return;
        }
        // Nothing is sent if serialization yields null or empty text.
        String json = JsonUtils.toJson(downloadReportRequest);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // The path appended to the provider host is the same text as REPORT_API_PATH.
        QuickCall.RequestBuilder2 newFastBuilder = QuickCall.newFastBuilder(VitaContext.getVitaProvider().providerHost() + "/api/app/v1/component/report");
        newFastBuilder.setStringBody(json);
        // enqueue returns at once, so run finishes before the report is delivered.
        new QuickCall(newFastBuilder).enqueue(new QuickCall.Callback2<String>() {
            @Override
            public void onFailure(IOException iOException) {
                // A null exception produces no log line.
                if (iOException != null) {
                    Logger.e(ReportDownloadTask.TAG, "report fail: ", iOException.getMessage());
                }
            }

            @Override
            public void onResponse(QuickResponse<String> quickResponse) {
                // The response status is not inspected, so any delivered response is logged as
                // success.
                Logger.i(ReportDownloadTask.TAG, "report success");
            }
        });
    }

    @Keep
    public static class DownloadReportRequest implements Serializable {
        private static final long serialVersionUID = 140616392998572195L;

        @SerializedName("cpnt_id")
        @Nullable
        public String cpntId;

        @SerializedName("deploy_id")
        public long deployId;

        @SerializedName("status")
        public int status;

        @SerializedName("private_properties")
        @Nullable
        public String privateProperties = null;
    }
}

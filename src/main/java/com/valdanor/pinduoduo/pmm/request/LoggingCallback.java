/*
 * Logs how one report call ended, tagged with its url and request id: failures at warn level with
 * the full stack trace, responses at info level with the HTTP status code. It neither retries nor
 * reports the outcome anywhere else.
 */
package com.valdanor.pinduoduo.pmm.request;

import android.util.Log;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.quickcall.QuickCall;
import com.valdanor.pinduoduo.network.quickcall.QuickResponse;

import java.io.IOException;

public class LoggingCallback implements QuickCall.Callback2<String> {

    public final String url;
    public final String requestId;

    public LoggingCallback(ReportRequestManager manager, String url, String requestId) {
        this.url = url;
        this.requestId = requestId;
    }

    @Override
    public void onFailure(IOException e) {
        Logger.w("PddReport.ReportRequestManager", "onFailure, url:%s, id:%s, e stack:%s", url, requestId, Log.getStackTraceString(e));
    }

    @Override
    public void onResponse(QuickResponse<String> raw) {
        Logger.i("PddReport.ReportRequestManager", "onResponse, url:%s, id:%s, responseCode:%s", url, requestId, raw.raw.code());
    }

}

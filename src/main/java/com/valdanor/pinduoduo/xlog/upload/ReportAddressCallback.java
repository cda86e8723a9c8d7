/*
 * Logs how a report-address request turned out and how long it took, measured from a start time
 * captured when the request was issued.
 */
package com.valdanor.pinduoduo.xlog.upload;

import android.os.SystemClock;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.quickcall.QuickCall;
import com.valdanor.pinduoduo.network.quickcall.QuickResponse;

import java.io.IOException;

public class ReportAddressCallback implements QuickCall.Callback2<String> {

    /**
     * Must come from SystemClock.elapsedRealtime(), because both callbacks subtract it from that
     * clock.
     */
    public final long startTime;

    public ReportAddressCallback(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public void onFailure(IOException e) {
        Logger.e("XlogUploadManager", String.format("reportAddress onFailure cost:%d, err:%s", SystemClock.elapsedRealtime() - startTime, e));
    }

    @Override
    public void onResponse(QuickResponse<String> response) {
        long costTime = SystemClock.elapsedRealtime() - startTime;
        // Logs one of three outcomes: a null response as an error, a successful one with its body
        // and cost, and any other with its HTTP status code.
        if (response != null) {
            int code = response.raw.code();
            if (response.isSuccessful()) {
                String body = response.body;
                Logger.i("XlogUploadManager", String.format("reportAddress onResponseSuccess cost:%d, response:%s", costTime, body));
            } else {
                Logger.i("XlogUploadManager", "reportAddress  fail:code:%d", code);
            }
        } else {
            Logger.e("XlogUploadManager", "reportAddress  fail:response is null");
        }
    }
}

/*
 * Turns a report given with its url into an upload request. makeReportDataAndSend builds the
 * payload by url kind: ReportPacker for gzip and log urls, PmmReporter for PMM urls. It then picks
 * a numeric data type through a separate url check and passes both to
 * ReportRequestManager.sendRequest. Each early exit after the callback check answers the requestId
 * through sendCmtCallback with CMT_REQUEST_RETURNED instead of sending.
 */
package com.valdanor.pinduoduo.report.cmt;

import android.util.Pair;

import androidx.annotation.Keep;

import com.valdanor.core.log.Logger;
import com.valdanor.core.track.ITracker;
import com.valdanor.pinduoduo.cache.ReportPacker;
import com.valdanor.pinduoduo.marker.Marker;
import com.valdanor.pinduoduo.report.PmmReporter;
import com.valdanor.pinduoduo.reporting.crash.CrashReporter;
import com.valdanor.pinduoduo.pmm.request.ReportRequest;
import com.valdanor.pinduoduo.pmm.request.ReportRequestManager;

import java.nio.ByteBuffer;

@Keep
public class InterfaceForCmtReportNative {

    private static final String TAG = "CMT.CmtReportNative";

    @Keep
    public static void makeReportDataAndSend(String url, ByteBuffer[] request, int reportType, long requestId, String log) {
        Marker callback = CmtReporter.callback;
        if (callback != null) {
            // Throws ClassCastException if callback holds any other Marker type; the cast sits
            // before the try block, so it is not caught there.
            CrashReporter.CallbackImpl callbackImpl = (CrashReporter.CallbackImpl) callback;
            Object content = null;
            String messageID = null;
            try {
                //根据url 和http request拼接新的post请求中的byte数组
                if (ReportPacker.getInstance().isGzipUrl(url)) {
                    content = ReportPacker.getInstance().buildCompressedPayload(url, request, requestId, log);
                } else if (ReportPacker.getInstance().isLogUrl(url)) {
                    content = ReportPacker.getInstance().buildCompressedPayload(url, request, requestId, log);
                } else if (PmmReporter.getInstance().isPmmUrl(url)) {
                    // buildReportData returns the payload and its message ID together; a null pair
                    // leaves content null, which ends in the no-data callback below.
                    Pair<Object, String> pair = PmmReporter.getInstance().buildReportData(url, request, reportType, requestId, log);
                    if (pair != null) {
                        content = pair.first;
                        messageID = pair.second;
                    }
                }
            } catch (Throwable e) {
                callbackImpl.getOuter();
                // Any failure while building leaves content null, so the request is answered below
                // as returned without data rather than the exception propagating.
                ITracker.error().onError("makeReportData", "makeReportData has occur exception, exception : " + e);
            }
            ReportRequestManager reportRequestManager = ReportRequestManager.getInstance();

            if (content == null) {
                Logger.i("PddReport.ReportRequestManager", "data is null, return");
                reportRequestManager.sendCmtCallback(requestId, url, CmtReporter.RequestStatus.CMT_REQUEST_RETURNED, 200);
                return;
            }

            // 校验 url
            if (url == null) {
                PmmReporter.getInstance().reportInternalError(-1, "url is null");
                reportRequestManager.sendCmtCallback(requestId, "", CmtReporter.RequestStatus.CMT_REQUEST_RETURNED, 200);
                return;
            }
            int cmtDataType;
            // Order matters because a url matching several checks takes the first, e.g. a log url
            // that starts with http and contains cmt is typed 0, not 2.
            if (PmmReporter.getInstance().isPmmUrl(url)) {
                cmtDataType = 3;
            } else if (ReportPacker.getInstance().isGzipUrl(url)) {
                cmtDataType = 1;
            } else if (url.startsWith("http") && url.contains("cmt")) {
                cmtDataType = 0;
            } else if (ReportPacker.getInstance().isLogUrl(url)) {
                cmtDataType = 2;
            } else {
                PmmReporter.getInstance().reportInternalError(-2, "url is " + url);
                reportRequestManager.sendCmtCallback(requestId, url, CmtReporter.RequestStatus.CMT_REQUEST_RETURNED, 200);
                return;
            }
            reportRequestManager.sendRequest(new ReportRequest(cmtDataType, content, requestId, url, messageID));
        }
    }
}

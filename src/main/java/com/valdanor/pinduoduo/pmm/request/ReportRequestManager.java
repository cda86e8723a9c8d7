/*
 * Uploads report payloads over QuickCall and handles how each upload ends. sendRequest builds the
 * URL from the request type and path, then enqueues the call. For relative paths it picks the
 * origin or a backup host by retry count, the shared originHostBanned flag and the test
 * environment. Failures and non-success responses go to retryReportRequest, which resends through
 * RetryTask, and to banOriginHost, which sets the flag and schedules RecoverHostTask to clear it.
 * Each path that ends a request calls sendCmtCallback, and the config object, loaded at
 * construction and reloaded on change, matters only by being null or not.
 */
package com.valdanor.pinduoduo.pmm.request;

import android.app.PddActivityThread;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.valdanor.core.ab.AbTest;
import com.valdanor.core.config.Configuration;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.quickcall.QuickCall;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.foundation.util.JsonUtils;
import com.valdanor.pinduoduo.http.client.QuickCallBizDelegate;
import com.valdanor.pinduoduo.http.client.QuickCallBizLogic;
import com.valdanor.pinduoduo.network.quickcall.QuickResponse;
import com.valdanor.pinduoduo.report.PmmReporter;
import com.valdanor.pinduoduo.report.cmt.CmtReporter;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;
import network.util.CollectSkipList;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ReportRequestManager {
    private static final String TAG = "PddReport.ReportRequestManager";
    private static final String REQUEST_CONFIG = "pmm.request_config";
    public final Set<QuickCall> pendingRequests;
    public RequestConfig config;
    /**
     * 原始请求域名是否被降级
     */
    public boolean originHostBanned;

    /**
     * Loads the config before registering the listener, so config is already set when getInstance
     * returns; the listener only handles later changes.
     */
    public ReportRequestManager() {
        originHostBanned = false;
        pendingRequests = new HashSet<>();
        loadConfig();
        onConfigChange();
    }

    /**
     * InstanceHolder's class initialization builds the single manager on first use; the static
     * field just caches that reference.
     */
    public static ReportRequestManager getInstance() {
        if (instance == null) {
            instance = InstanceHolder.INSTANCE;
        }
        return instance;
    }

    private void onConfigChange() {
        // The key check ignores callbacks for other keys; each match re-parses the whole config
        // string.
        Configuration.getInstance().registerListener(REQUEST_CONFIG, (key, curValue, newValue) -> {
            if (TextUtils.equals(key, REQUEST_CONFIG)) {
                loadConfig();
            }
        });
    }

    public void sendRequest(@NonNull final ReportRequest reportRequest) {
        // While the app is in the background, only paths containing "background_allow" are sent;
        // every other request is reported to CMT with status 1 and dropped.
        if (PmmReporter.getInstance().isBackground() && !reportRequest.path.contains("background_allow")) {
            sendCmtCallback(reportRequest.requestId, reportRequest.path, CmtReporter.RequestStatus.CMT_REQUEST_FAILED, 0);
            Logger.i(TAG, "sendRequestFailed when app onBackground, reportRequest:%s", reportRequest);
            return;
        }
        String url;
        Map<String, String> headerMap = new HashMap<>();
        // The dataDesc goes into the business-info map only for background-allowed paths and only
        // when it is non-null.
        if (reportRequest.path.contains("background_allow") && reportRequest.dataDesc != null) {
            headerMap.put("netlog_businessinfo", reportRequest.dataDesc);
        }
        // Type 0 uses the path as the whole URL, and type 2 uses a fixed beacon host over plain
        // http. Other types with a path starting with "/" get a scheme plus the origin or a backup
        // host. Any other path is taken as host plus path and only gets the scheme prefixed.
        if (reportRequest.requestType == 0) {
            url = reportRequest.path;
        } else if (reportRequest.requestType == 2) {
            reportRequest.host = isTestEnv() ? "beacon.metrics-test.example" : "beacon.metrics.example";
            url = "http://" + (isTestEnv() ? "beacon.metrics-test.example" : "beacon.metrics.example") + reportRequest.path;
        } else if (reportRequest.path.startsWith("/")) {
            String scheme = getScheme();
            String host = getOriginHost();
            // With config null, not banned and in production, retryCount 0 and 1 use
            // primary.metrics.example and from 2 on use the backup host. With config parsed the
            // limit is 0, so the backup host is used from the first attempt.
            int retryCountLimit = config != null ? 0 : 2;
            // 重试次数达到上限、原始域名被降级或处于测试环境时，改走备用域名，协议同 getScheme（仅测试环境为 http）
            if (reportRequest.retryCount >= retryCountLimit || originHostBanned || isTestEnv()) {
                if (reportRequest.requestType == 3) {
                    host = getCmtHost();
                } else {
                    host = getPmmHost();
                }
                scheme = getScheme();
            }
            // Stored on the request so onResponse can tell whether the origin host answered and
            // end an active ban early.
            reportRequest.host = host;
            String path = reportRequest.path;
            if (path.contains("?")) {
                int queryIdx = path.indexOf("?");
                path = path.substring(0, queryIdx);
            }
            url = scheme + "://" + host + path;
        } else {
            url = getScheme() + "://" + reportRequest.path;
        }

        final QuickCall.RequestBuilder2 httpCallBuilder = QuickCall.newFastBuilder(url);
        httpCallBuilder.options.needCmt = false;
        // The map is handed to the business delegate when one exists, then attached to the request
        // as a Map-typed tag rather than as HTTP headers.
        QuickCallBizDelegate bizDelegate = QuickCallBizLogic.getInstance().getDelegate();
        if (bizDelegate != null) {
            bizDelegate.release(headerMap);
        }
        httpCallBuilder.requestBuilder.tag(Map.class, headerMap);
        httpCallBuilder.options.extensionMap.put("ignoreWrapRisk", "true");
        // A byte[] body is labeled Content-Encoding gzip, as makeRequest's batches expect. A
        // String goes as a string body, and any other data type leaves the body unset.
        if (reportRequest.data instanceof byte[]) {
            httpCallBuilder.requestBuilder.header("Content-Encoding", "gzip");
            httpCallBuilder.setBody(RequestBody.create(MediaType.parse("application/octet-stream"), (byte[]) reportRequest.data));
        } else if (reportRequest.data instanceof String) {
            httpCallBuilder.setStringBody((String) reportRequest.data);
        }

        // Only type 3 requests under this AB flag get x-pmm-info, e.g.
        // "app=A&pid=P&reqId=1234&length=512". Length is the byte count for byte[] data and the
        // char count for a String.
        if (AbTest.instance().isFlowControl("ab_pmm_report_6150", false) && reportRequest.requestType == 3) {
            String info = "";
            info = appendParam(info, "app", PmmReporter.getInstance().getCallback().getAppID());
            info = appendParam(info, "pid", PmmReporter.getInstance().getPid());
            info = appendParam(info, "reqId", String.valueOf(reportRequest.requestId));
            long length = 0;
            if (reportRequest.data instanceof byte[]) {
                byte[] temp = (byte[]) (reportRequest.data);
                length = temp.length;
            } else if (reportRequest.data instanceof String) {
                String temp = (String) (reportRequest.data);
                length = temp.length();
            }
            info = appendParam(info, "length", String.valueOf(length));
            reportRequest.requestInfo = info;
            httpCallBuilder.requestBuilder.header("x-pmm-info", info);
        }

        QuickCall call = new QuickCall(httpCallBuilder);
        call.enqueue(new QuickCall.Callback2<String>() {
            @Override
            public void onFailure(IOException e) {
                PddActivityThread.getApplication();
                // With the network connected, the error code is recorded, the request is retried
                // and the origin host may be banned. Without a network it is reported as
                // no-network and not retried.
                if (CollectSkipList.isNetworkConnected()) {
                    reportRequest.responseCode = CommandCommands.getErrorCode(e);
                    Logger.i(TAG, "PddReport onFailure, reportRequest:%s, exception:%s", reportRequest.toString(), e.getMessage());
                    retryReportRequest(reportRequest);
                    banOriginHost(reportRequest);
                } else {
                    Logger.i(TAG, "isConnected is false, PddReport onFailure, reportRequest:%s, exception:%s", reportRequest.toString(), e.getMessage());
                    sendCmtCallback(reportRequest.requestId, reportRequest.path, CmtReporter.RequestStatus.CMT_REQUEST_NO_NETWORK, 0);
                }
            }

            @Override
            public void onResponse(QuickResponse<String> response) {
                // Every response records its status code, and a non-success response is handled
                // like a connected failure. A success that came from the origin host clears an
                // active ban.
                reportRequest.responseCode = response.raw.code();
                if (response.isSuccessful()) {
                    Logger.i(TAG, "PddReport onResponseSuccess, reportRequest:%s", reportRequest.toString());
                    reportFinished(reportRequest);
                    if (getOriginHost().equals(reportRequest.host)) {
                        recoverOriginHostState("originHostSuccess");
                    }
                } else {
                    Logger.i(TAG, "PddReport onResponseFail, reportRequest:%s", reportRequest.toString());
                    retryReportRequest(reportRequest);
                    banOriginHost(reportRequest);
                }
            }
        });
    }

    /**
     * Sends a report that was packed here, not by the native reporter: a gzipped PMM batch, named
     * after its report strategy.
     */
    public void makeRequest(@NonNull String path, @NonNull byte[] body, @NonNull String reportStrategy) {
        sendRequest(new ReportRequest(3, body, SystemClock.elapsedRealtime(), path, reportStrategy));
    }

    /**
     * Called both on a successful response and when retries run out, so both cases reach CMT as
     * returned with 200.
     */
    public final void reportFinished(@NonNull final ReportRequest reportRequest) {
        sendCmtCallback(reportRequest.requestId, reportRequest.path, CmtReporter.RequestStatus.CMT_REQUEST_RETURNED, 200);
    }

    /**
     * retryCount goes 0 to 1 to 2 across two rescheduled sends; the next failure hits the limit
     * and ends the request through reportFinished. RetryTask resends this same object, so the
     * raised retryCount also steers sendRequest toward the backup host.
     */
    public void retryReportRequest(@NonNull final ReportRequest reportRequest) {
        int retryCountLimit = 2;
        if (reportRequest.retryCount >= retryCountLimit) {
            reportFinished(reportRequest);
            Logger.i(TAG, "retryCount >= retryCountLimit, sendRequestFinished, reportRequest:%s", reportRequest.toString());
            return;
        }
        reportRequest.retryCount++;

        // Delay is 5 seconds when config is null and 0 ms when it was parsed.
        int retryInterval = config != null ? 0 : 5;
        ThreadPoolDelegate.InstanceHolder.INSTANCE.scheduleTask(ThreadBiz.BC, "ReportRequestManager#retryReportRequest", new RetryTask(this, reportRequest), retryInterval * 1000);
    }

    public void banOriginHost(@NonNull final ReportRequest reportRequest) {
        int banThreshold = config != null ? 0 : 5;
        // Acts only when not already banned, so one RecoverHostTask is pending per ban. The
        // threshold is compared with a fixed 0, so a ban happens only when config was parsed. In
        // that case banInterval is also 0 and RecoverHostTask is scheduled without delay.
        if (!originHostBanned && 0 >= banThreshold) {
            originHostBanned = true;
            Logger.i(TAG, "originHost is banned, originHostDowngradeCount:" + 0);
            int banInterval = config != null ? 0 : 300;
            ThreadPoolDelegate.InstanceHolder.INSTANCE.scheduleTask(ThreadBiz.BC, "ReportRequestManager#recoverOriginHostState", new RecoverHostTask(this), banInterval * 1000);
        }
    }

    /**
     * Clears and logs only while a ban is active, so repeated calls are harmless; opportunity
     * appears only in the log.
     */
    public void recoverOriginHostState(String opportunity) {
        if (originHostBanned) {
            originHostBanned = false;
            Logger.i(TAG, "recoverOriginHostState, opportunity:" + opportunity);
        }
    }

    /**
     * An UnsatisfiedLinkError from the native call is retried once, and a second one is logged and
     * swallowed, so callers never see it. Other throwables propagate.
     */
    public final void sendCmtCallback(long requestId, String path, int responseStatus, long statusCode) {
        try {
            CmtReporter.cmtSendCallback(requestId, path, responseStatus, statusCode);
        } catch (UnsatisfiedLinkError error) {
            Logger.e(TAG, "try once more, CmtReporterCmtSendCallback, url:%s, httpCode:%d, e:%s", path, statusCode, error.toString());
            try {
                CmtReporter.cmtSendCallback(requestId, path, responseStatus, statusCode);
            } catch (UnsatisfiedLinkError error1) {
                Logger.e(TAG, "try once more end, CmtReporterCmtSendCallback, url:%s, httpCode:%d, e2:%s", path, statusCode, error1.toString());
            }
        }
    }

    /**
     * appendParam("", "app", "7") gives "app=7", and appending pid 12 then gives "app=7&pid=12". A
     * null origin counts as empty, and a null value is written as "null".
     */
    public final String appendParam(String origin, String key, String value) {
        if (TextUtils.isEmpty(origin)) {
            return key + "=" + value;
        } else {
            return origin + "&" + key + "=" + value;
        }
    }

    /**
     * Host tried first for relative paths, and compared with ReportRequest.host in onResponse.
     */
    @NonNull
    public final String getOriginHost() {
        if (config != null && !TextUtils.isEmpty(null)) {
            return null;
        }
        return "primary.metrics.example";
    }

    /**
     * Backup host for relative paths of any type other than 3, with a separate test-environment
     * host.
     */
    @NonNull
    public final String getPmmHost() {
        if (isTestEnv()) {
            return "backup.metrics-test.example";
        } else if (config != null && !TextUtils.isEmpty(null)) {
            return null;
        }
        return "backup.metrics.example";
    }

    /**
     * Returns http only in the test environment and https otherwise, for every URL built outside
     * types 0 and 2.
     */
    @NonNull
    public final String getScheme() {
        if (isTestEnv()) {
            return "http";
        } else if (config != null && !TextUtils.isEmpty(null)) {
            return null;
        }
        return "https";
    }

    /**
     * Backup host for type 3 requests; it returns the same hosts as getPmmHost.
     */
    @NonNull
    public final String getCmtHost() {
        if (isTestEnv()) {
            return "backup.metrics-test.example";
        } else if (config != null && !TextUtils.isEmpty(null)) {
            return null;
        }
        return "backup.metrics.example";
    }

    /**
     * Read from the reporter's callback on every call and never cached here.
     */
    public final boolean isTestEnv() {
        return PmmReporter.getInstance().getCallback().isTestEnvironment();
    }

    /**
     * The built-in JSON is passed as the default to getConfiguration. Parsing into RequestConfig,
     * which has no fields, only tests whether the string is valid.
     */
    public final void loadConfig() {
        String requestConfigDefault = "{\n" +
                "    \"origin_host\": \"primary.metrics.example\",\n" +
                "    \"report_scheme\": \"https\",\n" +
                "    \"pmm_backup_host\": \"backup.metrics.example\",\n" +
                "    \"cmt_backup_host\": \"backup.metrics.example\",\n" +
                "    \"retry_count\": 2,\n" +
                "    \"retry_interval\": 5,\n" +
                "    \"host_ban_threshold\": 5,\n" +
                "    \"host_recover_interval\": 300,\n" +
                "    \"downgrade_code_list\": [\n" +
                "        502,\n" +
                "        503,\n" +
                "        504\n" +
                "    ],\n" +
                "    \"ignore_code_list\": []\n" +
                "}";
        String requestConfigStr = Configuration.getInstance().getConfiguration(REQUEST_CONFIG, requestConfigDefault);
        Logger.i(TAG, "parseReportRequestConfig, requestConfigStr:" + requestConfigStr);
        // config stays null when parsing fails; the backup-host limit, retry interval, ban threshold
        // and ban interval all depend on whether it is null.
        config = JsonUtils.fromJson(requestConfigStr, RequestConfig.class);
    }

    public static ReportRequestManager instance;

    /**
     * Holder idiom: the JVM initializes INSTANCE once, on first access to this class.
     */
    public static class InstanceHolder {

        public static final ReportRequestManager INSTANCE = new ReportRequestManager();

    }

}

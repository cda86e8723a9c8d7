/*
 * Builds and submits the final monitoring report for one load from the shared CdnMonitorParams,
 * running on a worker thread queued by CdnEventListener.reportFinished. Values go into three maps:
 * tags for grouping dimensions, string extras, and long fields. These become a CustomReportParams
 * keyed by CdnReport.bizId. Reading the sorted retry records drains the params' sync and async
 * stacks into their cached list, so records pushed afterwards are absent. The process name is
 * resolved on first use and cached in ProcessUtil.customProcessName for every later report in the
 * process.
 */
package app.cdn.monitor;

import android.app.ActivityManager;
import android.app.Application;
import android.app.PddActivityThread;
import android.os.Build;
import android.support.v4.media.session.PlaybackStateCompatApi21;
import android.text.TextUtils;

import app.util.StringHelper;

import com.valdanor.core.log.Logger;
import com.valdanor.core.track.ITracker;

import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;

import report.params.CustomReportParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CdnFinishedReport implements Runnable {

    /**
     * The cancel state of the final event, captured when the task was created.
     */
    public final boolean isCancel;
    public final CdnMonitorParams params;

    public CdnFinishedReport(boolean isCancel, CdnMonitorParams params) {
        this.isCancel = isCancel;
        this.params = params;
    }

    @Override
    public void run() {
        boolean isCancel = this.isCancel;
        final CdnMonitorParams params = this.params;

        HashMap<String, String> tags = new HashMap<>(8);
        tags.put("result", params.finishedType);
        tags.put("fetchType", params.finishedFetchType);
        tags.put("times", String.valueOf(params.requestCounter));
        tags.put("business", params.businessType);
        tags.put("finishedDomain", params.finishedDomain);
        tags.put("originDomain", params.originDomain);
        String outerProcessName = params.processName;
        String customProcessName = ProcessUtil.customProcessName;
        // the custom process name is computed once and cached
        if (customProcessName == null) {
            // With no name in params, the name is looked up: Application.getProcessName on API 28
            // and above, otherwise the running process whose pid matches this one. A lookup
            // failure is logged and leaves the name empty.
            if (TextUtils.isEmpty(outerProcessName)) {
                String fullName = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    fullName = Application.getProcessName();
                } else {
                    try {
                        ActivityManager manager = (ActivityManager) SensitiveApi.getSystemService(
                                PddActivityThread.getApplication(), "activity");
                        int myPid = android.os.Process.myPid();
                        for (ActivityManager.RunningAppProcessInfo info : SensitiveApi.getRunningAppProcesses(manager)) {
                            if (info.pid == myPid) {
                                fullName = info.processName;
                                break;
                            }
                        }
                    } catch (Throwable e) {
                        Logger.e("Cdn.ProcessUtil",
                                StringHelper.builderFrom("getProcessName throwable:").append(e.toString()).toString());
                    }
                }
                // An empty lookup result is cached as empty, so later reports do not repeat the
                // lookup.
                if (TextUtils.isEmpty(fullName)) {
                    ProcessUtil.customProcessName = "empty";
                } else {
                    ProcessUtil.customProcessName = ProcessUtil.toCustomProcessName(fullName);
                }
                StringHelper.appendAndLog(StringHelper.builderOf("inner get full:", fullName, ", custom:"),
                        ProcessUtil.customProcessName, "Cdn.ProcessUtil");
            } else {
                // A name supplied in params is converted and cached without any lookup. Because
                // the cache is process-wide, the first report decides the name for all later ones.
                ProcessUtil.customProcessName = ProcessUtil.toCustomProcessName(outerProcessName);
                StringHelper.appendAndLog(StringHelper.builderOf("outer get full:", outerProcessName, ", custom:"),
                        ProcessUtil.customProcessName, "Cdn.ProcessUtil");
            }
            customProcessName = ProcessUtil.customProcessName;
        }
        tags.put("process", customProcessName);
        // Extra info is merged last, so a key equal to one of the fixed tags replaces that tag's
        // value.
        Map<String, String> extraInfo = params.extraInfo;
        if (extraInfo != null && extraInfo.size() > 0) {
            tags.putAll(extraInfo);
        }

        HashMap<String, Long> longKeyValueMap = new HashMap<>(16);
        longKeyValueMap.put("loadId", params.loadId);
        longKeyValueMap.put("total", params.totalCostTime);
        longKeyValueMap.put("finishedCode", (long) params.finishedCode);
        HashMap<String, String> strKeyValueMap = new HashMap<>(32);
        // Once updateParams has run, domains holds the final event's allDomains.
        strKeyValueMap.put("domains", params.domains.toString());
        strKeyValueMap.put("headerHost", params.headerHost);
        strKeyValueMap.put("originUrl", params.originUrl);
        strKeyValueMap.put("firstDomain", params.firstDomain);
        strKeyValueMap.put("finishedUrl", params.finishedUrl);
        // getAllRetryTypes and the loop below both go through getSortedRecords, so both see the
        // same cached list.
        strKeyValueMap.put("allRetryTypes", params.getAllRetryTypes());
        String finishedException = params.finishedException;
        if (finishedException != null) {
            strKeyValueMap.put("finishedE", finishedException);
        }
        if (params.closePreheat) {
            strKeyValueMap.put("closePreheat", "true");
        }
        if (params.freeFlow) {
            strKeyValueMap.put("freeFlow", "true");
        }
        if (isCancel) {
            strKeyValueMap.put("isCancel", "true");
        }

        strKeyValueMap.put("isEnableParallel", String.valueOf(params.enableParallel));
        strKeyValueMap.put("isReadParallelConfig", String.valueOf(params.readParallelConfig));

        List<LoadRecord> list = params.getSortedRecords();
        // Keys number the records from 1 in sorted order. A null entry is skipped but still uses
        // up its number, so a null second record leaves no load_2 keys.
        for (int i = 0; i < list.size(); i++) {
            LoadRecord loadRecord = list.get(i);
            if (loadRecord == null) {
                continue;
            }
            longKeyValueMap.put(StringHelper.concatIntMiddle("load_", i + 1, "_cost"), loadRecord.costTime);
            longKeyValueMap.put("load_" + (i + 1) + "_code", (long) loadRecord.exceptionCode);
            strKeyValueMap.put("load_" + (i + 1) + "_e", loadRecord.exceptionDesc);
            // Only the host part of the retry domain is reported.
            strKeyValueMap.put("retry_" + (i + 1) + "_domain", PlaybackStateCompatApi21.getHost(loadRecord.retryUrl));
            strKeyValueMap.put("retry_" + (i + 1) + "_type", loadRecord.retryType);
            strKeyValueMap.put("retry_" + (i + 1) + "_fetch_type", loadRecord.fetchType);
        }

        // netLibrary is taken from the first connection. With no connections it keeps its default,
        // and no netLibrary tag is added.
        List<ConnectionStat> connections = params.connections;
        if (connections != null && connections.size() > 0) {
            if (params.connections != null && params.connections.size() > 0) {
                params.netLibrary = params.connections.get(0).netLibrary;
            }
            tags.put("netLibrary", params.netLibrary);
            // Each connection gets one set of timing fields numbered from 1, for example dns_1
            // through call_1 for the first.
            for (int i = 0; i < connections.size(); i++) {
                ConnectionStat connection = connections.get(i);
                longKeyValueMap.put("dns_" + (i + 1), connection.dns);
                longKeyValueMap.put("connect_" + (i + 1), connection.connect);
                longKeyValueMap.put("latency_" + (i + 1), connection.latency);
                longKeyValueMap.put("receive_" + (i + 1), connection.receive);
                longKeyValueMap.put("call_" + (i + 1), connection.call);
            }
        }

        // The report is identified by CdnReport.bizId and submitted through the tracker.
        CustomReportParams.Builder builder = new CustomReportParams.Builder();
        builder.id = CdnReport.bizId;
        builder.tags = tags;
        builder.extras = strKeyValueMap;
        builder.longFields = longKeyValueMap;
        CustomReportParams reportParams = builder.build();
        ITracker.PMMReport().submit(reportParams);
    }
}

/*
 * Holds the state of one load, shared between CdnEventListener, which writes the final-result
 * fields and pushes failed attempts, and CdnFinishedReport, which reads it. Failed attempts
 * collect in separate sync and async stacks until getSortedRecords merges them into one sorted
 * list. The first call that finds records fixes that list for all later reads.
 */
package app.cdn.monitor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class CdnMonitorParams {

    public long loadId;

    /**
     * Set by reportFinished when the finished report is queued. Later calls see it and skip
     * queuing.
     */
    public boolean reported = false;
    // ---------------------- cdn配置参数 ----------------------
    public boolean enableParallel = false;
    public boolean readParallelConfig = false;
    // ---------------------- 进程信息 ----------------------
    public String processName;
    // ---------------------- 最终完成请求信息 ----------------------
    public int finishedCode;
    @Nullable
    public String finishedException;
    public String finishedType;
    public String finishedFetchType;
    public String finishedDomain;
    public String finishedUrl;
    public int requestCounter = 0;
    // ---------------------- 耗时信息 ----------------------
    public long totalCostTime;
    // ---------------------- cdn信息 ----------------------
    public boolean freeFlow;
    public String originDomain;
    public String firstDomain;
    public String originUrl;
    public String headerHost;
    public boolean closePreheat;
    // ---------------------- 重试相关 ----------------------
    @Nullable
    public Stack<LoadRecord> syncRecords;
    @Nullable
    public Stack<LoadRecord> asyncRecords;
    /**
     * Filled once by getSortedRecords and returned as is afterwards. Callers get this live list,
     * not a copy.
     */
    public final List<LoadRecord> retryRecords = new ArrayList<>();
    // ---------------------- 其他信息 ----------------------
    public Map<String, String> extraInfo;
    // ---------------------- 网络库相关信息 ----------------------
    @NonNull
    public String netLibrary = "empty";
    @Nullable
    public List<ConnectionStat> connections;
    public List<String> domains = new ArrayList<>();
    // ---------------------- 标记相关信息 ----------------------
    public String businessType;

    public CdnMonitorParams() {
    }

    /**
     * Comma-joins the retry types in sorted order; for example, records of types a and b give a,b.
     * With no records it returns no_need.
     */
    public String getAllRetryTypes() {
        List<LoadRecord> list = getSortedRecords();
        int len = list.size();
        if (len == 0) {
            return "no_need";
        }
        LoadRecord info;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            info = list.get(i);
            if (info != null) {
                sb.append(info.retryType);
                if (i != len - 1) {
                    sb.append(",");
                }
            }
        }
        return sb.toString();
    }

    @NonNull
    public List<LoadRecord> getSortedRecords() {
        synchronized (this) {
            if (retryRecords.size() > 0) {
                return retryRecords;
            }
            if (syncRecords != null && syncRecords.size() > 0) {
                for (LoadRecord info : syncRecords) {
                    if (info != null) {
                        retryRecords.add(info);
                    }
                }
                syncRecords.clear();
            }
            if (asyncRecords != null && asyncRecords.size() > 0) {
                for (LoadRecord info : asyncRecords) {
                    if (info != null) {
                        retryRecords.add(info);
                    }
                }
                asyncRecords.clear();
            }
            if (retryRecords.size() > 0) {
                Collections.sort(retryRecords);
            }
            return retryRecords;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = StringHelper.builderFrom("CdnMonitorParams{allRetryTypes=");
        sb.append(getAllRetryTypes()).append(", finishedType='");
        StringHelper.appendChar(sb, finishedType, '\'', ", finishedFetchType='");
        StringHelper.appendChar(sb, finishedFetchType, '\'', ", finishedException='");
        StringHelper.appendChar(sb, finishedException, '\'', ", originDomain='");
        StringHelper.appendChar(sb, originDomain, '\'', ", finishedDomain='");
        StringHelper.appendChar(sb, finishedDomain, '\'', ", originUrl='");
        StringHelper.appendChar(sb, originUrl, '\'', ", firstDomain='");
        StringHelper.appendChar(sb, firstDomain, '\'', ", finishedUrl='");
        StringHelper.appendChar(sb, finishedUrl, '\'', ", finishedCode='");
        sb.append(finishedCode).append('\'')
                .append(", domains=").append(domains.toString())
                .append(", requestCounter='").append(requestCounter).append('\'')
                .append(", businessType='");
        StringHelper.appendChar(sb, businessType, '\'', ", totalCostTime=");
        return StringHelper.appendLongChar(sb, totalCostTime, '}');
    }
}

/*
 * Tracks one load, identified by loadId, and turns its fetch outcomes into logs and monitoring
 * reports. reportFailed is called for each failed attempt. It logs the attempt, sends an error
 * report through CdnReport, and pushes a LoadRecord onto the sync or async stack in the shared
 * CdnMonitorParams. reportFinished closes the load: updateParams copies the final event into the
 * same params object, and a CdnFinishedReport built from that object is queued on the Image
 * executor. Any non-200 final result also goes through CdnReport.reportFetchResult.
 */
package app.cdn.monitor;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import app.cdn.strategy.AbControlManager;
import net.calnovan.sampling.CdnTimeUtils;
import app.util.StringHelper;

import java.util.List;
import java.util.Stack;

public class CdnEventListener {

    public final long loadId;

    public final String businessType;
    /**
     * When set, this adds a closePreheat entry to log lines. It is separate from the params
     * object's own closePreheat flag, which this class never touches.
     */
    public boolean closePreheat = false;

    /**
     * This object is owned by the listener and handed by reference to CdnFinishedReport, so the
     * report reads whatever the fields hold when it runs.
     */
    public final CdnMonitorParams params = new CdnMonitorParams();

    public CdnEventListener(long loadId, String businessType, String processName) {
        this.loadId = loadId;
        this.businessType = businessType;
        params.loadId = loadId;
        params.businessType = businessType;
        params.processName = processName;
    }

    /**
     * A null logMsg suppresses the error log. The params are updated before the reporting
     * decision, so the queued report sees the final event.
     */
    public final void reportFinished(@NonNull final FetchEvent fetchEvent, String logMsg) {
        if (logMsg != null) {
            Logger.e("Cdn.EventListener", businessType + logMsg + buildLogMessage(fetchEvent));
        }

        updateParams(fetchEvent);
        boolean isCancel = fetchEvent.cancel;
        final CdnMonitorParams params = this.params;
        if (CdnReport.bizId > 0 && params != null) {
            if (AbControlManager.instance == null) {
                AbControlManager.instance = AbControlManager.InstanceHolder.instance;
            }
            AbControlManager abControlManager = AbControlManager.instance;
            // Monitoring goes ahead when either the initialized flag or openMonitor is set.
            final boolean isEnable = AbControlManager.initialized || abControlManager.openMonitor;
            // reported is set before queuing, so a later call that sees the flag skips queuing
            // another finished report.
            if (isEnable && !params.reported) {
                params.reported = true;
                ThreadPoolDelegate.Holder.INSTANCE.executor.executeReserved(ThreadBiz.Image, "CdnReport#finishedReport",
                        new CdnFinishedReport(isCancel, params));
            }
        }

        // Any non-200 final code is also sent as a fetch failure, including a cancelled load.
        // reportFetchFailed drops cancelled ones itself.
        if (fetchEvent.errorCode != 200) {
            CdnReport.reportFetchResult(businessType, fetchEvent);
        }
    }

    /**
     * Runs under the listener's monitor and follows two rules. Once a 200 is stored, nothing
     * replaces it. An event of type ignore cannot replace a stored type that is set and not
     * ignore, but it may replace ignore or an unset type. For example, with stored type retry and
     * code 500, a new ignore event leaves everything as it was.
     */
    public final void updateParams(@NonNull final FetchEvent fetchEvent) {
        synchronized (this) {
            final CdnMonitorParams params = this.params;
            if (params.finishedCode == 200) {
                return;
            }
            String currThreadName = params.finishedType;
            String newThreadName = fetchEvent.type;
            if (currThreadName != null && !"ignore".equals(currThreadName) &&
                    "ignore".equals(newThreadName)) {
                return;
            }
            this.params.finishedCode = fetchEvent.errorCode;
            this.params.finishedUrl = fetchEvent.url;
            this.params.finishedDomain = fetchEvent.domain;
            this.params.finishedType = fetchEvent.type;
            this.params.finishedFetchType = fetchEvent.fetchType;
            this.params.totalCostTime = fetchEvent.total;
            this.params.requestCounter = fetchEvent.counter;
            this.params.finishedException = fetchEvent.exception == null ? null : fetchEvent.exception.toString();
            this.params.connections = fetchEvent.connections;
            this.params.domains = fetchEvent.allDomains;
        }
    }

    /**
     * Returns the cached connection text for the URL prefixed with a comma and a space, or an
     * empty string when nothing is cached, so callers can append the result directly.
     */
    public final String getConnectionInfo(String url) {
        StringBuilder sb = new StringBuilder();
        String connectionInfo = ConnectionInfoCache.connectionCache.get(url);
        if (!TextUtils.isEmpty(connectionInfo)) {
            sb.append(", ").append(connectionInfo);
        }
        return sb.toString();
    }

    /**
     * Builds the detail suffix for the finished log line. Cancel details and closePreheat appear
     * only when set.
     */
    public final String buildLogMessage(FetchEvent fetchEvent) {
        StringBuilder sb = StringHelper.builderFrom(", loadId:").append(loadId)
                .append(", fetchType:").append(fetchEvent.fetchType);

        if (fetchEvent.cancel) {
            sb.append(", cancel:true");
            sb.append(", cancelCost:").append(CdnTimeUtils.toMillis(fetchEvent.cancelCost));
        }
        sb.append(", counter:").append(fetchEvent.counter)
                .append(", lately:").append(fetchEvent.lately)
                .append(", total:").append(fetchEvent.total);

        if (closePreheat) {
            sb.append(", closePreheat:").append(closePreheat);
        }

        sb.append(", errorCode:").append(fetchEvent.errorCode)
                .append(", e:").append(fetchEvent.exception == null ? "" : fetchEvent.exception.toString())
                .append(", failedUrl:").append(fetchEvent.url)
                .append(", allDomains:").append(fetchEvent.allDomains);
        List<ConnectionStat> connections = fetchEvent.connections;
        // The last stat, at index counter - 1, is appended only when the list holds exactly
        // counter entries. For example, counter 3 with three stats appends the third.
        if (connections != null && connections.size() == fetchEvent.counter) {
            ConnectionStat info = fetchEvent.connections.get(fetchEvent.counter - 1);
            if (info != null) {
                sb.append(", ").append(info);
            }
        }
        String connectionInfo = getConnectionInfo(fetchEvent.url);
        if (!TextUtils.isEmpty(connectionInfo)) {
            sb.append(connectionInfo);
        }
        return sb.toString();
    }

    /**
     * Called for each failed attempt. A cancelled attempt gets a fixed message in place of logMsg.
     */
    public final void reportFailed(@NonNull FetchFailure fetchFailure, String logMsg) {
        if (fetchFailure.cancel) {
            logMsg = " load failed, no need retry";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(businessType).append(logMsg);
        sb.append(", loadId:").append(loadId)
                .append(", fetchType:").append(fetchFailure.fetchType);
        if (fetchFailure.cancel) {
            sb.append(", cancel:true");
            sb.append(", cancelCost:").append(CdnTimeUtils.toMillis(fetchFailure.cancelCost));
        }
        sb.append(", counter:").append(fetchFailure.counter)
                .append(", lately:").append(fetchFailure.lately)
                .append(", total:").append(fetchFailure.total);

        if (closePreheat) {
            sb.append(", closePreheat:").append(closePreheat);
        }

        sb.append(", errorCode:").append(fetchFailure.errorCode)
                .append(", e:").append(fetchFailure.exception == null ? "" : fetchFailure.exception.toString())
                .append(", failedUrl:").append(fetchFailure.url);

        if (fetchFailure.connection != null) {
            sb.append(", ").append(fetchFailure.connection);
        }
        String connectionInfo = getConnectionInfo(fetchFailure.url);
        if (!TextUtils.isEmpty(connectionInfo)) {
            sb.append(connectionInfo);
        }
        Logger.w("Cdn.EventListener", sb.toString());

        String businessType = this.businessType;

        int sampleRate = CdnReport.sampleRate;
        // reportFetchFailed applies its own filters for sample rate, cancel, switches and excluded
        // codes, so it is called unconditionally here.
        CdnReport.reportFetchFailed(businessType, fetchFailure.cancel, fetchFailure.fetchType, fetchFailure.url,
                fetchFailure.redirectDomain, fetchFailure.errorCode, fetchFailure.counter, fetchFailure.exception,
                fetchFailure.connection);// 业务监控

        // The record stores the attempt's domain as retryUrl and its lately value as costTime.
        // CdnFinishedReport later reads these records in sorted order.
        LoadRecord info = new LoadRecord();
        info.retryType = fetchFailure.type;
        info.fetchType = fetchFailure.fetchType;
        info.retryUrl = fetchFailure.domain;
        info.retryTimes = fetchFailure.counter;
        info.costTime = fetchFailure.lately;
        info.exceptionCode = fetchFailure.errorCode;
        info.exceptionDesc = fetchFailure.exception == null ? "" : fetchFailure.exception.toString();
        // Records go to the sync stack only when fetchType is sync, and to the async stack
        // otherwise. Both stacks are created lazily under the params lock, the same lock
        // getSortedRecords uses when it drains them.
        if ("sync".equals(fetchFailure.fetchType)) {
            synchronized (params) {
                if (params.syncRecords == null) {
                    params.syncRecords = new Stack<>();
                }
                params.syncRecords.push(info);
            }
        } else {
            synchronized (params) {
                if (params.asyncRecords == null) {
                    params.asyncRecords = new Stack<>();
                }
                params.asyncRecords.push(info);
            }
        }
    }

    /**
     * Marker type with no members, implemented by BusinessKey.
     */
    public interface Tag {
    }
}

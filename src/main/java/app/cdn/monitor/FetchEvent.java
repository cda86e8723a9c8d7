package app.cdn.monitor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.calnovan.sampling.CdnTimeUtils;

import java.util.List;

/**
 * Snapshot of one fetch. Both cost fields are computed once, at construction, so build it right
 * after the request ends or any later delay is counted in the costs.
 */
public class FetchEvent {

    @NonNull
    public String errorDesc;
    public final long connectCostMs;
    public final long requestCostMs;
    public final String url;
    public final String ip;
    public final boolean success;
    public final long sizeBytes;
    public final int httpCode;
    public final String protocol;
    public final String networkType;
    public final int errorCode;
    @Nullable
    public final Exception exception;
    @Nullable
    public final List<ConnectionStat> retryHistory;
    @NonNull
    public final List<String> ipList;

    public FetchEvent(long connectStartNanos, long requestStartNanos, String url, String ip, boolean success, long sizeBytes
            , int httpCode, String protocol, String networkType, int errorCode
            , @Nullable Exception exception, @Nullable List<ConnectionStat> retryRecord, @NonNull List<String> ipList, @NonNull String errorDesc) {
        // Both start values must be SystemClock.elapsedRealtimeNanos readings; a start of 0 gives
        // the time since boot instead of a cost.
        connectCostMs = CdnTimeUtils.elapsedMsSince(connectStartNanos);
        requestCostMs = CdnTimeUtils.elapsedMsSince(requestStartNanos);
        this.url = url;
        this.ip = ip;
        this.success = success;
        this.sizeBytes = sizeBytes;
        this.httpCode = httpCode;
        this.protocol = protocol;
        this.networkType = networkType;
        this.errorCode = errorCode;
        this.exception = exception;
        retryHistory = null;
        this.ipList = ipList;
        this.errorDesc = errorDesc;
    }

}

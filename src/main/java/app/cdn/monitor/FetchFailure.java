package app.cdn.monitor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.calnovan.sampling.CdnTimeUtils;

/**
 * Like FetchEvent, but it holds at most one ConnectionStat instead of a list and has no IP list.
 * Its costs are also fixed at construction.
 */
public class FetchFailure {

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
    public final ConnectionStat retryRecord;

    public FetchFailure(long connectStartNanos, long requestStartNanos, String url, String ip, boolean success, long sizeBytes
            , int httpCode, String protocol, String networkType, int errorCode
            , @Nullable Exception exception, @Nullable ConnectionStat retryRecord, @NonNull String errorDesc) {
        // Start values are elapsedRealtimeNanos readings; for example, a start 2,500,000 ns ago
        // gives a cost of 2 ms.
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
        this.retryRecord = null;
        this.errorDesc = errorDesc;
    }
}

/*
 * Has the same shape as the event type but carries at most one connection stat: the constructor
 * converts fetchStartNanos and createNanos into milliseconds elapsed at construction and stores
 * the rest as given. Only redirectDomain is mutable after creation.
 */
package app.cdn.monitor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.calnovan.sampling.CdnTimeUtils;

public class FetchFailure {

    @NonNull
    public String redirectDomain;

    /**
     * Elapsed milliseconds since fetchStartNanos, frozen when the object is built.
     */
    public final long lately;

    public final long total;

    public final String type;

    public final String fetchType;

    public final boolean cancel;

    public final long cancelCost;

    public final int counter;

    public final String url;

    public final String domain;

    public final int errorCode;

    @Nullable
    public final Exception exception;

    /**
     * A single nullable stat, where the event type holds a nullable list.
     */
    @Nullable
    public final ConnectionStat connection;

    public FetchFailure(long fetchStartNanos, long createNanos, String type, String fetchType, boolean cancel, long cancelCost
            , int counter, String url, String domain, int errorCode
            , @Nullable Exception exception, @Nullable ConnectionStat connection, @NonNull String redirectDomain) {
        // Timing is read here, so constructing the object late inflates both durations.
        lately = CdnTimeUtils.elapsedMsSince(fetchStartNanos);
        total = CdnTimeUtils.elapsedMsSince(createNanos);
        this.type = type;
        this.fetchType = fetchType;
        this.cancel = cancel;
        this.cancelCost = cancelCost;
        this.counter = counter;
        this.url = url;
        this.domain = domain;
        this.errorCode = errorCode;
        this.exception = exception;
        this.connection = connection;
        this.redirectDomain = redirectDomain;
    }
}

/*
 * Captures one fetch's outcome for monitoring: the constructor turns two monotonic nanosecond
 * start stamps into milliseconds elapsed at the moment of construction and copies the other
 * arguments as given. All fields are public, and only redirectDomain can be reassigned afterwards.
 */
package app.cdn.monitor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.calnovan.sampling.CdnTimeUtils;

import java.util.List;

public class FetchEvent {

    @NonNull
    public String redirectDomain;

    /**
     * Milliseconds from fetchStartNanos to construction; it is fixed once built, so the event
     * should be built when the fetch ends.
     */
    public final long lately;

    /**
     * Milliseconds from createNanos to construction, measured on the same clock as lately.
     */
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
     * Nullable, unlike allDomains, so readers must check it before iterating.
     */
    @Nullable
    public final List<ConnectionStat> connections;

    @NonNull
    public final List<String> allDomains;

    public FetchEvent(long fetchStartNanos, long createNanos, String type, String fetchType, boolean cancel, long cancelCost
            , int counter, String url, String domain, int errorCode
            , @Nullable Exception exception, @Nullable List<ConnectionStat> connections, @NonNull List<String> allDomains, @NonNull String redirectDomain) {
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
        this.connections = connections;
        this.allDomains = allDomains;
        this.redirectDomain = redirectDomain;
    }

}

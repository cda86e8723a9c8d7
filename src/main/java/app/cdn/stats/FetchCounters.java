/*
 * Atomic request and failure counts plus an enable flag that starts true; the api argument is not
 * kept.
 */
package app.cdn.stats;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class FetchCounters {

    public final AtomicInteger requestCount = new AtomicInteger(0);
    public final AtomicInteger failCount = new AtomicInteger(0);
    public final AtomicBoolean enabled = new AtomicBoolean(true);

    public FetchCounters(String api) {
    }

}

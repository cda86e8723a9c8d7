/*
 * One atomic counter and an enable flag that starts true; the api argument is not kept.
 */
package app.cdn.stats;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class LoadCounters {

    public final AtomicInteger counter = new AtomicInteger(0);
    public final AtomicBoolean enabled = new AtomicBoolean(true);

    public LoadCounters(String api) {
    }

}

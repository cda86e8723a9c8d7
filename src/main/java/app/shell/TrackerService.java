/*
 * Reporting sink for tracking data: events, timings and counters each take a long value plus maps
 * of string, float or long extras, alongside single codes, errors, bundles and names.
 */
package app.shell;

import android.os.Bundle;

import java.util.Map;

public interface TrackerService {

    void trackEvent(long category, Map<String, String> action, Map<String, Float> label);

    void trackCode(int i, String failed);

    void trackTiming(long value, Map<String, String> strings, Map<String, Float> floats);

    void trackCounter(long itemSku, Map<String, String> orderId, Map<String, Long> orderSubId,
                      Map<String, Float> price);

    void trackError(Throwable th);

    void trackBundle(Bundle bundle);

    void trackName(String viewName);
}

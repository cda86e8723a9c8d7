/*
 * Holds CdnUrlFilter detectors in a HashMap keyed by string, with one instance built through
 * InstanceHolder; AsyncDetectTask looks detectors up here.
 */
package app.cdn.strategy;

import java.util.HashMap;
import java.util.Map;

import app.cdn.request.CdnUrlFilter;

public class DetectorRegistry {
    public final Map<String, CdnUrlFilter> detectors;

    private DetectorRegistry() {
        detectors = new HashMap<>();
    }
    public static DetectorRegistry instance;

    public static class InstanceHolder {
        public static DetectorRegistry instance = new DetectorRegistry();
    }
}

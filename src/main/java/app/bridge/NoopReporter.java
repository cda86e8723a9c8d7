/*
 * Implements the tracker interface with seven callbacks whose bodies are all empty, so errors,
 * timings, status codes, names, counters, events and bundles passed in are accepted and dropped
 * with no effect.
 */
package app.bridge;

import android.os.Bundle;

import app.shell.TrackerService;

import java.util.Map;

public class NoopReporter implements TrackerService {
    /**
     * Holds no state, so any number of instances behave the same.
     */
    public NoopReporter() {
    }

    @Override
    public void trackError(Throwable error) {

    }

    @Override
    public void trackTiming(long duration, Map<String, String> strings, Map<String, Float> floats) {

    }

    @Override
    public void trackCode(int status, String codeName) {

    }

    @Override
    public void trackName(String eventName) {

    }

    @Override
    public void trackCounter(long eventValue, Map<String, String> strings, Map<String, Long> longs, Map<String, Float> floats) {

    }

    @Override
    public void trackEvent(long eventValue, Map<String, String> strings, Map<String, Float> floats) {

    }

    @Override
    public void trackBundle(Bundle value) {

    }
}

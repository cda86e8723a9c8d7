/*
 * Process-wide static maps from salt to cached sample value, one map per id source, shared by all
 * callers.
 */
package net.calnovan.sampling;

import java.util.concurrent.ConcurrentHashMap;

public class SamplingCache {
    public final static ConcurrentHashMap<String, Integer> androidIdCache = new ConcurrentHashMap<>();

    public final static ConcurrentHashMap<String, Integer> pddIdCache = new ConcurrentHashMap<>();
}

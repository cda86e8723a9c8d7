/*
 * Pairs a tag with a ThreadPoolExecutor for a PoolMonitor, and addPoolInfo writes both into report
 * maps. Two bounded maps keyed by runnable (capacity 32) and by thread (capacity 16) drop their
 * oldest-inserted entry once full. enabled starts false.
 */
package com.valdanor.pinduoduo.basekit.thread.threadpool;

import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.logger.Log;
import vendor.lib.module.monitor.pool.track.PoolMonitor;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

public class ThreadPoolMonitor implements PoolMonitor {

    public volatile boolean enabled = false;

    public final String poolTag;
    public final ThreadPoolExecutor threadPool;

    public final LruMap<Runnable, Long> runnableTimes = new LruMap<>(32);
    public final LruMap<Thread, Long> threadTimes = new LruMap<>(16);

    public ThreadPoolMonitor(final String poolTag, final ThreadPoolExecutor threadPool) {
        Log.info("ThreadPoolMonitor","constructor ThreadPoolExecutor " + threadPool);
        this.poolTag = poolTag;
        this.threadPool = threadPool;
    }

    /**
     * Does nothing for a null pool; otherwise it puts "poolTag" and "threadPool", overwriting
     * earlier values; ThreadPoolExecutor.toString includes run state, pool size, active, queued
     * and completed task counts.
     */
    public final void addPoolInfo(Map<String, String> extraMap) {
        if (threadPool == null) {
            return;
        }
        extraMap.put("poolTag", poolTag);
        String threadPoolStr = threadPool.toString();
        extraMap.put("threadPool", threadPoolStr);
        Log.info("ThreadPoolMonitor","poolTag " + poolTag + " threadPool " + threadPoolStr);
    }

    /**
     * Built with LinkedHashMap's default insertion order, so the eldest entry is the first
     * inserted, not the least recently read.
     */
    public static class LruMap<K, V> extends LinkedHashMap {
        public int maxSize;

        public LruMap(int maxSize) {
            this.maxSize = maxSize;
        }

        @Nullable
        private V getHead() {
            if (entrySet() == null || entrySet().isEmpty()) {
                return null;
            }
            // The first entry in iteration order is the oldest entry still held.
            Map.Entry entry = (Map.Entry) (entrySet().iterator().next());
            if (entry == null) {
                return null;
            }
            return (V) entry.getValue();
        }

        /** Returns the value stored for the key, or the eldest value when there is none. */
        @Nullable
        public V getLastValue(K key) {
            // A missing key and a key mapped to null both fall back to the head; for example, with
            // {a→1, b→2}, getLastValue(c) returns 1.
            Object value = null;
            if (containsKey(key)) {
                value = get(key);
            }
            if (value == null) {
                return getHead();
            }
            //noinspection unchecked
            return (V) value;
        }

        @Override
        public boolean removeEldestEntry(Map.Entry eldest) {
            // Runs after each put: with maxSize 32, the 33rd distinct key evicts the
            // first-inserted entry, keeping the size at 32.
            return size() > maxSize;
        }
    }
}

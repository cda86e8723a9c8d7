/*
 * Builds a thread-safe, String-keyed map through chained calls, and map returns the live
 * ConcurrentHashMap. The put methods skip entries with a null key or value, so create("a",
 * x).put("b", null) yields just {a=x}.
 */
package com.valdanor.pinduoduo.arch.vita.utils;

import android.text.TextUtils;

import androidx.core.util.Pair;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Maps<V> {
    private final Map<String, V> map = new ConcurrentHashMap<>();

    private Maps(String k, V v) {
        // Unlike put, the key-value constructor also skips empty keys, not just null keys and null
        // values.
        if(!TextUtils.isEmpty(k) && v != null) {
            this.map.put(k, v);
        }
    }

    public static <V> Maps<V> create(Pair<String, V> pair) {
        // Passes nulls to the constructor, which skips them, so the map starts empty.
        Maps<V> vMaps = new Maps<>(null, null);
        if(pair != null) {
            vMaps.map.put(pair.first, pair.second);
        }
        return vMaps;
    }

    public Map<String, V> map() {
        return this.map;
    }

    public Maps<V> put(Pair<String, V> pair) {
        if(pair != null && pair.first != null && pair.second != null) {
            this.map.put(pair.first, pair.second);
        }

        return this;
    }

    public Maps<V> putAll(Map<String, V> map) {
        if(map != null) {
            this.map.putAll(map);
        }
        return this;
    }

    public static <V> Maps<V> create(String key, V value) {
        return new Maps<>(key, value);
    }

    public Maps<V> put(String key, V value) {
        if(key != null && value != null) {
            this.map.put(key, value);
        }

        return this;
    }

    public static <V> Maps<V> create(Map<String, V> map) {
        Maps<V> vMaps = new Maps<>(null, null);
        if(map != null) {
            vMaps.map.putAll(map);
        }
        return vMaps;
    }
}

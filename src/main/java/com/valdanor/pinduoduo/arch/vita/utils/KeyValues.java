/*
 * Builds a String-to-String ArrayMap through chained put calls; build returns that same live map,
 * not a copy.
 */
package com.valdanor.pinduoduo.arch.vita.utils;

import androidx.collection.ArrayMap;

import java.util.Map;

public class KeyValues {

    private final Map<String, String> map = new ArrayMap<>();

    private KeyValues() {

    }

    public static KeyValues create() {
        return new KeyValues();
    }

    public Map<String, String> build() {
        return map;
    }

    public KeyValues put(String key, String value) {
        map.put(key, value);
        return this;
    }
}

/*
 * Concurrent map from a string key to RegistryEntry records, each holding a name, a string value
 * and a nullable Boolean flag; the constructor takes the value before the flag.
 */
package com.valdanor.pinduoduo.apollo.abexp;

import java.util.concurrent.ConcurrentHashMap;

public class ExpRegistry {
    public final ConcurrentHashMap<String, RegistryEntry> entries = new ConcurrentHashMap<>();

    public static class RegistryEntry {
        public String name;
        public Boolean flag;
        public String value;

        public RegistryEntry(String name, String value, Boolean flag) {
            this.name = name;
            this.flag = flag;
            this.value = value;
        }

    }
}

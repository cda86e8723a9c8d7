package com.valdanor.pinduoduo.mmkv.constants;

/**
 * The business a store of the app belongs to; its name prefixes the store's id.
 */
public enum MMKVModuleSource {
    Network("network");

    /**
     * Changing this text changes every store id built from it, leaving earlier data behind.
     */
    private final String name;

    MMKVModuleSource(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

package com.valdanor.pinduoduo.oaid.interfaces;

public interface INumberUtils {
    /**
     * Parses value, falling back to defaultValue where the implementation can't parse it.
     */
    int parseInt(String value, int defaultValue);
}

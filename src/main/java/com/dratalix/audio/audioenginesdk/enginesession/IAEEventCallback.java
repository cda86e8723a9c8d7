package com.dratalix.audio.audioenginesdk.enginesession;

import java.util.Map;

/**
 * The host's answers to the engine: its experiment switches, and where the engine's report values
 * go.
 */
public interface IAEEventCallback {
    boolean ae_abBoolKeyValue(String abKey, boolean defaultValue);

    /**
     * Report values arrive split by type into three maps.
     */
    void ae_reportInfo(Map<String, String> stringValues, Map<String, Long> longValues, Map<String, Float> floatValues);
}

/*
 * Plain holder for three string-keyed maps: default values, override values and long timestamps.
 */
package com.valdanor.pinduoduo.config.model;

import java.util.Map;

public class ConfigMaps {
    public Map<String, String> defaultValues;
    public Map<String, String> overrideValues;
    public Map<String, Long> timestamps;
}

package com.valdanor.pinduoduo.arch.config.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * A full config payload: every config key with its conditional value.
 */
public class ConfigBean implements Serializable {
    /**
     * FullValue must be Serializable too, or serializing a bean that has entries fails.
     */
    public Map<String, FullValue> configs;
}

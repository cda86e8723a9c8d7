package com.valdanor.pinduoduo.pmm.metricsampling;

import com.valdanor.pinduoduo.pmm.sampling.PMMModelConfig;

/**
 * Marker subclass of PMMModelConfig; it adds no fields or behaviour of its own.
 */
public class DefaultModelConfig extends PMMModelConfig {
}

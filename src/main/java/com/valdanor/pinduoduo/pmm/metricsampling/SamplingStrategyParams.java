package com.valdanor.pinduoduo.pmm.metricsampling;

/**
 * How one item of a sampling model is sampled when it has its own strategy; its presence is what
 * PMMSamplingManager checks.
 */
public class SamplingStrategyParams {
}

package com.valdanor.pinduoduo.pmm.metricsampling;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.pmm.sampling.PMMModelConfig;

/**
 * Sampling model whose items all take the model's default rate and no strategy of their own.
 */
public class BackupModelConfig extends PMMModelConfig {
    /** Every item of the model is sampled at the model's default rate. */
    @Override
    public int getSamplingRate(@NonNull String key) {
        return getDefaultSamplingRate();
    }

    /** No item has a strategy of its own. */
    @Override
    public SamplingStrategyParams getSamplingStrategyParams(@NonNull String key) {
        return null;
    }
}

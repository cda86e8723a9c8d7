/*
 * Re-parses the metric sampling settings into the given manager whenever the
 * "pmm.pmm-metric-sampling" key changes, and ignores all other keys.
 */
package com.valdanor.pinduoduo.pmm.metricsampling;

import androidx.annotation.Nullable;

import com.valdanor.core.config.Configuration;

import config.api.ConfigChangeListener;

public class MetricConfigListener implements ConfigChangeListener {
    public final PMMSamplingManager manager;

    public MetricConfigListener(PMMSamplingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onConfigChanged(@Nullable String key, @Nullable String prev, @Nullable String curr) {
        if ("pmm.pmm-metric-sampling".equals(key)) {
            // The new value is read back from Configuration rather than taken from curr, and the
            // "onConfigChanged" label keeps cold-start results from being recomputed.
            manager.parseSamplingConfig(Configuration.getInstance().getConfiguration("pmm.pmm-metric-sampling", ""), "onConfigChanged");
        }
    }
}

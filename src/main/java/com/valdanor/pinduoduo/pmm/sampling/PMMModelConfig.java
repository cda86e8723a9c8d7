/*
 * Base for per-category sampling settings that Gson fills through @SerializedName keys, with
 * subclasses supplying a rate and strategy parameters per key. Unset integer fields fall back to
 * 10000 in their getters. isIgnoreGlobalSampling checks whether a key is in the configured ignore
 * list.
 */
package com.valdanor.pinduoduo.pmm.sampling;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.pmm.metricsampling.SamplingStrategyParams;

import java.util.List;

@Keep
public abstract class PMMModelConfig {
    @SerializedName("default")
    @Nullable
    private Integer defaultSamplingRate;

    @SerializedName("global")
    @Nullable
    private Integer globalSamplingRate;

    @SerializedName("ignoreGlobalList")
    @Nullable
    private List<String> ignoreGlobalList;

    @SerializedName("coldStartOnlyList")
    @Nullable
    private List<String> coldStartOnlyList;

    @Nullable
    public List<String> getColdStartOnlyList() {
        return coldStartOnlyList;
    }

    public int getDefaultSamplingRate() {
        // The boxed Integer separates an absent JSON key (null) from 0, so absent yields 10000
        // while an explicit 0 returns 0.
        return defaultSamplingRate == null ? 10000 : defaultSamplingRate;
    }

    public int getGlobalSamplingRate() {
        return globalSamplingRate == null ? 10000 : globalSamplingRate;
    }

    public abstract int getSamplingRate(@NonNull String key);

    @Nullable
    public abstract SamplingStrategyParams getSamplingStrategyParams(@NonNull String key);

    @Nullable
    public List<String> getIgnoreGlobalList() {
        return ignoreGlobalList;
    }

    public boolean isIgnoreGlobalSampling(String key) {
        // contains runs only when CommandCommands.isEmpty reports the list non-empty; otherwise
        // the result is false.
        return !CommandCommands.isEmpty(ignoreGlobalList) && ignoreGlobalList.contains(key);
    }
}

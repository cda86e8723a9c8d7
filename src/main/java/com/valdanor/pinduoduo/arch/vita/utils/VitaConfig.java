/*
 * Loads the cleaning configuration as JSON from the config center, using a built-in JSON default
 * when the key is not set.
 */
package com.valdanor.pinduoduo.arch.vita.utils;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.arch.vita.cleaner.CleanConfig;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.foundation.util.JsonUtils;

public class VitaConfig {

    @NonNull
    public static CleanConfig getCleanConfig() {
        final String configStr = VitaContext.getConfigCenter().getConfiguration("component.vita_clean_config",
                "{\"file_threshold\":340,\"target_size\":320,\"active_days\":30,\"cold_start_times\":7,\"days_without_use\":30,\"keep_tags\":[\"so\",\"builtInOnly\"],\"clean_tags\":[\"resource\",\"code\"]}");
        CleanConfig cleanConfig = JsonUtils.fromJson(configStr, CleanConfig.class);
        // When parsing gives null, a default-constructed CleanConfig is returned instead, so
        // callers never receive null.
        return cleanConfig == null ? new CleanConfig() : cleanConfig;
    }
}

/*
 * Keeps UploadConfigManager.splitThreshold in step with the "galerie_upload.split_threshold"
 * config key, which the manager's constructor registers this listener for.
 */
package com.valdanor.pinduoduo.galerie.upload.config;

import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;

import config.api.ConfigChangeListener;

public class SplitThresholdConfigListener implements ConfigChangeListener {
    public final UploadConfigManager config;

    public SplitThresholdConfigListener(UploadConfigManager config) {
        this.config = config;
    }

    @Override
    public void onConfigChanged(@Nullable String key, @Nullable String oldValue, @Nullable String newValue) {
        // A null value keeps the current threshold. A non-number falls back to 5242880, not to the
        // previous value: "abc" after "8388608" gives 5242880.
        if ("galerie_upload.split_threshold".equals(key) && newValue != null) {
            config.splitThreshold = UploadConfigManager.parseLong(newValue, 5242880L);
            Logger.i("Galerie.Upload.ConfigUtils", "update splitThreshold: %d", config.splitThreshold);
        }
    }
}

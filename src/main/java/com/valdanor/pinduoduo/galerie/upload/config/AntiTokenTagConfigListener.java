/*
 * Keeps UploadConfigManager.antiTokenTagMap in step with the "galerie_upload.anti_token_tag"
 * config key, which the manager's constructor registers this listener for. Each change is parsed
 * from JSON and logged.
 */
package com.valdanor.pinduoduo.galerie.upload.config;

import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.foundation.util.JsonUtils;

import config.api.ConfigChangeListener;

import java.util.Map;

public class AntiTokenTagConfigListener implements ConfigChangeListener {
    public final UploadConfigManager config;

    public AntiTokenTagConfigListener(UploadConfigManager config) {
        this.config = config;
    }

    @Override
    public void onConfigChanged(@Nullable String key, @Nullable String oldValue, @Nullable String newValue) {
        if ("galerie_upload.anti_token_tag".equals(key) && newValue != null) {
            // Swaps in a freshly parsed map instead of editing the old one. The raw Map result
            // goes unchecked into a Map<String, List<String>> field.
            config.antiTokenTagMap = JsonUtils.fromJson(newValue, Map.class);
            Logger.i("Galerie.Upload.ConfigUtils", "enableAntiTokenTagMap Update: %s", config.antiTokenTagMap);
        }
    }
}

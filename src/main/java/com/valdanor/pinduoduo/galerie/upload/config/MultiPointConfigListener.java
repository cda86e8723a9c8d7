/*
 * Keeps UploadConfigManager.multiPointTagMap in step with the "galerie_upload.multi_point" config
 * key, which the manager's constructor registers this listener for. Each change is parsed from
 * JSON and logged.
 */
package com.valdanor.pinduoduo.galerie.upload.config;

import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.foundation.util.JsonUtils;

import config.api.ConfigChangeListener;

import java.util.Map;

public class MultiPointConfigListener implements ConfigChangeListener {
    public final UploadConfigManager config;

    public MultiPointConfigListener(UploadConfigManager config) {
        this.config = config;
    }

    @Override
    public void onConfigChanged(@Nullable String key, @Nullable String oldValue, @Nullable String newValue) {
        // A null new value keeps the previous map. Any other value replaces the field with a new
        // map parsed from the JSON string.
        if ("galerie_upload.multi_point".equals(key) && newValue != null) {
            config.multiPointTagMap = JsonUtils.fromJson(newValue, Map.class);
            Logger.i("Galerie.Upload.ConfigUtils", "excludeMultiPointTagMap Update: %s", config.multiPointTagMap);
        }
    }
}

/*
 * Keeps UploadConfigManager.antiTokenPathMap in step with the "galerie_upload.anti_token_path"
 * config key, which the manager's constructor registers this listener for. Each change is parsed
 * from JSON and logged.
 */
package com.valdanor.pinduoduo.galerie.upload.config;

import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.foundation.util.JsonUtils;

import config.api.ConfigChangeListener;

import java.util.Map;

public class AntiTokenPathConfigListener implements ConfigChangeListener {
    public final UploadConfigManager config;

    public AntiTokenPathConfigListener(UploadConfigManager config) {
        this.config = config;
    }

    @Override
    public void onConfigChanged(@Nullable String key, @Nullable String oldValue, @Nullable String newValue) {
        // The key is checked even though registration is per key. A null new value skips the
        // update, so the previous map stays.
        if ("galerie_upload.anti_token_path".equals(key) && newValue != null) {
            config.antiTokenPathMap = JsonUtils.fromJson(newValue, Map.class);
            Logger.i("Galerie.Upload.ConfigUtils", "enableAntiTokenPathMap Update: %s", config.antiTokenPathMap);
        }
    }
}

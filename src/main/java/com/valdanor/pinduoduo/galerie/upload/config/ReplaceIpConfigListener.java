/*
 * Keeps UploadConfigManager.replaceIpMap, a map from host to a list of address strings, in step
 * with the "galerie_upload.replace_ip" config key. The manager's constructor registers this
 * listener for that key.
 */
package com.valdanor.pinduoduo.galerie.upload.config;

import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.foundation.util.JsonUtils;

import config.api.ConfigChangeListener;

import java.util.Map;

public class ReplaceIpConfigListener implements ConfigChangeListener {

    public final UploadConfigManager config;

    public ReplaceIpConfigListener(UploadConfigManager config) {
        this.config = config;
    }

    @Override
    public void onConfigChanged(@Nullable String key, @Nullable String oldValue, @Nullable String newValue) {
        // A null new value keeps the previous map. Otherwise a freshly parsed map replaces the
        // field and is logged.
        if ("galerie_upload.replace_ip".equals(key) && newValue != null) {
            config.replaceIpMap = JsonUtils.fromJson(newValue, Map.class);
            Logger.i("Galerie.Upload.ConfigUtils", "replaceConfigMap Update: %s", config.replaceIpMap);
        }
    }
}

/*
 * Keeps UploadConfigManager.ipv4ToIpv6DomainMap, a host-to-IPv6-host map, in step with the
 * "galerie_upload.force_ipv6_domain" config key. The manager's constructor registers this listener
 * for that key. Each change is logged.
 */
package com.valdanor.pinduoduo.galerie.upload.config;

import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.foundation.util.JsonUtils;

import config.api.ConfigChangeListener;

import java.util.Map;

public class Ipv6DomainConfigListener implements ConfigChangeListener {
    public final UploadConfigManager config;

    public Ipv6DomainConfigListener(UploadConfigManager config) {
        this.config = config;
    }

    @Override
    public void onConfigChanged(@Nullable String key, @Nullable String oldValue, @Nullable String newValue) {
        // A null new value leaves the current mapping in place. Any other value replaces the whole
        // map rather than merging into it.
        if ("galerie_upload.force_ipv6_domain".equals(key) && newValue != null) {
            config.ipv4ToIpv6DomainMap = JsonUtils.fromJson(newValue, Map.class);
            Logger.i("Galerie.Upload.ConfigUtils", "update ipv4ToIpv6DomainMap:" + config.ipv4ToIpv6DomainMap);
        }
    }
}

/*
 * Decides per URL whether a request uses the multicast long link by matching the URL's path
 * against a list of API paths read from configuration. The single instance loads the list when it
 * is built, with the heartbeat path as the default. A config listener replaces the list whenever
 * that key changes.
 */
package com.valdanor.basiccomponent.titan;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.basiccomponent.titan.util.UrlUtils;
import com.valdanor.core.config.Configuration;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.foundation.util.JsonUtils;

import config.api.ConfigChangeListener;

import java.util.ArrayList;
import java.util.List;

public class RequestChannelSelector {
    private static final String CONFIG_KEY = "titan.request_channel_longlink_config";
    private static final String TAG = "RequestChannelSelector";

    private static RequestChannelSelector sInstance;

    /**
     * Replaced as a whole on each valid config update, never edited in place.
     */
    private List<String> enableMulticastLinkApis = new ArrayList<>();

    @NonNull
    public static RequestChannelSelector getInstance() {
        // The whole check runs under the class lock, so at most one instance is ever created.
        synchronized (RequestChannelSelector.class) {
            if (sInstance == null) {
                synchronized (RequestChannelSelector.class) {
                    if (sInstance == null) {
                        sInstance = new RequestChannelSelector();
                    }
                }
            }
            return sInstance;
        }
    }

    private RequestChannelSelector() {
        updateConfig(Configuration.getInstance().getConfiguration(CONFIG_KEY, "[\"/api/herb/live/heartbeat\"]"), true);
        Configuration.getInstance().registerListener(CONFIG_KEY, new ConfigChangeListener() {
            @Override
            public void onConfigChanged(@Nullable String key, @Nullable String prevConf, @Nullable String currentConf) {
                if (TextUtils.equals(CONFIG_KEY, key)) {
                    updateConfig(currentConf, false);
                }
            }
        });
    }

    private void updateConfig(@Nullable String currentConf, boolean isInit) {
        try {
            Logger.i(TAG, "updateConfig:isInit:%s json:%s", isInit, currentConf);
            // A null or empty config keeps the previous list, and a parse failure is logged and
            // also leaves the list unchanged.
            if (!TextUtils.isEmpty(currentConf)) {
                enableMulticastLinkApis = JsonUtils.fromJsonList(currentConf, String.class);
            }
        } catch (Throwable e) {
            Logger.e(TAG, "parseError:%s", e.getMessage());
        }
    }

    public boolean enableUseMulticastLink(@Nullable String url) {
        boolean enable = false;
        try {
            if (!TextUtils.isEmpty(url)) {
                // A null or empty URL is never enabled, and any exception from path extraction or
                // matching is logged and treated as not enabled.
                enable = UrlUtils.isApiMatch(UrlUtils.getPathFromUrl(url), enableMulticastLinkApis);
            }
        } catch (Throwable e) {
            Logger.e(TAG, "enableUseMulticastLink:%s", e.getMessage());
        }
        if (enable) {
            Logger.i(TAG, "use multicastLongLink:%s", url);
        }
        return enable;
    }
}

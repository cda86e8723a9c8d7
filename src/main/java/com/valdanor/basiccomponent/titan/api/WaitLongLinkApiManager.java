/*
 * Answers, for a given url, whether wait-long-link handling is enabled, by combining an A/B flag
 * with a JSON list of API paths taken from remote configuration. Both values sit in static fields.
 * The singleton's constructor loads them and then keeps them current through an A/B change
 * listener and a config change listener. enableWaitLongLink reads the fields on each call, so
 * getInstance must run first for them to be loaded and kept current.
 */
package com.valdanor.basiccomponent.titan.api;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.valdanor.basiccomponent.titan.util.UrlUtils;
import com.valdanor.core.ab.AbTest;
import com.valdanor.core.config.Configuration;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.foundation.util.JsonUtils;

import exp.listener.AbChangeListener;
import config.api.ConfigChangeListener;

import java.util.ArrayList;
import java.util.List;

public class WaitLongLinkApiManager {
    private static final String ABTEST_KEY_FOR_WAITLONGLINKAPI = "ab_enable_api_wait_longLink_60800";
    private static final String CONFIG_KEY_FOR_WAITLONGLINKAPI = "titan.api_wait_longlink_config";
    private static final String TAG = "WaitLongLinkApiManager";
    private static boolean enableWaitLongLinkApi = false;
    private static WaitLongLinkApiManager sIntance;
    private static List<String> enableWaitLongLinkApiList = new ArrayList<>();

    private WaitLongLinkApiManager() {
        enableWaitLongLinkApi = AbTest.instance().isFlowControl("ab_enable_api_wait_longLink_60800", false);
        Logger.i(TAG, "init enableWaitLongLinkApi:%s", Boolean.valueOf(enableWaitLongLinkApi));
        AbTest.instance().addAbChangeListener(new AbChangeListener() {
            public void onABChanged() {
                WaitLongLinkApiManager.enableWaitLongLinkApi = AbTest.instance().isFlowControl("ab_enable_api_wait_longLink_60800", false);
                Logger.i(WaitLongLinkApiManager.TAG, "update enableWaitLongLinkApi:%s", Boolean.valueOf(WaitLongLinkApiManager.enableWaitLongLinkApi));
            }
        });
        // Loads the current config before registering the listener. With the empty default, a
        // missing config leaves the list empty.
        updateConfig(Configuration.getInstance().getConfiguration("titan.api_wait_longlink_config", ""), true);
        Configuration.getInstance().registerListener("titan.api_wait_longlink_config", new ConfigChangeListener() {
            @Override
            public void onConfigChanged(@Nullable String key, @Nullable String prev, @Nullable String curr) {
                if (TextUtils.equals("titan.api_wait_longlink_config", key)) {
                    WaitLongLinkApiManager.this.updateConfig(curr, false);
                }
            }
        });
    }

    public static WaitLongLinkApiManager getInstance() {
        if (sIntance == null) {
            synchronized (WaitLongLinkApiManager.class) {
                if (sIntance == null) {
                    sIntance = new WaitLongLinkApiManager();
                }
            }
        }
        return sIntance;
    }

    /**
     * An empty string keeps the previous list instead of clearing it, while JSON that fails to
     * parse resets the list to empty. For example, ["/api/a","/api/b"] becomes a list of two
     * entries.
     */
    private void updateConfig(String apiConfig, boolean isInit) {
        try {
            Logger.i(TAG, "isInit:%s,updateConfig:%s", Boolean.valueOf(isInit), apiConfig);
            if (!TextUtils.isEmpty(apiConfig)) {
                enableWaitLongLinkApiList = JsonUtils.fromJsonList(apiConfig, String.class);
            }
        } catch (Throwable e) {
            enableWaitLongLinkApiList = new ArrayList<>();
            Logger.e(TAG, "e:%s", e.getMessage());
        }
    }

    /**
     * Returns false whenever the A/B flag is off or the url is empty. Otherwise it matches the
     * url's path against the configured list with UrlUtils.isApiMatch.
     */
    public boolean enableWaitLongLink(String url) {
        if (!enableWaitLongLinkApi || TextUtils.isEmpty(url)) {
            return false;
        }
        return UrlUtils.isApiMatch(UrlUtils.getPathFromUrl(url), enableWaitLongLinkApiList);
    }
}

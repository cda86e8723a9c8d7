/*
 * Holds a process-wide list of API filter patterns parsed from the "pmm.api_filter_config"
 * configuration entry. The static initializer loads it once, when the class is first initialized,
 * and loads it again whenever the registered listener reports a change to that key. Each load
 * replaces the static config reference as a whole.
 */
package com.valdanor.pinduoduo.pmm.utils;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.valdanor.core.config.Configuration;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.foundation.util.JsonUtils;

import config.api.ConfigChangeListener;

import java.util.List;

public class ApiReportFilter {

    @Keep
    public static class ApiReportFilterConfig {

        @Nullable
        @SerializedName("api_filter_list")
        public List<String> apiFilterList;
    }

    /**
     * Public and non-final; loadConfig reassigns it and never changes the list in place.
     */
    public static ApiReportFilterConfig config;

    static {
        //加载配置
        loadConfig();
        //监听配置
        Configuration.getInstance().registerListener("pmm.api_filter_config", new ConfigChangeListener() {
            @Override
            public void onConfigChanged(@Nullable String key, @Nullable String oldValue, @Nullable String newValue) {
                // Callbacks for any other key are ignored, so only this entry triggers a reload.
                if (TextUtils.equals(key, "pmm.api_filter_config")) {
                    loadConfig();
                }
            }
        });
    }

    public static void loadConfig() {
        // The embedded JSON is the fallback passed to getConfiguration; it lists suffixes and path
        // fragments such as ".png" and "/api/pmm".
        String configStr = Configuration.getInstance().getConfiguration("pmm.api_filter_config",
                "{\n" + "    \"api_filter_list\": [\n" + "        \".png\",\n" + "        \".gif\",\n" + "        \".apk\",\n" + "        \".cl\",\n" + "        \"/api/cmt\",\n" +
                        "        \"/api/page\",\n" + "        \"/api/pmm\",\n" + "        \"/titan/heartbeat\"\n" + "    ]\n" + "}");
        Logger.i("PddReport.PMMTransferUtil", "parseApiFilterConfig, configStr:" + configStr);
        // Readers should take the reference once, since a reload from the listener may swap it
        // between two accesses.
        config = JsonUtils.fromJson(configStr, ApiReportFilterConfig.class);
    }
}

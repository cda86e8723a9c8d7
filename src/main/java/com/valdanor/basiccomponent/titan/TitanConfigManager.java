/*
 * Serves two config-driven values: an IPC buffer threshold, and a map of integer pairs exposed as
 * wake-lock max times. The threshold is read from configuration on the first request and then kept
 * current by a config listener. The map gets its defaults plus an optional JSON override, and only
 * while it is empty.
 */
package com.valdanor.basiccomponent.titan;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valdanor.basiccomponent.titan.util.NumberUtil;
import com.valdanor.core.ab.AbTest;
import com.valdanor.core.config.Configuration;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.gsonmonitor.GsonPauseUtils;

import config.api.ConfigChangeListener;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class TitanConfigManager {

    public static final String TAG = "TitanExperimentManager";
    @NonNull
    private static volatile HashMap<Integer, Integer> wakeLockTimeMap = new HashMap<>();

    /**
     * Holds 0 until the first getIPCBufferThresholdValue call; it is volatile so values set by the
     * listener are seen by readers on other threads.
     */
    private static volatile int THRESHOLD = 0;

    private static final AtomicBoolean thresholdHasInit = new AtomicBoolean(false);
    private static String KEY_IPCBUFFER_THRESHOLD = "titan.ipcbuffer_threshold_6530";

    public static long getIPCBufferThresholdValue() {

        // compareAndSet lets only the first caller read the config and register the listener, so
        // repeated calls never register a second listener.
        if (thresholdHasInit.compareAndSet(false, true)) {
            String configuration = Configuration.getInstance().getConfiguration(KEY_IPCBUFFER_THRESHOLD, "102400");
            THRESHOLD = NumberUtil.parseInt(configuration, 100);
            Configuration.getInstance().registerListener(KEY_IPCBUFFER_THRESHOLD, new ConfigChangeListener() {
                @Override
                public void onConfigChanged(@Nullable String key, @Nullable String prevConf, @Nullable String currentConf) {
                    if (TextUtils.equals(key, KEY_IPCBUFFER_THRESHOLD)) {
                        THRESHOLD = NumberUtil.parseInt(currentConf, 100);
                        Logger.i(TAG, "update ipcbuffer threshold:%d", THRESHOLD);
                    }
                }
            });
        }

        return THRESHOLD;
    }

    @NonNull
    public static HashMap<Integer, Integer> getWakelockMaxtimeMap() {

        // Defaults and config are applied only while the map is empty. After the first call that
        // happens again only if a caller clears the returned map, since callers get the shared
        // instance itself.
        if (wakeLockTimeMap.isEmpty()) {
            wakeLockTimeMap.put(1, 300);
            wakeLockTimeMap.put(2, 150);
            wakeLockTimeMap.put(3, 150);
            wakeLockTimeMap.put(4, 500);
            wakeLockTimeMap.put(5, 300);
            wakeLockTimeMap.put(6, 300);
            wakeLockTimeMap.put(7, 150);
            wakeLockTimeMap.put(8, 500);

            String value = Configuration.getInstance().getConfiguration("titan.wakelock_time_map_6530", "");
            Logger.i(TAG, "getWakelockMaxtimeMap config value:" + value);
            if (!TextUtils.isEmpty(value)) {

                try {
                    Gson mGson = AbTest.instance().isFlowControl("ab_gson_non_null_monitor_enabled_5670", false) ? GsonPauseUtils.GSON_NULL_CHECK : GsonPauseUtils.PLAIN_GSON;
                    HashMap<Integer, Integer> map = mGson.fromJson(value, new TypeToken<HashMap<Integer, Integer>>() {
                    }.getType());

                    // A non-empty parsed map replaces the defaults entirely instead of merging
                    // with them, while an empty or unparsable value keeps the defaults.
                    if (map != null && !map.isEmpty()) {
                        wakeLockTimeMap = map;
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "parse exp value error:" + e);
                }
            }
            Logger.i(TAG, "getWakelockMaxtimeMap init map:" + wakeLockTimeMap);
        }

        return wakeLockTimeMap;
    }

}

/*
 * Contract through which the host app supplies remote config with storage, identifying strings and
 * stats reporting. RemoteConfig.createProvider asks it for a ConfigStore supplier named
 * mango-config. While the installed provider is a NoopConfigProvider, a DefaultConfigApi is used
 * instead. Getters return strings such as the tag, client id, config host and build info.
 * reportStats and reportStatsLater send an id with tag, extra and numeric maps.
 */
package com.valdanor.pinduoduo.remoteconfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.arch.foundation.function.Supplier;

import java.util.Map;

public interface ConfigProvider {
    String getNameAt(int idx);

    @Nullable
    String getTag();

    @Nullable
    long getLastUpdate();

    @Nullable
    long getUpdateTime();


    @Nullable
    String getClientId();

    /**
     * Host of the config service (config packages, AB and experiment data); empty when none is
     * configured.
     */
    @Nullable
    String getConfigHost();

    void reportStats(long id, @Nullable Map<String, String> tags, @Nullable Map<String, String> extras, @Nullable Map<String, Long> longFields);

    @NonNull
    Supplier<ConfigStore> supplierOf(@NonNull String name, boolean sceneCache);

    @Nullable
    Map<String, String> getExtras();

    void reportStatsLater(long id, @Nullable Map<String, String> tags, @Nullable Map<String, String> extras, @Nullable Map<String, Long> longFields);

    @NonNull
    StatsCallback getStatsCallback();

    @Nullable
    String getBuildInfo();

    void setExtras(@Nullable Map<String, String> extras);

    @NonNull
    StatsSink createStatsSink();

    @NonNull
    Info createDefaultConfig();


    interface StatsCallback {

    }

    /**
     * Three strings kept by position: the constructor's p, tag and buildInfo go into first, second
     * and third; NoopConfigProvider passes empty strings for all three.
     */
    class Info {
        public String first;
        public String second;
        public String third;

        public Info(@NonNull String p, @NonNull String tag, @NonNull String buildInfo) {
            first = p;
            second = tag;
            third = buildInfo;
        }
    }
}

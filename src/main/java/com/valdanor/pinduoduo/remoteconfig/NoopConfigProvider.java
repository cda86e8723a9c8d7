/*
 * Placeholder ConfigProvider that RemoteConfig starts with. String getters return empty strings
 * and time getters return 0 through ConfigProviderUtils. Stats calls and setExtras do nothing, and
 * stores come from NoopConfigStore. RemoteConfig.createProvider checks for this type and, while it
 * is installed, returns a DefaultConfigApi instead of building the real config stack.
 */
package com.valdanor.pinduoduo.remoteconfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.arch.foundation.function.Supplier;
import com.valdanor.pinduoduo.arch.foundation.util.Functions;

import java.util.Map;

public class NoopConfigProvider implements ConfigProvider {
    @Override
    public Supplier<ConfigStore> supplierOf(String name, boolean sceneCache) {
        // Name and sceneCache are ignored; the store is built inside a Supplier passed to
        // Functions.cache, and this there is the anonymous supplier, not the provider.
        return Functions.cache(new Supplier() {
            @Override
            public Object get() {
                return new NoopConfigStore(this);
            }
        });
    }

    @Override
    public StatsSink createStatsSink() {
        return new StatsSink() {
        };
    }

    @NonNull
    @Override
    public Info createDefaultConfig() {
        return new Info("", "", "");
    }

    @Override
    public String getNameAt(int index) {
        return "";
    }

    @Override
    public String getTag() {
        return "";
    }

    @Override
    public long getLastUpdate() {
        return ConfigProviderUtils.getZeroLongAlt(this);
    }

    @Override
    public long getUpdateTime() {
        return ConfigProviderUtils.getZeroLong(this);
    }

    @Override
    public String getClientId() {
        return "";
    }

    @Override
    public String getConfigHost() {
        return "";
    }

    @Override
    public void reportStats(long id, @Nullable Map<String, String> tags, @Nullable Map<String, String> extras, @Nullable Map<String, Long> longFields) {
    }

    /**
     * Each call returns a new empty map, so a write to it is not seen by later calls.
     */
    @Override
    public Map getExtras() {
        return ConfigProviderUtils.createExtras(this);
    }

    @Override
    public void reportStatsLater(long id, @Nullable Map<String, String> tags, @Nullable Map<String, String> extras, @Nullable Map<String, Long> longFields) {

    }

    @Override
    public StatsCallback getStatsCallback() {
        return ConfigProviderUtils.createCallback(this);
    }

    @Override
    public String getBuildInfo() {
        return "";
    }

    @Override
    public void setExtras(Map<String, String> extras) {

    }
}

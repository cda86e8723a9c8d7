/*
 * Contract for reading config values, caching config data given as byte arrays, diffing it and
 * checking completeness. ConfigFacade and its ConfigKvMap delegate implement it.
 */
package com.valdanor.pinduoduo.e.a.settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.apollo.startup.ConfigListener;

import java.util.Map;

public interface ConfigService {
    /**
     * 获取配置值
     */
    @Nullable
    String getString(@Nullable String key, @Nullable String defValue);

    void setUpdateSuccess(boolean emptyResponse);

    void initCache(@NonNull byte[] foFile, boolean dataInit, @NonNull ConfigListener listener);

    /**
     * Must return a map, never null, even when nothing differs.
     */
    @NonNull
    Map<String, String> diffConfigs(@NonNull byte[] other);

    void checkConfigCompleteness();
}

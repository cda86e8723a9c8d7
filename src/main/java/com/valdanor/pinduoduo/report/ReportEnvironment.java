package com.valdanor.pinduoduo.report;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.report.crash.SoLoader;

import java.util.Map;

public interface ReportEnvironment {
    @NonNull
    String getAppID();

    @NonNull
    String getBizName();

    @NonNull
    String getChannel();

    @NonNull
    String getBuildType();

    boolean isDebugMode();

    @Nullable
    String getRegion();

    @Nullable
    String getUid();

    @Nullable
    String getSessionId();

    boolean isForeground();

    /**
     * The map is filled in place by the implementation; nothing is returned.
     */
    void addCommonParams(@NonNull Map<String, String> params);

    void addExtraParams(@NonNull Map<String, String> params);

    void addTags(@NonNull Map<String, String> params);

    @Nullable
    String getProcessName();

    /**
     * @return 如果返回null，则使用 @SoLoader.DEFAULT;
     */
    SoLoader getSoLoader();
}

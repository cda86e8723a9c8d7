package com.valdanor.pinduoduo.report;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.report.crash.SoLoader;
import com.valdanor.pinduoduo.tracker.ActivityTracker;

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

    /** Until the host says otherwise, the app is in the foreground while one of its activities is started. */
    default boolean isForeground() {
        return ActivityTracker.getInstance().startedActivityCount > 0;
    }

    boolean isTestEnvironment();

    /** Sampling is off in debug builds, so every report is kept. */
    default boolean isCloseSampling() {
        return isDebugMode();
    }

    /** Prefix put before each report path; none unless the host gives one. */
    default String getUrlPrefix() {
        return "";
    }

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

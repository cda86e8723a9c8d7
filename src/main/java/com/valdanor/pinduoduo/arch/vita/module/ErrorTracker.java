package com.valdanor.pinduoduo.arch.vita.module;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Counts the module's errors by code, optionally for one component.
 */
public interface ErrorTracker {

    void track(int errorCode);

    void track(int errorCode, String errorMsg);

    /**
     * The raw Map here carries no key or value types, unlike the four-argument form.
     */
    void track(int errorCode, String errorMsg, Map extras);

    void track(String compKey, int errorCode);

    void track(String compKey, int errorCode, String errorMsg);

    /**
     * Only compKey must be non-null; the message and extras may be null.
     */
    void track(@NonNull String compKey, int errorCode, @Nullable String errorMsg, @Nullable Map<String, String> map);
}

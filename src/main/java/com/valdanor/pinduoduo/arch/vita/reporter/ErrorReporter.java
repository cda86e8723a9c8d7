package com.valdanor.pinduoduo.arch.vita.reporter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Receives the module's unexpected states and caught throwables.
 */
public interface ErrorReporter {

    void onCaughtThrowable(@NonNull Throwable throwable);

    void onCaughtThrowable(@NonNull String scene, @NonNull String compId, @NonNull Throwable throwable);

    /**
     * The short forms carry no nullness annotations, unlike the forms with extras.
     */
    void onUnexpected(String tag);

    void onUnexpected(@NonNull String tag, @Nullable Map<String, String> extra);

    void onCompUnexpected(String tag, String compId);

    void onCompUnexpected(@NonNull String tag, @NonNull String compId, @Nullable Map<String, String> extra);
}

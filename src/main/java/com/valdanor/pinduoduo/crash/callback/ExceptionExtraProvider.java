/*
 * Supplies optional key-value extras for crash reports, one set per throwable and one general set;
 * either may be null.
 */
package com.valdanor.pinduoduo.crash.callback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public interface ExceptionExtraProvider {
    @Nullable
    Map<String, String> getExtraInfo(@NonNull Throwable throwable);

    @Nullable
    Map<String, String> getCustomInfo();
}

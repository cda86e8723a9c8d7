/*
 * Configuration source offering keyed string lookups with caller-supplied defaults, boolean
 * flow-control checks, per-group listener registration and reporting of handled throwables. Every
 * reference parameter is nullable, so implementations must accept null keys, groups and listeners.
 */
package com.android.meco.base.config;

import androidx.annotation.Nullable;

public interface MecoConfigDelegate {
  void registerListener(@Nullable String group, @Nullable MecoConfigListener listener);

  void unregisterListener(@Nullable String group,
      @Nullable MecoConfigListener listener);

  @Nullable
  String getConfig(@Nullable String key, @Nullable String defaultString);

  boolean isFlowControl(@Nullable String key, boolean defaultVal);

  @Nullable
  String getMonikaExpValue(@Nullable String key, @Nullable String defaultVal);

  boolean isMonikaFlowControl(@Nullable String key, boolean defaultVal);

  void logHandledThrowable(@Nullable Throwable handledThrowable);
}

/*
 * Logging back end behind EventLog, with error and info levels; the Format variants take a format
 * string plus arguments, the others a ready message or a Throwable.
 */
package com.valdanor.pinduoduo.event.log;

import androidx.annotation.NonNull;

public interface LogDelegate {
  void errorFormat(@NonNull String tag, @NonNull String format, @NonNull Object... args);

  void error(@NonNull String tag, @NonNull String msg);

  void error(@NonNull String tag, @NonNull Throwable throwable);

  void info(@NonNull String tag, @NonNull String msg);

  void infoFormat(@NonNull String tag, @NonNull String format, @NonNull Object... args);
}

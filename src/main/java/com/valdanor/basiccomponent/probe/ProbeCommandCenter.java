/*
 * Declares the probe command registry: listeners register per command name, either plainly or as
 * sticky, and are unregistered by listener instance; results are reported through
 * reportCommandResult.
 */
package com.valdanor.basiccomponent.probe;

import androidx.annotation.NonNull;

public interface ProbeCommandCenter {
  interface ProbeCommandListener {
    boolean onProcessCommand(Object data, String command);
  }

  void registerCommandListener(@NonNull String command, @NonNull ProbeCommandListener listener);

  void registerStickyCommandListener(
      @NonNull String command, @NonNull ProbeCommandListener listener);

  void unregisterCommandListener(@NonNull ProbeCommandListener listener);

  void reportCommandResult(@NonNull Object data, String command);
}

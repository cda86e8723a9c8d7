/*
 * Holds an in-memory map from component ID to virtual version string and answers lookups against a
 * copy of it.
 */
package com.valdanor.pinduoduo.arch.vita.so;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 组件虚拟版本，本地部分
 */
public class VirtualVersions {

  private static final String TAG = "Vita.VirtualVersions";

  @Nullable
  private Map<String, String> virtualVersion = null;

  @NonNull
  public Map<String, String> getLocalVirtualVersions(@NonNull Collection<String> compIds) {
    if (CommandCommands.isEmpty(compIds)) {
      return new HashMap<>();
    }
    Map<String, String> result = new HashMap<>();
    Map<String, String> virtualVersionMap = getVirtualVersionMap();
    for (String compId : compIds) {
      // IDs missing from the map are left out; for example, map {a:1, b:2} with IDs [a, c] gives
      // {a:1}.
      if (virtualVersionMap.containsKey(compId)) {
        result.put(compId, virtualVersionMap.get(compId));
      }
    }
    return result;
  }

  @NonNull
  public Map<String, String> getVirtualVersionMap() {
    if (virtualVersion == null) {
      Logger.w(TAG, "virtual version is null");
      return new HashMap<>();
    }
    // Callers get a copy, so editing it does not change the stored map; before any map is set, the
    // result is empty.
    return new HashMap<>(virtualVersion);
  }

  public void setVirtualVersionMap(Map<String, String> virtualVersion) {
    // The reference is stored without copying, so later edits to the caller's map show up in
    // lookups; passing null returns to the empty state.
    this.virtualVersion = virtualVersion;
    Logger.d(TAG, "setVirtualVersionMap: %s", virtualVersion);
  }
}

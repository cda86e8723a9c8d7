/*
 * Lazily supplies the process-wide EventStore. The first getStorage call, under a lock on
 * EventStorage.class, instantiates EventServiceLoader.service.storageClass and falls back to
 * CommandCommands.createInstance(EventStore.class) when that class is null or construction throws;
 * later calls return the cached INSTANCE.
 */
package com.valdanor.pinduoduo.event.storage;

import androidx.annotation.RestrictTo;

import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.event.EventServiceLoader;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class EventStorage {
  /**
   * Public field: a store assigned before the first getStorage call replaces the lookup.
   */
  public static EventStore INSTANCE;

  public static EventStore getStorage() {
    if (INSTANCE != null) {
      return INSTANCE;
    }

    synchronized (EventStorage.class) {
      if (INSTANCE != null) {
        return INSTANCE;
      }

      Class<? extends EventStore> clazz = EventServiceLoader.service.storageClass;

      try {
        if (clazz != null) {
          INSTANCE = clazz.newInstance();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      if (INSTANCE == null) {
        INSTANCE = CommandCommands.createInstance(EventStore.class);
      }
    }

    return INSTANCE;
  }
}

/*
 * Static helpers that take an EventStore plus either an item to add or a trace id to delete.
 */
package com.valdanor.pinduoduo.event.storage;

import com.valdanor.pinduoduo.event.model.EventItem;

public final class EventStorageUtils {
  public static void add(EventStore store, EventItem item) {
  }

  public static void delete(EventStore store, String traceId) {
  }
}

/*
 * Singleton, created when HubHolder is first loaded, that exposes a plain ArrayList of
 * EventListeners with an initial capacity of 5 for callers to add to and iterate.
 */
package com.valdanor.pinduoduo.event.listener;

import java.util.ArrayList;
import java.util.List;

public class EventListenerHub {
  public final List<EventListener> listeners = new ArrayList<>(5);

  private EventListenerHub() {
  }

  public static class HubHolder {
    public static final EventListenerHub INSTANCE = new EventListenerHub();
  }
}

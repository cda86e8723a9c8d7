/*
 * Keeps the current EventFilter built from the remote key event.filter_6610. Java runs static
 * initializers in textual order, so filter is built by create() first, and only then does the
 * static block register TrackFilterListener, which replaces filter on each change.
 */
package com.valdanor.pinduoduo.event.filter;

import com.valdanor.pinduoduo.foundation.util.JsonUtils;
import com.valdanor.pinduoduo.event.log.EventLog;
import com.valdanor.pinduoduo.remoteconfig.RemoteConfig;

public class TrackFilterHolder {
  static final String TAG = "Event.TrackFilter";

  /**
   * Volatile so a filter replaced by the listener is seen by readers on other threads; it can be
   * null.
   */
  public static volatile EventFilter filter = create();

  static {
    RemoteConfig.getInstance()
        .registerListener("event.filter_6610", false, TrackFilterListener.INSTANCE);
  }

  /**
   * Returns null whenever JsonUtils.fromJson yields no FilterConfig for the stored string, for
   * example when the key has no value.
   */
  public static EventFilter create() {
    String fc = RemoteConfig.getInstance().getString("event.filter_6610", null);
    EventFilter.FilterConfig config = JsonUtils.fromJson(fc, EventFilter.FilterConfig.class);
    EventLog.info(TAG, "get " + config + " from " + fc);

    if (config != null) {
      return new EventFilter(config);
    }

    return null;
  }
}

/*
 * Singleton remote-config listener. On any change notification it rebuilds
 * TrackFilterHolder.filter through create(), ignoring the key and the old and new values it is
 * passed.
 */
package com.valdanor.pinduoduo.event.filter;

import com.valdanor.pinduoduo.event.log.EventLog;
import com.valdanor.pinduoduo.remoteconfig.ContentListener;

public final class TrackFilterListener implements ContentListener {
  public static final TrackFilterListener INSTANCE = new TrackFilterListener();

  @Override
  public final void onContentChanged(String key, String oldValue, String newValue) {
    EventFilter remainder = TrackFilterHolder.filter;
    EventLog.info(TrackFilterHolder.TAG, "event.filter_6610 was changed, reloading...");
    // A null result from create() replaces any earlier filter, so filtering then has no config.
    TrackFilterHolder.filter = TrackFilterHolder.create();
  }
}

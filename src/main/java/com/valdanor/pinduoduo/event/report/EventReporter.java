/*
 * Static facade that sends a numeric report code and an optional string map to a ReportDelegate
 * created on first use. Lookup matches EventLog: under a lock on EventReporter.class it
 * instantiates EventServiceLoader.service.reporterClass and falls back to
 * CommandCommands.createInstance(ReportDelegate.class) when that class is null or throws.
 */
package com.valdanor.pinduoduo.event.report;

import androidx.annotation.RestrictTo;

import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.event.EventServiceLoader;

import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class EventReporter {
  public static ReportDelegate delegate;

  @RestrictTo(RestrictTo.Scope.LIBRARY)
  public static void report(int code, Map<String, String> info) {
    // The outer check skips the lock once a delegate exists; the inner one covers threads that
    // raced past it.
    if (delegate == null) {
      synchronized (EventReporter.class) {
        if (delegate == null) {
          Class<? extends ReportDelegate> clazz = EventServiceLoader.service.reporterClass;
          try {
            if (clazz != null) {
              delegate = clazz.newInstance();
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
          if (delegate == null) {
            delegate = CommandCommands.createInstance(ReportDelegate.class);
          }
        }
      }
    }

    delegate.report(code, info);
  }
}

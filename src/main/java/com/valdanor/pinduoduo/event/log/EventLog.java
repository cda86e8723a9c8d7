/*
 * Static logging facade that sends each call to a LogDelegate created on first use. getDelegate
 * locks on EventLog.class, instantiates EventServiceLoader.service.logClass with its no-arg
 * constructor, and falls back to CommandCommands.createInstance(LogDelegate.class) when that class
 * is null or construction fails.
 */
package com.valdanor.pinduoduo.event.log;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.event.EventServiceLoader;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class EventLog {
  /**
   * Public and settable: a delegate assigned before the first log call skips the lookup entirely.
   */
  public static LogDelegate delegate;

  public static void errorFormat(String tag, String format, Object... args) {
    getDelegate().errorFormat(tag, format, args);
  }

  public static void info(String tag, String message) {
    getDelegate().info(tag, message);
  }

  public static void infoFormat(String tag, String format, Object... args) {
    getDelegate().infoFormat(tag, format, args);
  }

  @NonNull
  public static LogDelegate getDelegate() {
    if (delegate != null) {
      return delegate;
    }

    // The second null check inside the lock stops two threads that both saw null from each
    // creating a delegate.
    synchronized (EventLog.class) {
      if (delegate != null) {
        return delegate;
      }

      Class<? extends LogDelegate> clazz = EventServiceLoader.service.logClass;

      try {
        if (clazz != null) {
          delegate = clazz.newInstance();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      if (delegate == null) {
        delegate = CommandCommands.createInstance(LogDelegate.class);
      }
    }

    return delegate;
  }
}

/*
 * Holds a filter config taken from remote settings and turns dotted version strings into single
 * comparable numbers. The constructor stores the config, computes minVersion with parseVersion and
 * logs both.
 */
package com.valdanor.pinduoduo.event.filter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.event.log.EventLog;

import app.obtedor.util.PapmUtils;

// fc是filter config的缩写，rvc是required version code的缩写
public class EventFilter {
  public final long minVersion;

  public final FilterConfig config;

  public static class FilterConfig {
    @Override
    public String toString() {
      return "{t=" + 0 + ", v='" + null + "'}";
    }
  }

  public EventFilter(@NonNull FilterConfig config) {
    this.config = config;
    this.minVersion = parseVersion(null);
    EventLog.info(TAG, "fc " + config + ", rvc " + minVersion);
  }

  private static final String TAG = "Event.Filter";

  public final long parseVersion(String versionName) {
    if (TextUtils.isEmpty(versionName)) {
      return 0L;
    }

    // The dot is escaped because String.split takes a regular expression.
    String[] splitNumbers = versionName.split("\\.");
    if (splitNumbers.length < 3) {
      EventLog.info(TAG, "version " + versionName + " is wrong format");
      return 0L;
    }

    long version = 0;
    for (int i = 0; i < splitNumbers.length && i < 4; i++) {
      int tag = PapmUtils.parseIntOrZero(splitNumbers[i]);
      // Part 0 gets exponent 6, part 1 gets 4, part 2 gets 2 and part 3 gets 0.
      int quote = (3 - i) * 2;
      version += ((long) tag) * ((long) Math.pow(10, quote));
    }
    return version;
  }
}

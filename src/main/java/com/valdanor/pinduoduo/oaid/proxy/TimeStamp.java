/*
 * Returns an ITimeStamp fetched from AdapterImplContainer the first time instance() runs and held
 * in a volatile static field, repeating the lookup while it yields null.
 */
package com.valdanor.pinduoduo.oaid.proxy;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.oaid.interfaces.ITimeStamp;
import com.valdanor.pinduoduo.oaid.container.AdapterImplContainer;

@Keep
public class TimeStamp {
  @Nullable
  private volatile static ITimeStamp impl = null;

  private TimeStamp() {
  }

  public static ITimeStamp instance() {
    if (TimeStamp.impl == null) {
      TimeStamp.impl = AdapterImplContainer.getInstance(ITimeStamp.class);
    }
    return TimeStamp.impl;
  }
}

/*
 * Fetches an IDateUtils from AdapterImplContainer on the first instance() call and caches it in a
 * volatile static field; while the lookup returns null, each call retries it.
 */
package com.valdanor.pinduoduo.oaid.proxy;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.oaid.interfaces.IDateUtils;
import com.valdanor.pinduoduo.oaid.container.AdapterImplContainer;

@Keep
public class DateUtils {
  @Nullable
  private volatile static IDateUtils impl = null;

  private DateUtils() {
  }

  public static IDateUtils instance() {
    if (DateUtils.impl == null) {
      DateUtils.impl = AdapterImplContainer.getInstance(IDateUtils.class);
    }
    return DateUtils.impl;
  }
}

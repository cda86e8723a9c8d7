/*
 * Caches, in a volatile static field, the INumberUtils that AdapterImplContainer returns on the
 * first instance() call; until that lookup gives a non-null value, each call repeats it.
 */
package com.valdanor.pinduoduo.oaid.proxy;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.oaid.interfaces.INumberUtils;
import com.valdanor.pinduoduo.oaid.container.AdapterImplContainer;

@Keep
public class NumberUtils {
  @Nullable
  private volatile static INumberUtils impl = null;

  private NumberUtils() {
  }

  public static INumberUtils instance() {
    if (NumberUtils.impl == null) {
      NumberUtils.impl = AdapterImplContainer.getInstance(INumberUtils.class);
    }
    return NumberUtils.impl;
  }
}

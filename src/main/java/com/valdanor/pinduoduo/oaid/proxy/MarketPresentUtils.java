/*
 * Supplies an IMarketPresentUtils looked up from AdapterImplContainer on the first instance() call
 * and cached in a volatile static field; later calls reuse it, and a null lookup is simply
 * repeated next time.
 */
package com.valdanor.pinduoduo.oaid.proxy;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.oaid.interfaces.IMarketPresentUtils;
import com.valdanor.pinduoduo.oaid.container.AdapterImplContainer;

@Keep
public class MarketPresentUtils {
  @Nullable
  private volatile static IMarketPresentUtils impl = null;

  private MarketPresentUtils() {
  }

  public static IMarketPresentUtils instance() {
    if (MarketPresentUtils.impl == null) {
      MarketPresentUtils.impl = AdapterImplContainer.getInstance(IMarketPresentUtils.class);
    }
    return MarketPresentUtils.impl;
  }
}

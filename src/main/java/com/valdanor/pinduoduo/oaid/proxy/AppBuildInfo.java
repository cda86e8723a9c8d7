/*
 * Holds an IAppBuildInfo fetched lazily: the first instance() call asks AdapterImplContainer for
 * it and caches it in a volatile static field, and a null result is retried on the next call.
 */
package com.valdanor.pinduoduo.oaid.proxy;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.oaid.interfaces.IAppBuildInfo;
import com.valdanor.pinduoduo.oaid.container.AdapterImplContainer;

@Keep
public class AppBuildInfo {
  @Nullable
  private volatile static IAppBuildInfo impl = null;

  private AppBuildInfo() {
  }

  public static IAppBuildInfo instance() {
    if (AppBuildInfo.impl == null) {
      AppBuildInfo.impl = AdapterImplContainer.getInstance(IAppBuildInfo.class);
    }
    return AppBuildInfo.impl;
  }
}

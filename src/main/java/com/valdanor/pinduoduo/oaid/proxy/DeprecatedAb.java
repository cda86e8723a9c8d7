/*
 * Lazily obtains an IDeprecatedAb from AdapterImplContainer on the first instance() call, then
 * keeps returning the cached value; a null lookup leaves the field empty so the next call tries
 * again.
 */
package com.valdanor.pinduoduo.oaid.proxy;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.oaid.interfaces.IDeprecatedAb;
import com.valdanor.pinduoduo.oaid.container.AdapterImplContainer;

@Keep
public class DeprecatedAb {
  @Nullable
  private volatile static IDeprecatedAb impl = null;

  private DeprecatedAb() {
  }

  public static IDeprecatedAb instance() {
    if (DeprecatedAb.impl == null) {
      DeprecatedAb.impl = AdapterImplContainer.getInstance(IDeprecatedAb.class);
    }
    return DeprecatedAb.impl;
  }
}

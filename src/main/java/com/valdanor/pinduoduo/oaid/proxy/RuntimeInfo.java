/*
 * Hands out an IRuntimeInfo obtained from AdapterImplContainer on the first instance() call and
 * kept in a volatile static field, retrying the lookup while it keeps returning null.
 */
package com.valdanor.pinduoduo.oaid.proxy;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.oaid.interfaces.IRuntimeInfo;
import com.valdanor.pinduoduo.oaid.container.AdapterImplContainer;

@Keep
public class RuntimeInfo {
  @Nullable
  private volatile static IRuntimeInfo impl = null;

  private RuntimeInfo() {
  }

  public static IRuntimeInfo instance() {
    if (RuntimeInfo.impl == null) {
      RuntimeInfo.impl = AdapterImplContainer.getInstance(IRuntimeInfo.class);
    }
    return RuntimeInfo.impl;
  }
}

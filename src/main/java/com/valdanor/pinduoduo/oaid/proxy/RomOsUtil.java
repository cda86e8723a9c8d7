/*
 * Fetches an IRomOsUtil from AdapterImplContainer when instance() first runs and reuses it
 * afterwards from a volatile static field; a null result triggers another lookup next call.
 */
package com.valdanor.pinduoduo.oaid.proxy;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.oaid.interfaces.IRomOsUtil;
import com.valdanor.pinduoduo.oaid.container.AdapterImplContainer;

@Keep
public class RomOsUtil {

  @Nullable
  private volatile static IRomOsUtil impl = null;

  private RomOsUtil() {
  }

  public static IRomOsUtil instance() {
    if (RomOsUtil.impl == null) {
      RomOsUtil.impl = AdapterImplContainer.getInstance(IRomOsUtil.class);
    }
    return RomOsUtil.impl;
  }
}

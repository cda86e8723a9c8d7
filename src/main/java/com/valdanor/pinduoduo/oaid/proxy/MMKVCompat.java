/*
 * Opens storage modules through an IMMKVCompat fetched lazily from AdapterImplContainer; impl()
 * caches it in a volatile static field and is private, so module is the only way in.
 */
package com.valdanor.pinduoduo.oaid.proxy;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.oaid.interfaces.mmkv.IMMKV;
import com.valdanor.pinduoduo.oaid.interfaces.mmkv.IMMKVCompat;
import com.valdanor.pinduoduo.oaid.container.AdapterImplContainer;

@Keep
public class MMKVCompat {
  @Nullable private volatile static IMMKVCompat impl = null;

  private MMKVCompat() {
  }

  private static IMMKVCompat impl() {
    if (MMKVCompat.impl == null) {
      MMKVCompat.impl = AdapterImplContainer.getInstance(IMMKVCompat.class);
    }
    return MMKVCompat.impl;
  }

  /**
   * Passes moduleName and the multiProcess flag through unchanged and returns whatever IMMKV the
   * implementation hands back.
   */
  public static IMMKV module(@NonNull String moduleName, boolean multiProcess) {
    return impl().module(moduleName, multiProcess);
  }
}

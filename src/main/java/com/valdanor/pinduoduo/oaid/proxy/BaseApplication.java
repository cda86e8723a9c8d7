/*
 * Gives static access to an IBaseApplication fetched lazily from AdapterImplContainer and cached
 * in a volatile static field; getContext goes through impl(), so its first use triggers the
 * lookup.
 */
package com.valdanor.pinduoduo.oaid.proxy;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.oaid.interfaces.IBaseApplication;
import com.valdanor.pinduoduo.oaid.container.AdapterImplContainer;

@Keep
public class BaseApplication {
  @Nullable
  private volatile static IBaseApplication impl = null;

  private BaseApplication() {
  }

  public static Context getContext() {
    return impl().getContext();
  }

  @NonNull
  public static IBaseApplication impl() {
    if (BaseApplication.impl == null) {
      // If the container returns null, the field stays null and the next call repeats the lookup.
      BaseApplication.impl = AdapterImplContainer.getInstance(IBaseApplication.class);
    }
    return BaseApplication.impl;
  }
}

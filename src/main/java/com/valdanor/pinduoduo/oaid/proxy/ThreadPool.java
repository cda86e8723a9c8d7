/*
 * Looks up an IThreadPool from AdapterImplContainer on the first instance() call and caches it in
 * a volatile static field; a null lookup is retried on each later call.
 */
package com.valdanor.pinduoduo.oaid.proxy;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.oaid.interfaces.IThreadPool;
import com.valdanor.pinduoduo.oaid.container.AdapterImplContainer;

@Keep
public class ThreadPool {
  @Nullable
  private volatile static IThreadPool impl = null;

  private ThreadPool() {
  }

  public static IThreadPool instance() {
    if (ThreadPool.impl == null) {
      ThreadPool.impl = AdapterImplContainer.getInstance(IThreadPool.class);
    }
    return ThreadPool.impl;
  }
}

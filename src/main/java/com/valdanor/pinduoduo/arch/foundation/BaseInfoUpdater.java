/*
 * Declares a chainable hook that takes a mapper from one OkHttpClient to another.
 */
package com.valdanor.pinduoduo.arch.foundation;

import com.valdanor.pinduoduo.arch.foundation.function.Function;

import okhttp3.OkHttpClient;

public interface BaseInfoUpdater {
  BaseInfoUpdater allClient(Function<OkHttpClient, OkHttpClient> mapper);
}

/*
 * Forwards static logging calls for the levels d, e, i, v and w to an ILogger that impl() fetches
 * once from AdapterImplContainer and caches in a volatile static field. Each level comes in four
 * shapes: message, message with format arguments, throwable alone, and message with throwable.
 * Each shape passes its arguments unchanged to the ILogger method of the same shape.
 */
package com.valdanor.pinduoduo.oaid.proxy;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.oaid.interfaces.ILogger;
import com.valdanor.pinduoduo.oaid.container.AdapterImplContainer;

@Keep
public class Logger {
  @Nullable
  private volatile static ILogger impl = null;

  private Logger() {
  }

  public static void d(String tag, String message) {
    impl().d(tag, message);
  }

  public static void e(String tag, String message) {
    impl().e(tag, message);
  }

  public static void i(String tag, String message) {
    impl().i(tag, message);
  }

  @NonNull
  private static ILogger impl() {
    if (impl == null) {
      impl = AdapterImplContainer.getInstance(ILogger.class);
    }
    return impl;
  }

  public static void v(String tag, String message) {
    impl().v(tag, message);
  }

  public static void w(String tag, String message) {
    impl().w(tag, message);
  }

  /**
   * A call with only tag and message binds to the two-argument overload above, not this one,
   * because Java prefers fixed arity over varargs.
   */
  public static void d(String tag, String message, Object... args) {
    impl().d(tag, message, args);
  }

  public static void e(String tag, String message, Object... args) {
    impl().e(tag, message, args);
  }

  public static void i(String tag, String message, Object... args) {
    impl().i(tag, message, args);
  }

  public static void v(String tag, String message, Object... args) {
    impl().v(tag, message, args);
  }

  public static void w(String tag, String message, Object... args) {
    impl().w(tag, message, args);
  }

  public static void d(String tag, Throwable throwable) {
    impl().d(tag, throwable);
  }

  public static void e(String tag, Throwable throwable) {
    impl().e(tag, throwable);
  }

  public static void i(String tag, Throwable throwable) {
    impl().i(tag, throwable);
  }

  public static void v(String tag, Throwable throwable) {
    impl().v(tag, throwable);
  }

  public static void w(String tag, Throwable throwable) {
    impl().w(tag, throwable);
  }

  /**
   * Passing a Throwable as the third argument selects this overload rather than the varargs one,
   * since non-varargs methods are tried first.
   */
  public static void d(String tag, String message, Throwable throwable) {
    impl().d(tag, message, throwable);
  }

  public static void e(String tag, String message, Throwable throwable) {
    impl().e(tag, message, throwable);
  }

  public static void i(String tag, String message, Throwable throwable) {
    impl().i(tag, message, throwable);
  }

  public static void v(String tag, String message, Throwable throwable) {
    impl().v(tag, message, throwable);
  }

  public static void w(String tag, String message, Throwable throwable) {
    impl().w(tag, message, throwable);
  }
}

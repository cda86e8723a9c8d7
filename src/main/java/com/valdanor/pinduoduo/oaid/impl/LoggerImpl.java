/*
 * Implements every ILogger level (d, e, i, v, w) and each of its overloads as a no-op, so nothing
 * logged through it is kept. That includes the container's load-failure messages whenever this
 * logger is the cached one.
 */
package com.valdanor.pinduoduo.oaid.impl;

import com.valdanor.pinduoduo.oaid.interfaces.ILogger;

public class LoggerImpl implements ILogger {
  /**
   * Debug overloads take a message, a message with a throwable, format arguments, or a throwable
   * alone; none has any effect.
   */
  @Override
  public void d(String tag, String msg) {}
  
  @Override
  public void d(String tag, String msg, Throwable throwable) {}
  
  @Override
  public void d(String tag, String msg, Object... args) {}
  
  @Override
  public void d(String tag, Throwable throwable) {}
  
  /**
   * Error overloads have the same four shapes and also do nothing.
   */
  @Override
  public void e(String tag, String msg) {}
  
  @Override
  public void e(String tag, String msg, Throwable throwable) {}
  
  @Override
  public void e(String tag, String msg, Object... args) {}
  
  @Override
  public void e(String tag, Throwable throwable) {}
  
  @Override
  public void i(String tag, String msg) {}
  
  @Override
  public void i(String tag, String msg, Throwable throwable) {}
  
  @Override
  public void i(String tag, String msg, Object... args) {}
  
  @Override
  public void i(String tag, Throwable throwable) {}
  
  @Override
  public void v(String tag, String msg) {}
  
  @Override
  public void v(String tag, String msg, Throwable throwable) {}
  
  @Override
  public void v(String tag, String msg, Object... args) {}
  
  @Override
  public void v(String tag, Throwable throwable) {}
  
  @Override
  public void w(String tag, String msg) {}
  
  @Override
  public void w(String tag, String msg, Throwable throwable) {}
  
  @Override
  public void w(String tag, String msg, Object... args) {}
  
  @Override
  public void w(String tag, Throwable throwable) {}
}

/*
 * Parses a decimal int and falls back to the given default, logging the exception, when the string
 * is null or malformed; for example, "12a" gives the default.
 */
package com.valdanor.pinduoduo.oaid.impl;

import android.util.Log;

import com.valdanor.pinduoduo.oaid.interfaces.INumberUtils;

public class NumberUtilsImpl implements INumberUtils {
  @Override
  public int parseInt(String value, int defaultValue) {
    try {
      defaultValue = Integer.parseInt(value);
    } catch (Exception exception) {
      Log.i("NumberUtilsImpl", "parse int fail: " + exception);
    } 
    return defaultValue;
  }
}

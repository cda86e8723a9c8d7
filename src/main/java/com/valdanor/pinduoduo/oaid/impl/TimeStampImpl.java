/*
 * Returns wall-clock time in epoch milliseconds, so it shifts if the device clock is changed.
 */
package com.valdanor.pinduoduo.oaid.impl;

import com.valdanor.pinduoduo.oaid.interfaces.ITimeStamp;

public class TimeStampImpl implements ITimeStamp {
  @Override
  public long getRealLocalTimeV2() {
    return System.currentTimeMillis();
  }
}

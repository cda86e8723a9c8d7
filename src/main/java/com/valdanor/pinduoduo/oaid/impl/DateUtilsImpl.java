/*
 * Decides whether two epoch-millisecond times fall on the same calendar day in the default time
 * zone, logging and returning false if the check throws.
 */
package com.valdanor.pinduoduo.oaid.impl;

import android.util.Log;

import com.valdanor.pinduoduo.oaid.interfaces.IDateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtilsImpl implements IDateUtils {
  @Override
  public boolean isSameDay(long time, long otherTime) {
    try {
      Calendar calendar1 = Calendar.getInstance();
      Calendar calendar2 = Calendar.getInstance();
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      // Formatting and reparsing at second precision drops the milliseconds but leaves the day
      // unchanged.
      Date date1 = simpleDateFormat.parse(simpleDateFormat.format(Long.valueOf(time)));
      Date date2 = simpleDateFormat.parse(simpleDateFormat.format(Long.valueOf(otherTime)));
      calendar1.setTime(date1);
      calendar2.setTime(date2);
      boolean sameDay = false;
      // Year and day-of-year must both match: 1 Jan of two different years share day 1 but differ
      // in year.
      if (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR))
        sameDay = true; 
      return sameDay;
    } catch (Exception exception) {
      Log.i("DateUtilsImpl", "check is same day fail: " + exception);
      return false;
    } 
  }
}

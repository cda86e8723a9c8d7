/*
 * Measures elapsed milliseconds on SystemClock.elapsedRealtime, which keeps counting in deep sleep
 * and is independent of wall-clock changes. obtaion() starts a measurement, and recycle() returns
 * the time since then.
 */
package com.android.meco.base.utils;

import android.os.SystemClock;

public class TimecostRecord {

    private static final String TAG = "Meco.TimecostRecord";

    private long begin;

    private TimecostRecord() {
        begin = SystemClock.elapsedRealtime();
    }

    public static TimecostRecord obtaion() {
        TimecostRecord timecostRecord = new TimecostRecord();
        timecostRecord.begin = SystemClock.elapsedRealtime();
        return timecostRecord;
    }



    /**
     * Does not reset begin, so repeated calls return growing totals measured from the same start.
     */
    public long recycle() {
        long now = SystemClock.elapsedRealtime();

        return now - begin;
    }

}

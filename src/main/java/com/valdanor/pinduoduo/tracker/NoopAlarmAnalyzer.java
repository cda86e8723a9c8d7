/*
 * An alarm analyzer that ignores every call and is shared through its single INSTANCE.
 */
package com.valdanor.pinduoduo.tracker;

import android.content.Intent;

import com.valdanor.pinduoduo.util.IAlarmAnalyzer;

public final class NoopAlarmAnalyzer implements IAlarmAnalyzer {
    public static final NoopAlarmAnalyzer INSTANCE = new NoopAlarmAnalyzer();
    @Override
    public final void analyze(Intent alarmFromIntent, int hijacked) {
    }
}

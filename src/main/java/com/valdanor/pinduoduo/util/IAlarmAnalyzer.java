package com.valdanor.pinduoduo.util;

import android.content.Intent;

/**
 * Looks at an alarm the app received.
 */
public interface IAlarmAnalyzer {
    void analyze(Intent alarmFromIntent, int hijacked);
}

/*
 * Holds a shared alarm analyzer in a volatile static field, which is null until assigned.
 */
package com.valdanor.pinduoduo.tracker;

import com.valdanor.pinduoduo.util.IAlarmAnalyzer;

public class AlarmAnalyzerHolder {
    public volatile static IAlarmAnalyzer analyzer;

}

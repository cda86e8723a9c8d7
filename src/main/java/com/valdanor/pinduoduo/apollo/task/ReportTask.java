/*
 * Carries an event name with start and end times and, when run, passes them to
 * ReportUtils.recordCostTime.
 */
package com.valdanor.pinduoduo.apollo.task;

public class ReportTask implements Runnable {
    public final long startTime;
    public final long endTime;
    public final String eventName;

    public ReportTask(String name, long start, long end) {
        eventName = name;
        startTime = start;
        endTime = end;
    }

    @Override
    public void run() {
        ReportUtils.recordCostTime(eventName, "", startTime, -1, endTime);
    }
}

/*
 * Runs a delayed tag report scheduled by ExpTagReportTask. run stops when hasDelayReport(tagKey)
 * is already true and repeats that check while holding the delayReported lock. If both checks
 * pass, it marks expKey and tagKey as delay-reported, triggers the report, and stores the current
 * time under both keys.
 */
package com.valdanor.pinduoduo.apollo.internal;

public class RandomReportTask implements Runnable {

    public final RemoteConfigInternal configInternal;
    public final String tagKey;
    public final String expKey;
    public final boolean reportImmediately;

    public RandomReportTask(RemoteConfigInternal configInternal, String tagKey, String expKey, boolean reportImmediately) {
        this.configInternal = configInternal;
        this.tagKey = tagKey;
        this.expKey = expKey;
        this.reportImmediately = reportImmediately;
    }

    @Override
    public void run() {

        if (configInternal.hasDelayReport(tagKey)){

            return;
        }
        // Repeating the check under the lock makes the test and the marking one step for other
        // code that synchronizes on delayReported.
        synchronized (configInternal.delayReported) {
            if (configInternal.hasDelayReport(tagKey)) {

                return;
            }
            configInternal.delayReported.put(expKey, true);
            configInternal.delayReported.put(tagKey,true);
        }

        configInternal.abTriggerReport(expKey, tagKey, reportImmediately);
        configInternal.expTagReportTime.get().putLong(expKey, System.currentTimeMillis());
        configInternal.expTagReportTime.get().putLong(tagKey, System.currentTimeMillis());
    }
}

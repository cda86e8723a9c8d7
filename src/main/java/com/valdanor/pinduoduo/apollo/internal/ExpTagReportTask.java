/*
 * Reports an experiment's tag through configInternal.abTriggerReport, at most once per run and
 * throttled by stored report times. run scans the stored track configs for the first entry whose
 * key matches expKey and whose track type is 1. It then decides from a per-day store whether that
 * entry's frequency window has passed, and either reports at once or schedules a RandomReportTask
 * after a random delay. It shares state with RemoteConfigInternal: expTagReportTime holds the day
 * marker and the report times, reportedKeys flags the first report of the day, and delayReported
 * is set here and in RandomReportTask.
 */
package com.valdanor.pinduoduo.apollo.internal;

import android.text.TextUtils;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.apollo.abexp.ExpTrackConfigs;
import com.valdanor.pinduoduo.apollo.cost.ConfigUtils;
import com.valdanor.pinduoduo.apollo.update.ContextTrigger;
import com.valdanor.pinduoduo.arch.config.internal.abexp.AbExpTrackConfigModel;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ExpTagReportTask implements Runnable {

    private static final String TAG = "Apollo.RemoteConfigInternal";
    /**
     * Key in the expTagReportTime store that holds the day, as year_month_day, for which the
     * stored report times are valid.
     */
    private static final String EXP_TAG_REPORT_DAY = "exp_tag_report_day";
    private static final String AUTO_TRIGGER_RANDOM_REPORT_TAG = "RemoteConfig#autoTriggerRandomReport";

    public final RemoteConfigInternal configInternal;
    public final String expKey;
    public final ExpTrackConfigs.ExpItem callback;

    public ExpTagReportTask(RemoteConfigInternal configInternal, String expKey, ExpTrackConfigs.ExpItem callback) {
        this.configInternal = configInternal;
        this.expKey = expKey;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The cast requires dataSource to be a ContextTrigger; any other type throws
        // ClassCastException here.
        List<AbExpTrackConfigModel> trackConfigModelList =
                ((ContextTrigger) configInternal.dataSource).storageSupplier.get().getTrackConfigs();
        // A null list ends the run without reporting anything.
        if (trackConfigModelList != null) {

            for (AbExpTrackConfigModel abExpTrackConfigModel : trackConfigModelList) {
                if (abExpTrackConfigModel == null) {
                    continue;
                }
                // TextUtils.equals treats two nulls as equal, so a null expKey matches an entry
                // with a null key.
                if (!TextUtils.equals(expKey, abExpTrackConfigModel.getKey())) {
                    continue;
                }
                // Only track type 1 is handled; entries with any other type are skipped even when
                // the key matches.
                if (abExpTrackConfigModel.getTrackType() != 1) {
                    continue;
                }

                boolean needReport = true;
                //查天级
                int reportFrequencyTimes = abExpTrackConfigModel.getFrequency();
                if (reportFrequencyTimes != 0) {
                    long currentTime = System.currentTimeMillis();
                    // Whole hours since the epoch; further down this is turned into a window
                    // index.
                    long currentHourTime = currentTime / (1000 * 60 * 60);
                    String dayOfReportTime = configInternal.expTagReportTime.get().getString(EXP_TAG_REPORT_DAY, "");
                    Logger.i(TAG, "dayOfReportTime is " + dayOfReportTime);
                    String currentDay = "";

                    Calendar calendar = Calendar.getInstance();
                    if (calendar != null) {
                        // Calendar months are zero-based, hence the +1; the fifth day of the third
                        // month gives Y_3_5.
                        currentDay = calendar.get(Calendar.YEAR) + "_" + (calendar.get(Calendar.MONTH) + 1) + "_" + calendar.get(Calendar.DAY_OF_MONTH);
                    }
                    Logger.i(TAG, "currentDay is " + currentDay);
                    // On a new day the whole store is cleared before the new day is written, which
                    // drops every stored report time, so the read below falls back to 0.
                    if (dayOfReportTime != null && !dayOfReportTime.equals(currentDay)) {
                        configInternal.expTagReportTime.get().clear();

                        configInternal.expTagReportTime.get().putString(EXP_TAG_REPORT_DAY, currentDay);
                    }

                    // This time is stored under the null key, which every report path here and in
                    // RandomReportTask (called with a null tagKey) writes, whichever expKey was
                    // reported.
                    long lastReportTime = configInternal.expTagReportTime.get().getLong(null, 0L);
                    Logger.i(TAG, "lastReportTime is " + lastReportTime);

                    // 0 means nothing was reported since the day changed, so both expKey and the
                    // null key are flagged in reportedKeys and the immediate-report branch below
                    // is taken.
                    if (lastReportTime == 0L) {
                        Logger.w(TAG, "shouldTrack last report time is null");
                        configInternal.reportedKeys.put(expKey,true);
                        configInternal.reportedKeys.put(null,true);
                    } else {
                        // hour buckets shifted to UTC+8
                        long lastHourTime = ((lastReportTime / (1000 * 60 * 60)) + 8)
                                / reportFrequencyTimes;
                        // Both times become window indexes, and a report is due when they differ.
                        // With frequency 6, a last report in hour 97 gives (97+8)/6 = 17 and
                        // current hour 100 gives (100+8)/6 = 18, so needReport is true.
                        currentHourTime = (currentHourTime + 8) / reportFrequencyTimes;
                        needReport = lastHourTime != currentHourTime;
                        if (needReport) {
                            Logger.i(TAG, "report key: " + expKey);
                            // A new window clears the delayReported flags that RandomReportTask
                            // and the immediate branch below set, so a delayed report can be
                            // scheduled again.
                            configInternal.delayReported.put(expKey,false);
                            configInternal.delayReported.put(null,false);
                        }
                    }
                }

                // Continue rather than return, so a later entry with the same key and type can
                // still be reported.
                if (!needReport) {
                    continue;
                }
                Logger.i(TAG, "abExpTrackConfigModel is: " + abExpTrackConfigModel.toString());
                List<AbExpTrackConfigModel.ReportStrategy> reportStrategyList = abExpTrackConfigModel.getReportStrategy();
                long currentTime = System.currentTimeMillis();
                Logger.i(TAG, "currentTime is " + currentTime);

                // The first-report flag takes priority over any strategy. The tag is reported
                // right away and the time stored under the null key. The flag is then cleared, so
                // later runs that day go through the strategy path.
                if (Boolean.TRUE.equals(configInternal.reportedKeys.get(null))) {
                    Logger.i(TAG, "first report current day, report immediately");
                    configInternal.abTriggerReport(expKey, null, false);
                    configInternal.expTagReportTime.get().putLong(null, currentTime);
                    configInternal.reportedKeys.put(null, false);
                } else {
                    // Hour of day, 0 to 23, in UTC+8; it is matched against each strategy's times.
                    int currentHourTime = (int) ((currentTime / (1000 * 60 * 60) + 8) % 24);

                    if (reportStrategyList != null) {
                        Logger.i(TAG, "reportStrategyList is: " + reportStrategyList.toString());
                        int delayTime = 0;
                        // The first strategy whose vids and times both match sets the delay in
                        // minutes; if nothing matches, delayTime stays 0 and the report is
                        // immediate.
                        for (AbExpTrackConfigModel.ReportStrategy reportStrategy : reportStrategyList) {
                            if (reportStrategy == null) {
                                continue;
                            }
                            String tag = null;
                            Logger.i(TAG, "tag is: " + tag + ", currentHourTime is: " + currentHourTime);
                            if (!ConfigUtils.contains(reportStrategy.getVids(), Integer.parseInt(tag))
                                    || !ConfigUtils.contains(reportStrategy.getTimes(), currentHourTime)) {
                                continue;
                            }
                            delayTime = reportStrategy.getDelay();
                            Logger.i(TAG, "vid: " + tag + ", currentHourTime: "
                                    + currentHourTime + ", delayTime: " + delayTime);
                            break;
                        }
                        if (delayTime <= 0) {
                            Logger.i(TAG, "report exp tag immediately");
                            configInternal.abTriggerReport(expKey, null, false);
                            configInternal.expTagReportTime.get().putLong(expKey, currentTime);
                            configInternal.expTagReportTime.get().putLong(null, currentTime);
                        } else if (!configInternal.hasDelayReport(null)) {
                            // The random delay in seconds is |gaussian| / 3 / (minute of hour + 1)
                            // * delayTime * 60, capped at delayTime * 60. With mu 1.5, minute 1
                            // (so 2) and delayTime 10, that gives 1.5/3/2*10*60 = 150 seconds,
                            // under the 600-second cap.
                            double mu = Math.abs(configInternal.random.nextGaussian());
                            int currentMinuteTime = (int) (((currentTime / (1000 * 60)) % 60) + 1);
                            int actualDelaySecTime = Math.min((int) (mu / 3.0 / currentMinuteTime * delayTime * 60.0), delayTime * 60);
                            // Once the minute of the hour plus one exceeds the delay, the tag is
                            // reported now, and the delayReported flags are set just as
                            // RandomReportTask sets them.
                            if (currentMinuteTime > delayTime) {
                                Logger.i(TAG, "currentMinuteTime larger than delayTime, report tag immediately");
                                configInternal.abTriggerReport(expKey, null, false);
                                configInternal.delayReported.put(expKey,true);
                                configInternal.delayReported.put(null,true);
                                configInternal.expTagReportTime.get().putLong(expKey, currentTime);
                                configInternal.expTagReportTime.get().putLong(null, currentTime);
                            } else {
                                Logger.i(TAG, "delay report exp tag, actualDelaySecTime is: " + actualDelaySecTime);
                                // The task gets a null tagKey, so it checks and marks the same
                                // null key that is tested above.
                                ThreadPoolDelegate.InstanceHolder.INSTANCE.scheduleWithUnit(ThreadBiz.BS, AUTO_TRIGGER_RANDOM_REPORT_TAG,
                                        new RandomReportTask(configInternal, null, expKey, false), actualDelaySecTime, TimeUnit.SECONDS);
                            }
                        }
                    } else {
                        // Without a strategy list there is no delay, so the report is immediate
                        // and the time is recorded under both keys.
                        Logger.i(TAG, "expTriggerRandomReportInfoList is null");
                        configInternal.abTriggerReport(expKey, null, false);
                        configInternal.expTagReportTime.get().putLong(expKey, currentTime);
                        configInternal.expTagReportTime.get().putLong(null, currentTime);
                    }
                }
                Logger.i(TAG, "finish report tag");
                // Returning here means only the first entry that reaches this point is handled per
                // run.
                return;
            }
        }
    }
}

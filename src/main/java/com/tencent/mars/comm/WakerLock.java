/*
 * Wraps one non-reference-counted partial wake lock and tracks, per lock cycle, how long it was
 * held in foreground versus background, submitting that summary on release. A main-looper handler
 * runs the timeout releaser and every bookkeeping step, so LockRecord objects and the accumulators
 * are touched only on that thread, in posting order. Each lock call opens a LockRecord, closing
 * any open one at the new start time; foreground changes split the open record's time; a release
 * that frees a held lock closes the record, reports totals under PMM_GROUPID and resets the cycle.
 */
package com.tencent.mars.comm;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.valdanor.basiccomponent.titan.Titan;
import com.valdanor.core.ab.AbTest;
import com.valdanor.core.log.Logger;
import com.valdanor.core.track.ITracker;

import report.params.CustomReportParams;

import java.util.ArrayList;
import java.util.HashMap;

import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;

public class WakerLock {
    private static final String TAG = "MicroMsg:WakerLock";

    private PowerManager.WakeLock wakeLock = null;
    private Handler mHandler = null;
    /**
     * Fires about timeInMills after lock(reason, timeInMills) and releases through the same path
     * as unLock, reported as TIMEOUT.
     */
    private Runnable mReleaser = new Runnable() {
        @Override
        public void run() {
            long nt = System.currentTimeMillis();
            unLockInternal(UnlockScene.TIMEOUT);
            Logger.d(TAG, "mHandler run mReleaser cost:%d", System.currentTimeMillis() - nt);
        }
    };
    /**
     * Read once from the AbTest value in the constructor; when true, finalize releases without
     * reporting.
     */
    private boolean finalizeUnlockOpt = false;
    private AppStatusManager.AppStatusListener appStatusListener = null;
    /**
     * Timestamp of the first lock in the current cycle, -1 after each report reset.
     */
    private long firstLockTs = -1;
    private boolean hasSkip = false;
    private LockRecord curLockRecord = null;
    /**
     * Closed records of the current cycle; their durations are also summed into the two
     * accumulators below.
     */
    private ArrayList<LockRecord> historyLockRecords = new ArrayList<>();
    private long accumulativeForegroundLockDuration = 0;
    private long accumulativeBackgroundLockDuration = 0;

    private static final int PMM_GROUPID = 90415;
    private String bizname = "default";

    public enum UnlockScene {
        ACTIVE,
        FINALIZE,
        TIMEOUT
    }

    /**
     * Any exception here is only logged; fields not yet assigned keep their defaults, and a null
     * wakeLock or mHandler then makes later calls fail inside their own try blocks, where it is
     * only logged and isLocking returns false.
     */
    public WakerLock(Context context, String name) {
        try {
            PowerManager pm = (PowerManager) SensitiveApi.getSystemService(context, Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            // Not reference counted, so one release frees the lock however many acquires preceded
            // it, and repeated acquires do not stack.
            wakeLock.setReferenceCounted(false);
            mHandler = new Handler(context.getMainLooper());
            // Turns a foreground change into an event stamped with the current time and queues it
            // on the handler.
            appStatusListener = new AppStatusManager.AppStatusListener() {
                @Override
                public void onForegroundChange(boolean isForeground) {
                    ForegroundEvent event = new ForegroundEvent();
                    event.isForeground = isForeground;
                    event.changeForegroundTs = System.currentTimeMillis();

                    onForeground(event);
                }
            };
            if (!TextUtils.isEmpty(name)) {
                bizname = name;
            } else {
                Logger.w(TAG, "WakerLock name is empty");
            }
            //开启后finalize只释放锁，不上报PMM
            String expVal = AbTest.optional().getExpValue("exp_wakelock_finalize_opt_6210", "false");
            finalizeUnlockOpt = Boolean.parseBoolean(expVal);
            Logger.d(TAG, "bizname:" + bizname + ", finalizeUnlockOpt:" + finalizeUnlockOpt + ", expVal:" + expVal);
        } catch (Exception e) {
            Logger.e(TAG, "WakerLock e:%s", Log.getStackTraceString(e));
        }
    }


    public static class ForegroundEvent {
        public boolean isForeground;
        public long changeForegroundTs;

        @Override
        public String toString() {
            return "ForegroundEvent{" +
                    "isForeground=" + isForeground +
                    ", changeForegroundTs=" + changeForegroundTs +
                    '}';
        }
    }

    /**
     * Time spent under one lock call, split into foreground and background by the events seen
     * while it was open.
     */
    public static class LockRecord {
        private long lockTimeout = -1;
        private long lockStartTs = -1;
        private long lockEndTs = -1;
        private boolean isForegroundWhenLockStart = false;
        private String reason = null;
        private ArrayList<ForegroundEvent> historyForegroundEvents = new ArrayList<>();
        private long foregroundLockDuration = 0;
        private long backgroudLockDuration = 0;

        /**
         * Credits the span from the last switch, or from the lock start if none, up to ts to the
         * state in force then. Example: started in background at 1000, foreground event at 3000
         * added 2000 to background, and endLock(7000) adds 4000 to foreground.
         */
        public void endLock(long ts) {
            lockEndTs = ts;
            // lockEndTs is still set, but no durations are added for a record that never started.
            if (lockStartTs < 0) {
                Logger.e(TAG, "endLock but lockStartTs:%d invalid", lockStartTs);
                return;
            }

            boolean lastForeground = isForegroundWhenLockStart;
            long lastTs = lockStartTs;
            if (!historyForegroundEvents.isEmpty()) {
                ForegroundEvent event = historyForegroundEvents.get(historyForegroundEvents.size() - 1);
                lastForeground = event.isForeground;
                lastTs = event.changeForegroundTs;
            }

            if (lastForeground) {
                foregroundLockDuration += (lockEndTs - lastTs);
            } else {
                backgroudLockDuration += (lockEndTs - lastTs);
            }
        }

        public long getBackgroudLockDuration() {
            return backgroudLockDuration;
        }

        public long getForegroundLockDuration() {
            return foregroundLockDuration;
        }

        /**
         * Closes the running segment at the event time and credits it to the state before the
         * switch; an event repeating the current state just splits a segment without moving time
         * between totals.
         */
        public void onForegroundChange(@NonNull ForegroundEvent event) {
            if (lockStartTs < 0) {
                Logger.w(TAG, "onForegroundChange %s, but lockStartTs:%d invalid", event, lockStartTs);
                return;
            }

            boolean lastForeground = isForegroundWhenLockStart;
            long lastTs = lockStartTs;
            if (!historyForegroundEvents.isEmpty()) {
                ForegroundEvent lastEvent = historyForegroundEvents.get(historyForegroundEvents.size() - 1);
                lastForeground = lastEvent.isForeground;
                lastTs = lastEvent.changeForegroundTs;
            }

            if (lastForeground) {
                foregroundLockDuration += (event.changeForegroundTs - lastTs);
            } else {
                backgroudLockDuration += (event.changeForegroundTs - lastTs);
            }

            // Dropping the oldest event does not change the totals, since only the last event is
            // ever read; the list keeps at most 101 entries.
            if (historyForegroundEvents.size() > 100) {
                historyForegroundEvents.remove(0);
            }
            historyForegroundEvents.add(event);
        }

        public void startLock(String reason, long ts, boolean curForeground, long timeout) {
            lockStartTs = ts;
            isForegroundWhenLockStart = curForeground;
            lockTimeout = timeout;
            this.reason = reason;
        }

        @Override
        public String toString() {
            return "LockRecord{" +
                    "lockTimeout=" + lockTimeout +
                    ", lockStartTs=" + lockStartTs +
                    ", lockEndTs=" + lockEndTs +
                    ", isForegroundWhenLockStart=" + isForegroundWhenLockStart +
                    ", reason='" + reason + '\'' +
                    ", historyForegroundEvents=" + historyForegroundEvents +
                    ", foregroundLockDuration=" + foregroundLockDuration +
                    ", backgroudLockDuration=" + backgroudLockDuration +
                    '}';
        }
    }

    /**
     * Posted with the caller's timestamp, so a lock taken while another record is open closes that
     * record at the new start, and successive records never overlap in time.
     */
    private void lockEventProcess(final String lockReason, final long curTs, final long lockTimeout, final boolean foreground) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                long nt = System.currentTimeMillis();
                // Only the first lock after a reset sets the cycle start.
                if (firstLockTs < 0) {
                    firstLockTs = curTs;
                }

                if (curLockRecord != null) {
                    curLockRecord.endLock(curTs);
                    if (historyLockRecords.size() > 100) {
                        historyLockRecords.remove(0);
                    }

                    accumulativeBackgroundLockDuration += curLockRecord.getBackgroudLockDuration();
                    accumulativeForegroundLockDuration += curLockRecord.getForegroundLockDuration();
                    historyLockRecords.add(curLockRecord);
                    curLockRecord = null;
                }

                // The record opens even when the actual acquire is later skipped or refused.
                curLockRecord = new LockRecord();
                curLockRecord.startLock(lockReason, curTs, foreground, lockTimeout);
                Logger.d(TAG, "mHandler run lockEventProcess cost:%d, curTs:%d, lockTimeout:%d, curForeground:%s", System.currentTimeMillis() - nt, curTs, lockTimeout, foreground);
            }
        });
    }

    private void onForeground(@NonNull final ForegroundEvent event) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                long nt = System.currentTimeMillis();
                // Events arriving with no open record are dropped, so time between cycles counts
                // toward neither total.
                if (curLockRecord != null) {
                    curLockRecord.onForegroundChange(event);
                }
                Logger.i(TAG, "mHandler run onForeground cost:%d, event:%s curLockRecord valid:%s", System.currentTimeMillis() - nt, event, curLockRecord != null);
            }
        });
    }

    /**
     * Cancels any pending timeout first so it does not fire after an explicit release; reporting
     * happens only if a lock was actually held, so releasing an unheld lock is silent.
     */
    private void unLockInternal(UnlockScene scene) {
        try {
            mHandler.removeCallbacks(mReleaser);

            if (wakeLock.isHeld()) {
                SensitiveApi.releaseWakeLock(wakeLock);
                unlockEventProcess(System.currentTimeMillis(), scene);
            }
        } catch (Exception e) {
            Logger.e(TAG, "unLock e:%s, scene:%s", Log.getStackTraceString(e), scene);
        }
    }

    /**
     * Runs on the handler after all earlier posted lock and foreground steps, so the record it
     * closes already reflects them.
     */
    private void unlockEventProcess(final long curTs, final UnlockScene scene) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                long nt = System.currentTimeMillis();
                if (curLockRecord != null) {
                    curLockRecord.endLock(curTs);
                    if (historyLockRecords.size() > 100) {
                        historyLockRecords.remove(0);
                    }

                    accumulativeBackgroundLockDuration += curLockRecord.getBackgroudLockDuration();
                    accumulativeForegroundLockDuration += curLockRecord.getForegroundLockDuration();
                    historyLockRecords.add(curLockRecord);
                    curLockRecord = null;
                } else {
                    Logger.w(TAG, "unLockInternal scene:%s but curLockRecord null", scene);
                }

                HashMap<String, String> extras = new HashMap<>();
                extras.put("HistoryLockRecord", "" + historyLockRecords);

                HashMap<String, Long> metrics = new HashMap<>();
                metrics.put("FirstLockTs", firstLockTs);
                // UnlockTs is taken when this runnable runs, which may be later than curTs.
                metrics.put("UnlockTs", System.currentTimeMillis());
                metrics.put("BackgroundLockDuration", accumulativeBackgroundLockDuration);
                metrics.put("ForgroundLockDuration", accumulativeForegroundLockDuration);

                HashMap<String, String> tags = new HashMap<>();
                tags.put("Skip", "" + hasSkip);
                tags.put("UnlockScene", "" + scene);
                tags.put("BizName", "" + bizname);

                CustomReportParams.Builder builder = new CustomReportParams.Builder();
                builder.id = PMM_GROUPID;
                builder.extras = extras;
                builder.longFields = metrics;
                builder.tags = tags;
                CustomReportParams params = builder.build();
                ITracker.PMMReport().submit(params);
                if (scene == UnlockScene.FINALIZE) {
                    Logger.w(TAG, "report PMM tags:%s, metrics:%s, extras:%s", tags, metrics, extras);
                } else {
                    Logger.d(TAG, "report PMM tags:%s, metrics:%s, extras:%s", tags, metrics, extras);
                }

                // Resetting here ends the cycle; the next lock starts a fresh firstLockTs, history
                // and totals.
                firstLockTs = -1;
                hasSkip = false;
                curLockRecord = null;
                historyLockRecords = new ArrayList<>();
                accumulativeForegroundLockDuration = 0;
                accumulativeBackgroundLockDuration = 0;
                Logger.d(TAG, "mHandler run unlockEventProcess cost:%d, curTs:%d, scene:%s", System.currentTimeMillis() - nt, curTs, scene);
            }
        });
    }

    /**
     * With finalizeUnlockOpt the lock is freed directly with no record or report; otherwise it
     * goes through unLockInternal with scene FINALIZE, which posts the report to the handler.
     */
    @Override
    public void finalize() throws Throwable {
        if (finalizeUnlockOpt) {
            try {
                mHandler.removeCallbacks(mReleaser);
                if (wakeLock.isHeld()) {
                    SensitiveApi.releaseWakeLock(wakeLock);
                }
            } catch (Exception e) {
                Logger.e(TAG, "unLock e:%s", Log.getStackTraceString(e));
            }
        } else {
            unLockInternal(UnlockScene.FINALIZE);
        }
    }

    /**
     * Reflects the platform lock only; a skipped or refused lock reads false even with an open
     * record.
     */
    public boolean isLocking() {
        try {
            return wakeLock.isHeld();
        } catch (Exception e) {
            Logger.e(TAG, "isLocking e:%s", Log.getStackTraceString(e));
            return false;
        }
    }


    /**
     * Example: lock("sync", 5000) at time 1000 opens a record at 1000, acquires, and queues
     * mReleaser for about 6000, where the release reports scene TIMEOUT unless unLock ran first.
     */
    public void lock(final String lockReason, final long timeInMills) {
        try {
            lockEventProcess(lockReason, System.currentTimeMillis(), timeInMills, AppStatusManager.isForeground());
            boolean skipWakeLock = Titan.getAppDelegate().getBizFuncDelegate().needSkipWakeLock();

            Logger.i(TAG, "needSkipWakeLock:%s, lock reason:%s, timeInMills:%d, finalizeUnlockOpt:%s", skipWakeLock, lockReason, timeInMills, finalizeUnlockOpt);
            // Skipping leaves the record opened above in place and marks the cycle with hasSkip;
            // since nothing is held, no release path reports it until a held lock is later freed.
            if (skipWakeLock) {
                hasSkip = true;
                return;
            }
            //超时后由mReleaser释放
            lock(lockReason);
            // Posted after lock(reason) because that call removes any pending mReleaser.
            mHandler.postDelayed(mReleaser, timeInMills);
        } catch (Exception e) {
            Logger.e(TAG, "lock timeInMills e:%s", Log.getStackTraceString(e));
        }
    }

    public void unLock() {
        unLockInternal(UnlockScene.ACTIVE);
    }


    /**
     * Acquires without a timeout, canceling any pending releaser, so the lock stays held until
     * unLock, finalize or a later timed lock's releaser frees it; if SensitiveApi.gate refuses,
     * only the call stack is reported.
     */
    public void lock(String tag) {
        try {
            mHandler.removeCallbacks(mReleaser);
            final PowerManager.WakeLock lock = wakeLock;
            if (SensitiveApi.gate.canAcquire()) {
                lock.acquire();
            } else {
                //不允许加锁时上报调用栈
                SensitiveApi.reportStack(Log.getStackTraceString(new Throwable()));
            }
        } catch (Exception e) {
            Logger.e(TAG, "lock e:%s", Log.getStackTraceString(e));
        }
    }

}

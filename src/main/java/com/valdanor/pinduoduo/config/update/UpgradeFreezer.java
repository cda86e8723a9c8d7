/*
 * Tracks failed upgrades per cv. A cv that must not be retried goes into a blacklist, and a cv to
 * be retried later becomes the single frozen cv with a growing backoff. CvProcessTask calls
 * sleepIfFrozen before each upgrade and recordFailure after a FrozenUpgradeException; both methods
 * are synchronized on this instance.
 */
package com.valdanor.pinduoduo.config.update;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.config.exception.FrozenUpgradeException;
import com.valdanor.pinduoduo.arch.config.exception.RetryStrategy;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

public class UpgradeFreezer {

    /**
     * Backoff times in seconds, indexed by frozenCount and capped at the last entry, 960 s.
     */
    public static final int[] BACKOFF_SECONDS = new int[]{1, 3, 5, 15, 20, 30, 50, 60, 120, 240, 480, 960};

    public String frozenCv;
    public AtomicInteger frozenCount;
    public Set<String> blacklist;

    public UpgradeFreezer() {
        blacklist = new CopyOnWriteArraySet<>();
        frozenCount = new AtomicInteger(0);
    }

    /**
     * The sleep holds the monitor, so recordFailure and other sleepIfFrozen calls wait until it
     * ends. For example, after three SLEEP failures for the same cv the count is 2, so the next
     * call sleeps BACKOFF_SECONDS[2] = 5 s; from a count of 11 on, every call sleeps 960 s.
     */
    public synchronized void sleepIfFrozen(String cv) {
        if (TextUtils.equals(cv, frozenCv)) {
            int index = Math.min(frozenCount.get(), BACKOFF_SECONDS.length - 1);
            int sleepDuration = BACKOFF_SECONDS[index] * 1000;
            Logger.i("Apollo.UpgradeFrozen", "Found a frozen cv %s, start sleep for %s millis", cv, sleepDuration);
            SystemClock.sleep(sleepDuration);
            Logger.i("Apollo.UpgradeFrozen", "Frozen finishes, start to upgrade");
        } else {
            // a different cv clears the frozen state
            frozenCv = null;
            if (frozenCount.get() != 0) {
                frozenCount.set(0);
            }
        }
    }

    public synchronized void recordFailure(@NonNull String failureCv, @NonNull FrozenUpgradeException ex) {
        RetryStrategy.StrategyCode strategyCode = ex.strategy.strategyCode;
        if (strategyCode == RetryStrategy.StrategyCode.NO_MORE) {
            Logger.i("Apollo.UpgradeFrozen", "add failureCv %s to blacklist", failureCv);
            blacklist.add(failureCv);
        } else if (strategyCode == RetryStrategy.StrategyCode.SLEEP) {
            if (!TextUtils.equals(frozenCv, failureCv)) {
                Logger.i("Apollo.UpgradeFrozen", "add failureCv %s to Frozen", failureCv);
                // not frozen yet
                frozenCount.set(0);
                frozenCv = failureCv;
            } else {
                // already in frozen state. Increase backoff interval
                Logger.i("Apollo.UpgradeFrozen", "increase frozen time for failureCv %s", failureCv);
                frozenCount.incrementAndGet();
            }
        }
    }
}

/*
 * Performs one config upgrade, on the fetcher's executor, for a cv queued by CvMessageHandler. It
 * rechecks that the cv is still upgradeable, waits out any backoff set by UpgradeFreezer, then
 * runs the fetcher with an UpgradeEntity. Failures feed back into the freezer and are announced as
 * update_failure rather than rethrown.
 */
package com.valdanor.pinduoduo.config.update;

import android.os.SystemClock;
import android.util.Pair;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.config.dispatch.CvvChangeDispatcher;
import com.valdanor.pinduoduo.arch.config.bean.UpgradeEntity;
import com.valdanor.pinduoduo.arch.config.exception.ErrorCode;
import com.valdanor.pinduoduo.arch.config.exception.FrozenUpgradeException;
import app.obtedor.util.PapmUtils;

import java.util.HashMap;
import java.util.Map;

public class CvProcessTask implements Runnable {

    public final ConfigUpdateFetcher processor;
    public final Pair<String, String> cvPair;

    public CvProcessTask(ConfigUpdateFetcher processor, Pair<String, String> cvPair) {
        this.processor = processor;
        this.cvPair = cvPair;
    }

    @Override
    public void run() {
        try {
            String cv = cvPair.first;
            Logger.i("Apollo.MFetcher", "processInComingCv, cv is " + cv);
            if (!processor.isUpgradeable(cv)) {
                Logger.d("Apollo.MFetcher", "IncomingCv isn't upgradeable.");
                return;
            }
            Logger.i("Apollo.MFetcher", "[MFetcher Executor] Retrieve a newCv." + cv);
            // Blocks this executor thread for the backoff time when this cv is the frozen one, and
            // resets the freezer for any other cv.
            processor.blacklist.sleepIfFrozen(cv);
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // elapsedRealtime keeps counting through device sleep and is unaffected by wall-clock
            // changes.
            UpgradeEntity entity = new UpgradeEntity(cv, cvPair.second, elapsedRealtime);
            try {
                processor.doExecute(entity, false, String.valueOf(System.currentTimeMillis()));
            } catch (Throwable t) {
                // A FrozenUpgradeException makes the freezer blacklist the cv or extend its
                // backoff; any other Throwable only triggers the dispatch.
                if (t instanceof FrozenUpgradeException) {
                    processor.blacklist.recordFailure(cv, (FrozenUpgradeException) t);
                }
                CvvChangeDispatcher.getInstance().dispatchCheckUpdate("require_update", "update_failure");
            }
        } catch (Exception e) {
            String msg = "Process FetcherTask fails. " + e.getMessage();
            Logger.e("Apollo.MFetcher", msg);
            Map<String, String> extra = new HashMap<>();
            extra.put("is_mutil_process_update_support", "true");
            PapmUtils.reportErrorCode(ErrorCode.ProcessFetcherTaskException.code, msg, null, extra);
        }
        Logger.i("Apollo.MFetcher", "processInComingCv is finished");
    }
}

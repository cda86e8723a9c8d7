/*
 * Executor-side half of syncGetValue. It calls the getter, stores a non-null result in the shared
 * list and then releases the waiting caller through the latch.
 */
package player.preload;

import android.util.Log;

import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import app.util.StringHelper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

public final class SyncValueTask implements Runnable {
    public final Callable getter;
    public final List results;
    public final CountDownLatch latch;

    @Override
    public final void run() {
        Object value;
        try {
            value = getter.call();
        } catch (Exception e) {
            PlayerLogger.e("PlayerPreloadManager", "",
                    StringHelper.builderFrom("syncGetValue exception:").append(Log.getStackTraceString(e)).toString());
            value = null;
        }
        if (value != null) {
            results.add(value);
        }
        // Counted down on every path, failure included, so the caller stops waiting as soon as
        // this task ends instead of running out the timeout.
        latch.countDown();
    }

    public SyncValueTask(Callable callable, List list, CountDownLatch countDownLatch) {
        this.getter = callable;
        this.results = list;
        this.latch = countDownLatch;
    }
}

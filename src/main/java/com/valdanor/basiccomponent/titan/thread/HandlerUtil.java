package com.valdanor.basiccomponent.titan.thread;

import android.os.Handler;

import com.tencent.mars.xlog.PLog;

public class HandlerUtil {

    /**
     * This runs inline when the caller is already on the handler's thread, unless forcePost is
     * set. Otherwise it posts and returns right away.
     */
    public static void async(final Handler handler, final Runnable runnable, final boolean forcePost) {
        if (!forcePost && isSync(handler)) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public static void asyncDelay(final Handler handler, final Runnable runnable, long delayMsec) {
        handler.postDelayed(runnable, delayMsec);
    }

    /**
     * This is false for a null handler or a null looper. In that case async and sync post to the
     * handler.
     */
    public static boolean isSync(final Handler handler) {
        return handler != null && handler.getLooper() != null && handler.getLooper().getThread().getId() == Thread.currentThread().getId();
    }

    /**
     * This blocks the caller, polling every 10 ms, until the posted task finishes. If the post is
     * rejected it returns at once; if the post is accepted but the looper never runs the task, the
     * loop never ends. An interrupt is swallowed and the wait continues.
     */
    public static void sync(final Handler handler, final Runnable runnable) {
        if (isSync(handler)) {
            runnable.run();
        } else {
            SyncRunnable syncRunnable = new SyncRunnable(runnable);
            if (!handler.post(syncRunnable)) {
                return;
            }

            while (!syncRunnable.isDone()) {
                try {
                    Thread.sleep(10);
                    PLog.d("HandlerUtil", "wait sync");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The result is read after sync returns, so it reflects what run() stored.
     */
    public static <T> T syncRet(final Handler handler, final ResultRunnable<T> runnable) {
        sync(handler, runnable);
        return runnable.getResult();
    }

}

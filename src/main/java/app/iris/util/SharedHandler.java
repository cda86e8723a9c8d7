/*
 * Provides one lazily created, process-wide pair of handlers. The network handler comes from the
 * thread pool's background handlers, and the worker handler is bound to the looper of a dedicated
 * HandlerThread. post sends work to the worker, whose single looper runs posted runnables one at a
 * time in posting order.
 */
package app.iris.util;

import android.os.HandlerThread;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.scheduling.ThreadHandler;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.SubThreadBiz;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import download.core.IrisLog;

public class SharedHandler {
    public final ThreadHandler networkHandler;
    public final ThreadHandler workerHandler;
    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    public static volatile SharedHandler instance;

    public SharedHandler() {
        ThreadPoolDelegate threadPool = ThreadPoolDelegate.Holder.INSTANCE;
        ThreadBiz biz = ThreadBiz.Network;
        this.networkHandler = threadPool.getBackgroundHandler(biz);
        HandlerThread thread = threadPool.acquireHandlerThread(SubThreadBiz.IrisWorker,
                "com.valdanor.basiccomponent.iris.IrisSharedHandler");
        this.workerHandler = threadPool.createHandlerOnLooper(biz, thread.getLooper());
        IrisLog.error("Iris.SharedHandler", "SharedHandler start.");
    }

    @NonNull
    public static SharedHandler getInstance() {
        if (instance == null) {
            synchronized (SharedHandler.class) {
                if (instance == null) {
                    instance = new SharedHandler();
                }
            }
        }
        return instance;
    }

    public boolean post(@NonNull Runnable runnable) {
        return workerHandler.handler.post(runnable);
    }
}

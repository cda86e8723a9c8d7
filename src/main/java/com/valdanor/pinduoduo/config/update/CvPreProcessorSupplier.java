/*
 * Each get looks up the BS handler thread named "BS#CvPreProcessor" and builds a ThreadHandler on
 * its looper, with a new CvMessageHandler as the callback. Messages sent through that handler are
 * therefore processed by CvMessageHandler on that thread.
 */
package com.valdanor.pinduoduo.config.update;

import android.os.Looper;

import com.valdanor.pinduoduo.arch.config.logic.MTrigger;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;
import com.valdanor.pinduoduo.scheduling.ThreadHandler;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

public class CvPreProcessorSupplier implements Supplier<ThreadHandler> {

    public CvPreProcessorSupplier(final MTrigger trigger) {
    }

    @Override
    public ThreadHandler get() {
        ThreadPoolDelegate threadPool = ThreadPoolDelegate.InstanceHolder.INSTANCE;
        Looper looper = threadPool.delegate.getHandlerThread(ThreadBiz.BS,"BS#CvPreProcessor").getLooper();

        return threadPool.createHandlerWithLooperCallback(ThreadBiz.BS, looper,
                new CvMessageHandler(this));
    }
}

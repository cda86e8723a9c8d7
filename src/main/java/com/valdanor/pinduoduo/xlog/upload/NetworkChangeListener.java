/*
 * Reacts to a network change by scheduling a retry of failed log uploads. The retry runs on the
 * Network thread handler, not on the thread that delivered the callback.
 */
package com.valdanor.pinduoduo.xlog.upload;

import net.bravelin.NetworkChangeCallback;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.scheduling.ThreadHandler;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;
import com.valdanor.pinduoduo.xlog.XlogUpload;

import java.util.Objects;

public final class NetworkChangeListener implements NetworkChangeCallback {

    public final XlogUpload.UploadInitializer uploadListener;

    public NetworkChangeListener(XlogUpload.UploadInitializer uploadListener) {
        this.uploadListener = uploadListener;
    }

    @Override
    public final void onNetworkChanged() {
        XlogUpload.UploadInitializer listener = uploadListener;
        // Throws a NullPointerException if the listener was constructed with null, before anything
        // is logged or posted.
        Objects.requireNonNull(listener);
        Logger.i("XlogUpload", "network state change");
        ThreadHandler threadHandler = ThreadPoolDelegate.Holder.INSTANCE.getHandler(ThreadBiz.Network);
        // A new task is built for each change, so repeated changes queue repeated retries. Each
        // retry drains whatever is still in the retry set when it runs.
        RetryFailedRequestsTask task = new RetryFailedRequestsTask(listener);
        threadHandler.handler.post(task);
    }
}

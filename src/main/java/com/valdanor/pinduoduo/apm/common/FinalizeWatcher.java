/*
 * Loads the papmCommon native library, then posts a FinalizeWatcherTask built with this instance
 * onto the AutoCleaner sub-thread queue of the shared ThreadPoolDelegate. The task can reach the
 * public reference queue and the map from phantom references to callbacks through that instance.
 */
package com.valdanor.pinduoduo.apm.common;

import com.valdanor.pinduoduo.papm.core.FinalizeWatcherTask;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.SubThreadBiz;

import app.obtedor.util.PapmUtils;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;
import java.util.HashMap;
import java.util.Map;

public class FinalizeWatcher {

    public interface WatchCallback {
        void onWatch();
    }

    public ReferenceQueue<Object> referenceQueue = new ReferenceQueue<>();

    public Map<PhantomReference, WatchCallback> watchedRefs = new HashMap<>();

    public static native void applyFreeFunction(long index, long fun);

    public FinalizeWatcher() {
        try {
            System.loadLibrary("papmCommon");
            PapmUtils.logInfo("FinalizeWatcher", "papmCommon so load success.");
        } catch (Throwable e) {
            // A load failure is only logged, so the task is posted either way.
            PapmUtils.logInfoWithThrowable("FinalizeWatcher", "papmCommon so load fail.", e);
        }

        ThreadPoolDelegate.InstanceHolder.INSTANCE.getSubThreadHandler(SubThreadBiz.AutoCleaner)
            .post("FinalizeWatcher#startWatchThread", new FinalizeWatcherTask(this));
    }

}

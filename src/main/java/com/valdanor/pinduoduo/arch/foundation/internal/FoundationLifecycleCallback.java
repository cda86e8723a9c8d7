/*
 * Tracks how many activities are started but not yet stopped, and tells app-state listeners when
 * that count crosses between zero and one. Going from zero to one wraps each listener in a
 * VisibleChangeRunnable and posts it to the main handler of the Foundation resource supplier.
 * Going from one to zero calls onVisibleChange(false) on each listener directly. The listener list
 * belongs to AppToolsImpl and is shared by reference.
 */
package com.valdanor.pinduoduo.arch.foundation.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.arch.foundation.AppTools;
import com.valdanor.pinduoduo.arch.foundation.Foundation;
import com.valdanor.pinduoduo.arch.foundation.ResourceSupplier;
import com.valdanor.pinduoduo.arch.foundation.internal.support.VisibleChangeRunnable;

import java.util.List;

/**
 * The type Foundation lifecycle callback.
 */
public class FoundationLifecycleCallback implements Application.ActivityLifecycleCallbacks {
    private final List<AppTools.AppStateListener> appStateListeners;
    /**
     * Started minus stopped activities; isForeground in AppToolsImpl treats any value above zero
     * as foreground.
     */
    private int visibleActivityCount = 0;
    private ResourceSupplier supplier;

    /**
     * Instantiates a new Foundation lifecycle callback.
     *
     * @param appStateListeners the app state listeners
     */
    public FoundationLifecycleCallback(@NonNull List<AppTools.AppStateListener> appStateListeners) {
        this.appStateListeners = appStateListeners;
    }

    /**
     * Gets visible activity count.
     *
     * @return the visible activity count
     */
    public int getVisibleActivityCount() {
        return visibleActivityCount;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the 0 to 1 transition dispatches: starting activity A gives 1 and notifies, then
        // starting B gives 2 and stays silent.
        visibleActivityCount++;
        if (visibleActivityCount == 1) {
            // The resource supplier is fetched from Foundation on the first launch and reused
            // afterwards.
            if (supplier == null) {
                supplier = Foundation.instance().resourceSupplier();
            }
            // the app is launched
            // dispatch events
            for (AppTools.AppStateListener appStateListener : appStateListeners) {
                if (appStateListener == null) {
                    continue;
                }
                supplier.main().post(new VisibleChangeRunnable(appStateListener));
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Continuing the example, stopping A gives 1 with no event, and stopping B gives 0 and
        // sends false.
        visibleActivityCount--;
        if (visibleActivityCount == 0) {
            // the app is exiting
            // dispatch event
            for (AppTools.AppStateListener appStateListener : appStateListeners) {
                if (appStateListener == null) {
                    continue;
                }
                appStateListener.onVisibleChange(false);
            }
        }
    }
}

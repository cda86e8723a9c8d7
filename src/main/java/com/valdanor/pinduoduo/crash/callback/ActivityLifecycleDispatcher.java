/*
 * Static targets that ActivityLifecycleListener's default callbacks forward to, each receiving the
 * listener itself, the activity and, for create and save-state, the bundle. As written every
 * method returns without doing anything, so those defaults have no effect.
 */
package com.valdanor.pinduoduo.crash.callback;

import android.app.Activity;
import android.os.Bundle;

public final class ActivityLifecycleDispatcher {
    public static void dispatchCreated(final ActivityLifecycleListener listener, final Activity activity, final Bundle bundle) {
    }
    public static void dispatchStopped(final ActivityLifecycleListener listener, final Activity activity) {
    }
    public static void dispatchPaused(final ActivityLifecycleListener listener, final Activity activity) {
    }
    public static void dispatchSaveInstanceState(final ActivityLifecycleListener listener, final Activity activity, final Bundle bundle) {
    }
    public static void dispatchDestroyed(final ActivityLifecycleListener listener, final Activity activity) {
    }
}

/*
 * Application activity-lifecycle callback whose create, pause, save-state, stop and destroy hooks
 * by default forward into ActivityLifecycleDispatcher, with this listener as the first argument,
 * while resume and start stay abstract. An implementer therefore has to write only
 * onActivityStarted and onActivityResumed, and can override any default to stop its forwarding.
 */
package com.valdanor.pinduoduo.crash.callback;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ActivityLifecycleListener extends Application.ActivityLifecycleCallbacks {
    @Override
    default void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        ActivityLifecycleDispatcher.dispatchCreated(this, activity, savedInstanceState);
    }

    @Override
    default void onActivityDestroyed(@NonNull Activity activity) {
        ActivityLifecycleDispatcher.dispatchDestroyed(this, activity);
    }

    @Override
    default void onActivityPaused(@NonNull Activity activity) {
        ActivityLifecycleDispatcher.dispatchPaused(this, activity);
    }

    /**
     * Redeclared without a body, so every implementation must supply it; the same holds for
     * onActivityStarted below.
     */
    @Override
    void onActivityResumed(@NonNull Activity activity);

    @Override
    default void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        ActivityLifecycleDispatcher.dispatchSaveInstanceState(this, activity, outState);
    }

    @Override
    void onActivityStarted(@NonNull Activity activity);

    @Override
    default void onActivityStopped(@NonNull Activity activity) {
        ActivityLifecycleDispatcher.dispatchStopped(this, activity);
    }
}

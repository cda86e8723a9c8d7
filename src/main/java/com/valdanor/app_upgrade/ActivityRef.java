/*
 * Holds an activity through a weak reference so async callbacks can check whether it was
 * collected, finishing or destroyed before touching it.
 */
package com.valdanor.app_upgrade;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ActivityRef {
    public WeakReference<Activity> activityWeakRef;

    public ActivityRef(Activity activity) {
        this.activityWeakRef = new WeakReference<>(activity);
    }

    public boolean isActivityGone() {
        Activity activity = activityWeakRef.get();
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}

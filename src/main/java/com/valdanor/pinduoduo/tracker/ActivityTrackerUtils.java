/*
 * Provides static forwarding points for the listener events. Both method bodies are empty, so
 * calling them has no effect.
 */
package com.valdanor.pinduoduo.tracker;

import android.app.Activity;

public final class ActivityTrackerUtils {

    public static void onActivityRemoved(ActivityTracker.ActivityListener listener, Activity activity, int activityCount, int launchedActivityCount) {

    }

    public static void onActivityAdded(ActivityTracker.ActivityListener listener, Activity activity, int activityCount, int launchedActivityCount) {
    }
}

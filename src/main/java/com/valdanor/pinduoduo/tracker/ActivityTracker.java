/*
 * Follows Activity lifecycle callbacks to keep a soft-referenced list of live activities, plus
 * counters of created and started ones, and reports changes to one optional listener. Creating an
 * activity adds a reference and raises the launched count. Destroying one removes the first
 * reference that points at the same instance. The listener always gets onCountChanged before
 * onActivityAdded or onActivityRemoved, and each call carries the current list size and the
 * launched total.
 */
package com.valdanor.pinduoduo.tracker;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.lifecycle.SimpleActivityLifecycleCallbacks;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityTracker extends SimpleActivityLifecycleCallbacks {

    public interface ActivityListener {

        void onActivityRemoved(@NonNull Activity activity, int activityCount, int launchedActivityCount);

        void onActivityAdded(@NonNull Activity activity, int activityCount, int launchedActivityCount);

        void onCountChanged(int activityCount, int launchedActivityCount);
    }
 
    public volatile static ActivityTracker instance;

    @Nullable
    public ActivityListener listener;

    @Nullable
    public volatile List<SoftReference<Activity>> activityRefs;
    public static ActivityTracker getInstance() {
        if (instance == null) {
            synchronized (ActivityTracker.class) {
                if (instance == null) {
                    instance = new ActivityTracker();
                }
            }
        }
        return instance;
    }

    /**
     * launchedActivityCount counts every creation and is never decremented, so it is a running
     * total. startedActivityCount goes up on start and down on stop.
     */
    public int launchedActivityCount = 0;
    public int startedActivityCount = 0;

    @NonNull
    public List<SoftReference<Activity>> getActivityRefs() {
        if (activityRefs == null) {
            synchronized (ActivityTracker.class) {
                if (activityRefs == null) {
                    activityRefs = new CopyOnWriteArrayList<>();
                }
            }
        }
        return activityRefs;
    }

    public int getActivityCount() {
        return getActivityRefs().size();
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        Logger.i("ActivityTracker", "activity " + activity.getClass().getName() + " getLaunchedActivityCount: " + launchedActivityCount);
        getActivityRefs().add(new SoftReference<>(activity));
        launchedActivityCount += 1;
        if (listener != null) {
            listener.onCountChanged(getActivityCount(), launchedActivityCount);
            listener.onActivityAdded(activity, getActivityCount(), launchedActivityCount);
        }
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Looping over a copy lets the removal below change the list without disturbing the loop.
        // Matching is by identity. A reference whose activity has already been reclaimed returns
        // null and is not matched.
        List<SoftReference<Activity>> refs = new CopyOnWriteArrayList<>(getActivityRefs());
        for (SoftReference<Activity> ref : refs) {
            if (ref.get() == activity) {
                getActivityRefs().remove(ref);
                break;
            }
        }

        // The listener is notified even when no reference matched. Example: after A and B are
        // created and A is destroyed, the calls report 1 live activity and 2 launched.
        if (listener != null) {
            listener.onCountChanged(getActivityCount(), launchedActivityCount);
            listener.onActivityRemoved(activity, getActivityCount(), launchedActivityCount);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivityCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivityCount--;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }




}

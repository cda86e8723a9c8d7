package com.valdanor.pinduoduo.activity.stack;

import android.app.Activity;
import android.app.Application;
import android.app.PddActivityThread;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities in the order they were created; it follows them from its first use
 * on.
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {
    private static volatile ActivityStack instance;
    /**
     * Weak references, so the list never keeps a finished activity alive.
     */
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    @NonNull
    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    ActivityStack stack = new ActivityStack();
                    // Registered before the instance is published, so no caller gets a stack that
                    // is not yet hearing callbacks. Activities created before this first call are
                    // never listed.
                    PddActivityThread.getApplication().registerActivityLifecycleCallbacks(stack);
                    instance = stack;
                }
            }
        }
        return instance;
    }

    @Nullable
    public synchronized Activity getTopActivity() {
        // "Top" means the newest created activity still alive, not the resumed one. Cleared
        // references are skipped.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (activity != null) {
                return activity;
            }
        }
        return null;
    }

    @Override
    public synchronized void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // The same activity created twice is listed twice; a destroy removes both entries.
        activities.add(new WeakReference<>(activity));
    }

    @Override
    public synchronized void onActivityDestroyed(@NonNull Activity activity) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity live = activities.get(i).get();
            // Every destroy also prunes cleared references. A destroy for an activity that is not
            // listed changes nothing else.
            if (live == null || live == activity) {
                activities.remove(i);
            }
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }
}

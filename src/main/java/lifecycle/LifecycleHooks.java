/*
 * Static hooks, one for each DefaultLifecycleObserver callback, each taking the observer and its
 * owner. Every body is empty, so calling any of them has no effect and keeps no state.
 */
package lifecycle;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class LifecycleHooks {
    public static void onCreate(DefaultLifecycleObserver observer, LifecycleOwner owner) { }
    public static void onStart(DefaultLifecycleObserver observer, LifecycleOwner owner) { }
    public static void onResume(DefaultLifecycleObserver observer, LifecycleOwner owner) { }
    public static void onPause(DefaultLifecycleObserver observer, LifecycleOwner owner) { }
    public static void onStop(DefaultLifecycleObserver observer, LifecycleOwner owner) { }
    public static void onDestroy(DefaultLifecycleObserver observer, LifecycleOwner owner) { }
}
